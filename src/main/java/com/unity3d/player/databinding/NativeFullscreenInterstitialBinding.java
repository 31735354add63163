/*
 * Binds the views of the native_fullscreen_interstitial layout to typed final fields, so callers
 * can fill in a native ad without repeated id lookups. Callers either go through one of the two
 * inflate methods, both of which end in bind, or pass an already inflated tree straight to bind.
 * bind resolves each required child id in a fixed order and builds an instance only when all of
 * them are found; otherwise it throws, naming the first absent id. The root view must be a
 * RelativeLayout, and it is held twice: as the private root that getRoot returns and as the public
 * mainViewWrapper field.
 */
package com.unity3d.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.R;

/**
 * Instances can only come from bind, so every public field refers to a view that bind found in the
 * tree it was given.
 */
public final class NativeFullscreenInterstitialBinding implements ViewBinding {
    public final TextView adBody;
    public final TextView adCallToAction;
    public final RelativeLayout adContentWrap;
    public final TextView adHeadline;
    public final ImageView adIcon;
    public final RelativeLayout adImageWrapper;
    public final RelativeLayout adLabel;
    public final TextView adLabelTxt;
    public final ConstraintLayout blackScreenAd;
    public final RelativeLayout contentTextWrapCenter;
    public final RelativeLayout contentTextWrapper;
    public final TextView loadingText;
    /**
     * This is the same object as rootView, because bind passes the root view for both constructor
     * arguments.
     */
    public final RelativeLayout mainViewWrapper;
    public final MediaView mediaView;
    public final NativeAdView nativeUnifiedAdWrap;
    public final TextView tapToContinueLabel;
    /**
     * Kept private and exposed through getRoot, which satisfies the ViewBinding contract.
     */
    private final RelativeLayout rootView;
    public final RelativeLayout xButton;

    /**
     * Only bind calls this constructor, and the argument order must match the parameter list
     * exactly. Several parameters share a type (TextView and RelativeLayout), so swapped arguments
     * would still compile but would bind the wrong views.
     */
    private NativeFullscreenInterstitialBinding(RelativeLayout rootView, TextView adBody, TextView adCallToAction, RelativeLayout adContentWrap, TextView adHeadline, ImageView adIcon, RelativeLayout adImageWrapper, RelativeLayout adLabel, TextView adLabelTxt, ConstraintLayout blackScreenAd, RelativeLayout contentTextWrapCenter, RelativeLayout contentTextWrapper, TextView loadingText, RelativeLayout mainViewWrapper, MediaView mediaView, NativeAdView nativeUnifiedAdWrap, TextView tapToContinueLabel, RelativeLayout xButton) {
        this.rootView = rootView;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
        this.adContentWrap = adContentWrap;
        this.adHeadline = adHeadline;
        this.adIcon = adIcon;
        this.adImageWrapper = adImageWrapper;
        this.adLabel = adLabel;
        this.adLabelTxt = adLabelTxt;
        this.blackScreenAd = blackScreenAd;
        this.contentTextWrapCenter = contentTextWrapCenter;
        this.contentTextWrapper = contentTextWrapper;
        this.loadingText = loadingText;
        this.mainViewWrapper = mainViewWrapper;
        this.mediaView = mediaView;
        this.nativeUnifiedAdWrap = nativeUnifiedAdWrap;
        this.tapToContinueLabel = tapToContinueLabel;
        this.xButton = xButton;
    }

