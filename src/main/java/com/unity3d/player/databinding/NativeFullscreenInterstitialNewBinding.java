/*
 * Binds the views of the native_fullscreen_interstitial_new layout to typed final fields,
 * following the same inflate-then-bind path as the other fullscreen binding. This layout lays out
 * the ad content in ConstraintLayout containers with a Guideline and a button container, and has
 * no image wrapper or content text wrappers. bind checks each required id in a fixed order and
 * throws for the first one it cannot find. The root must be a RelativeLayout, and it is stored
 * both as the private root and as mainViewWrapper.
 */
package com.unity3d.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.R;

/**
 * Instances can only come from bind, so each field holds a view found in the bound tree and never
 * null.
 */
public final class NativeFullscreenInterstitialNewBinding implements ViewBinding {
    public final TextView adBody;
    public final TextView adCallToAction;
    public final ConstraintLayout adContentWrap;
    public final TextView adHeadline;
    public final ImageView adIcon;
    public final RelativeLayout adLabel;
    public final TextView adLabelTxt;
    public final ConstraintLayout blackScreenAd;
    public final ConstraintLayout buttonContainer;
    /**
     * A Guideline is itself a View carrying an id, so it is found and required like any other
     * child.
     */
    public final Guideline guide;
    public final TextView loadingText;
    /**
     * This is the same object as rootView, because bind supplies the root view for both.
     */
    public final RelativeLayout mainViewWrapper;
    public final MediaView mediaView;
    public final NativeAdView nativeUnifiedAdWrap;
    public final TextView tapToContinueLabel;
    private final RelativeLayout rootView;
    public final RelativeLayout xButton;

    /**
     * Only bind calls this constructor. Adjacent parameters of the same type, such as the
     * ConstraintLayout pair blackScreenAd and buttonContainer, would silently bind the wrong views
     * if swapped.
     */
    private NativeFullscreenInterstitialNewBinding(RelativeLayout rootView, TextView adBody, TextView adCallToAction, ConstraintLayout adContentWrap, TextView adHeadline, ImageView adIcon, RelativeLayout adLabel, TextView adLabelTxt, ConstraintLayout blackScreenAd, ConstraintLayout buttonContainer, Guideline guide, TextView loadingText, RelativeLayout mainViewWrapper, MediaView mediaView, NativeAdView nativeUnifiedAdWrap, TextView tapToContinueLabel, RelativeLayout xButton) {
        this.rootView = rootView;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
        this.adContentWrap = adContentWrap;
        this.adHeadline = adHeadline;
        this.adIcon = adIcon;
        this.adLabel = adLabel;
        this.adLabelTxt = adLabelTxt;
        this.blackScreenAd = blackScreenAd;
        this.buttonContainer = buttonContainer;
        this.guide = guide;
        this.loadingText = loadingText;
        this.mainViewWrapper = mainViewWrapper;
        this.mediaView = mediaView;
        this.nativeUnifiedAdWrap = nativeUnifiedAdWrap;
        this.tapToContinueLabel = tapToContinueLabel;
        this.xButton = xButton;
    }

    @Override
    public RelativeLayout getRoot() {
        // Returns the root given to bind, already cast to RelativeLayout.
        return this.rootView;
    }

    /**
     * With a null parent, the root's own layout params from the layout are not generated, so it
     * takes sizing from whatever it is later added to.
     */
    public static NativeFullscreenInterstitialNewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NativeFullscreenInterstitialNewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so the inflater can create matching layout params. Attachment
        // is done by the explicit addView, so viewGroup must be non-null whenever attachToParent
        // is true.
        View root = layoutInflater.inflate(R.layout.native_fullscreen_interstitial_new, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Binding happens after any addView, so a missing-view exception leaves the root already
        // in the parent.
        return bind(root);
    }

    public static NativeFullscreenInterstitialNewBinding bind(View view) {
        // id tracks the last looked-up view so a missing one can be named in the exception
        int id = R.id.ad_body;
        // Lookups search descendants of view. A matching id on a view of another class throws
        // ClassCastException at the cast rather than the missing-view exception.
        TextView adBody = (TextView) ViewBindings.findChildViewById(view, id);
        if (adBody != null) {
            id = R.id.ad_call_to_action;
            TextView adCallToAction = (TextView) ViewBindings.findChildViewById(view, id);
            if (adCallToAction != null) {
                id = R.id.ad_content_wrap;
                ConstraintLayout adContentWrap = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                if (adContentWrap != null) {
                    id = R.id.ad_headline;
                    TextView adHeadline = (TextView) ViewBindings.findChildViewById(view, id);
                    if (adHeadline != null) {
                        id = R.id.ad_icon;
                        ImageView adIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (adIcon != null) {
                            id = R.id.ad_label;
                            RelativeLayout adLabel = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                            if (adLabel != null) {
                                id = R.id.ad_label_txt;
                                TextView adLabelTxt = (TextView) ViewBindings.findChildViewById(view, id);
                                if (adLabelTxt != null) {
                                    id = R.id.black_screen_ad;
                                    ConstraintLayout blackScreenAd = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                    if (blackScreenAd != null) {
                                        id = R.id.button_container;
                                        ConstraintLayout buttonContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                        if (buttonContainer != null) {
                                            id = R.id.guide;
                                            Guideline guide = (Guideline) ViewBindings.findChildViewById(view, id);
                                            if (guide != null) {
                                                id = R.id.loading_text;
                                                TextView loadingText = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (loadingText != null) {
                                                    // The root is cast here rather than found by id. A
                                                    // non-RelativeLayout root fails with
                                                    // ClassCastException, but only once the eleven
                                                    // lookups before it have succeeded.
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
                                                                    // mainViewWrapper fills both the root argument and
                                                                    // the public field.
                                                                    return new NativeFullscreenInterstitialNewBinding(mainViewWrapper, adBody, adCallToAction, adContentWrap, adHeadline, adIcon, adLabel, adLabelTxt, blackScreenAd, buttonContainer, guide, loadingText, mainViewWrapper, mediaView, nativeUnifiedAdWrap, tapToContinueLabel, xButton);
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
        // id holds the lookup that returned null. For example, if guide is missing, every lookup
        // through button_container succeeds, id is R.id.guide, and the message ends with a name of
        // the form package:id/guide.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