    /**
     * Returns the view passed to bind, already cast to RelativeLayout there, so no cast is needed
     * here.
     */
    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes no parent and no attachment. With a null parent, LayoutInflater does not build layout
     * params for the root from its layout attributes, so the caller must add the root somewhere
     * before those settings take effect.
     */
    public static NativeFullscreenInterstitialBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NativeFullscreenInterstitialBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed but attachment is set to false, so the inflater can build layout
        // params suited to viewGroup while adding the view is left to the explicit addView below.
        View root = layoutInflater.inflate(R.layout.native_fullscreen_interstitial, viewGroup, false);
        if (attachToParent) {
            // When attachToParent is true, viewGroup must be non-null, or this call throws a
            // NullPointerException.
            viewGroup.addView(root);
        }
        // bind runs after attachment, so if a required view is missing, the exception comes out
        // with the root already added to viewGroup.
        return bind(root);
    }

    public static NativeFullscreenInterstitialBinding bind(View view) {
        // id tracks the last looked-up view so a missing one can be named in the exception
        int id = R.id.ad_body;
        // findChildViewById searches below the given view, not the view itself. A view with a
        // matching id but a different class makes the cast throw ClassCastException instead of
        // reaching the missing-view exception.
        TextView adBody = (TextView) ViewBindings.findChildViewById(view, id);
        if (adBody != null) {
            id = R.id.ad_call_to_action;
            TextView adCallToAction = (TextView) ViewBindings.findChildViewById(view, id);
            if (adCallToAction != null) {
                id = R.id.ad_content_wrap;
                RelativeLayout adContentWrap = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (adContentWrap != null) {
                    id = R.id.ad_headline;
                    TextView adHeadline = (TextView) ViewBindings.findChildViewById(view, id);
                    if (adHeadline != null) {
                        id = R.id.ad_icon;
                        ImageView adIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (adIcon != null) {
                            id = R.id.adImageWrapper;
                            RelativeLayout adImageWrapper = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                            if (adImageWrapper != null) {
                                id = R.id.ad_label;
                                RelativeLayout adLabel = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                if (adLabel != null) {
                                    id = R.id.ad_label_txt;
                                    TextView adLabelTxt = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (adLabelTxt != null) {
                                        id = R.id.black_screen_ad;
                                        ConstraintLayout blackScreenAd = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                        if (blackScreenAd != null) {
                                            id = R.id.contentTextWrapCenter;
                                            RelativeLayout contentTextWrapCenter = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                            if (contentTextWrapCenter != null) {
                                                id = R.id.contentTextWrapper;
                                                RelativeLayout contentTextWrapper = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                if (contentTextWrapper != null) {
                                                    id = R.id.loading_text;
                                                    TextView loadingText = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (loadingText != null) {
                                                        // The root itself is cast rather than looked up, so
                                                        // a non-RelativeLayout root throws
                                                        // ClassCastException. That can only happen after the
                                                        // first twelve lookups above have succeeded.
                                                        RelativeLayout mainViewWrapper = (RelativeLayout) view;
                                                        id = R.id.media_view;
                                                        MediaView mediaView = (MediaView) ViewBindings.findChildViewById(view, id);
                                                        if (mediaView != null) {
                                                            id = R.id.native_unified_ad_wrap;
                                                            NativeAdView nativeUnifiedAdWrap = (NativeAdView) ViewBindings.findChildViewById(view, id);
                                                            if (nativeUnifiedAdWrap != null) {
                                                                id = R.id.tap_to_continue_label;
                                                                TextView tapToContinueLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (tapToContinueLabel != null) {
                                                                    id = R.id.x_button;
                                                                    RelativeLayout xButton = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                                    if (xButton != null) {
                                                                        // mainViewWrapper is passed twice, once as the root
                                                                        // and once as the public field of the same name.
                                                                        return new NativeFullscreenInterstitialBinding(mainViewWrapper, adBody, adCallToAction, adContentWrap, adHeadline, adIcon, adImageWrapper, adLabel, adLabelTxt, blackScreenAd, contentTextWrapCenter, contentTextWrapper, loadingText, mainViewWrapper, mediaView, nativeUnifiedAdWrap, tapToContinueLabel, xButton);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached whenever any lookup returns null, and id still holds the one that
        // failed. For example, if ad_icon is absent, the first four lookups succeed, id is
        // R.id.ad_icon, and the message ends with the full resource name of the form
        // package:id/ad_icon.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
