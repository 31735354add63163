/*
 * Binds the views of the native_on_resume layout to typed final fields, so code can fill in a
 * native ad and drive a progress and continue prompt without its own id lookups. Both inflate
 * methods end in bind, and bind can also be called directly on a tree inflated elsewhere. bind
 * looks up 21 child ids in a fixed order, builds the instance only if all are present, and
 * otherwise throws, naming the first absent id. Unlike the fullscreen bindings, the root here must
 * be a ConstraintLayout, held as both the private root and the public nativeOnResume field, while
 * mainViewWrapper is a separate child found by id.
 */
package com.unity3d.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.R;

/**
 * Instances come only from bind, so each of the 22 public fields refers to a view in the bound
 * tree.
 */
public final class NativeOnResumeBinding implements ViewBinding {
    public final TextView adBody;
    public final TextView adCallToAction;
    public final RelativeLayout adContentWrap;
    public final TextView adHeadline;
    public final ImageView adIcon;
    public final RelativeLayout adImageWrapper;
    /**
     * Typed as plain View, so bind stores it without a cast and any view class with that id is
     * accepted.
     */
    public final View bottomHelper;
    /**
     * This is a child found under the id constraintLayout, not the root, even though the root is
     * also a ConstraintLayout.
     */
    public final ConstraintLayout constraintLayout;
    public final RelativeLayout contentTextWrapCenter;
    public final RelativeLayout contentTextWrapper;
    public final ConstraintLayout continueView;
    public final ImageView imageView2;
    /**
     * Here this is a descendant found by id, not the root, unlike the fullscreen bindings where
     * the two are the same object.
     */
    public final RelativeLayout mainViewWrapper;
    public final MediaView mediaView;
    /**
     * This is the same object as rootView, because bind passes the root view for both arguments.
     */
    public final ConstraintLayout nativeOnResume;
    public final NativeAdView nativeUnifiedAdWrap;
    public final ImageView nextIcon;
    /**
     * Found and stored like the other children. Whether or how it shows progress is decided by
     * callers, not here.
     */
    public final ProgressBar onResumeProgress;
    /**
     * Returned by getRoot as a ConstraintLayout, matching the cast bind applies to the view it was
     * given.
     */
    private final ConstraintLayout rootView;
    public final TextView tapToContinueLabel;
    public final TextView textView6;
    public final TextView textView7;
    public final TextView textView8;

    /**
     * Only bind calls this constructor, with the root in both the first and the nativeOnResume
     * positions. The list has many same-typed neighbours, such as the three trailing TextViews and
     * the RelativeLayout wrappers, so a reordering would compile and bind the wrong views.
     */
    private NativeOnResumeBinding(ConstraintLayout rootView, TextView adBody, TextView adCallToAction, RelativeLayout adContentWrap, TextView adHeadline, ImageView adIcon, RelativeLayout adImageWrapper, View bottomHelper, ConstraintLayout constraintLayout, RelativeLayout contentTextWrapCenter, RelativeLayout contentTextWrapper, ConstraintLayout continueView, ImageView imageView2, RelativeLayout mainViewWrapper, MediaView mediaView, ConstraintLayout nativeOnResume, NativeAdView nativeUnifiedAdWrap, ImageView nextIcon, ProgressBar onResumeProgress, TextView tapToContinueLabel, TextView textView6, TextView textView7, TextView textView8) {
        this.rootView = rootView;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
        this.adContentWrap = adContentWrap;
        this.adHeadline = adHeadline;
        this.adIcon = adIcon;
        this.adImageWrapper = adImageWrapper;
        this.bottomHelper = bottomHelper;
        this.constraintLayout = constraintLayout;
        this.contentTextWrapCenter = contentTextWrapCenter;
        this.contentTextWrapper = contentTextWrapper;
        this.continueView = continueView;
        this.imageView2 = imageView2;
        this.mainViewWrapper = mainViewWrapper;
        this.mediaView = mediaView;
        this.nativeOnResume = nativeOnResume;
        this.nativeUnifiedAdWrap = nativeUnifiedAdWrap;
        this.nextIcon = nextIcon;
        this.onResumeProgress = onResumeProgress;
        this.tapToContinueLabel = tapToContinueLabel;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the view given to bind, already cast to ConstraintLayout there.
        return this.rootView;
    }

    /**
     * With a null parent the inflater generates no layout params for the root, so the root's size
     * attributes only take effect once it is added to a container.
     */
    public static NativeOnResumeBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NativeOnResumeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup is passed but attachment is false, so the inflater can build
        // parent-appropriate layout params while adding the view is left to the explicit addView.
        // A true flag with a null viewGroup throws NullPointerException.
        View root = layoutInflater.inflate(R.layout.native_on_resume, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // The root is attached before binding, so if bind throws, the partly usable tree is still
        // in viewGroup.
        return bind(root);
    }

    public static NativeOnResumeBinding bind(View view) {
        // id tracks the last looked-up view so a missing one can be named in the exception
        int id = R.id.ad_body;
        // findChildViewById searches below view, so an id carried only by the root itself would
        // not be found. A view whose id matches but whose class differs throws ClassCastException
        // at the cast.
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
                                id = R.id.bottom_helper;
                                // No cast is applied, so this lookup can only fail by returning
                                // null.
                                View bottomHelper = ViewBindings.findChildViewById(view, id);
                                if (bottomHelper != null) {
                                    id = R.id.constraintLayout;
                                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                    if (constraintLayout != null) {
                                        id = R.id.contentTextWrapCenter;
                                        RelativeLayout contentTextWrapCenter = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                        if (contentTextWrapCenter != null) {
                                            id = R.id.contentTextWrapper;
                                            RelativeLayout contentTextWrapper = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                            if (contentTextWrapper != null) {
                                                id = R.id.continue_view;
                                                ConstraintLayout continueView = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                if (continueView != null) {
                                                    id = R.id.imageView2;
                                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                                                    if (imageView2 != null) {
                                                        id = R.id.main_view_wrapper;
                                                        // Required like the rest; if it is missing, id names
                                                        // main_view_wrapper in the thrown message.
                                                        RelativeLayout mainViewWrapper = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                        if (mainViewWrapper != null) {
                                                            id = R.id.media_view;
                                                            MediaView mediaView = (MediaView) ViewBindings.findChildViewById(view, id);
                                                            if (mediaView != null) {
                                                                // The root is cast rather than looked up, so a root
                                                                // that is not a ConstraintLayout throws
                                                                // ClassCastException. That is reached only after the
                                                                // fourteen lookups above succeed, so a tree missing
                                                                // an earlier id reports that id instead.
                                                                ConstraintLayout nativeOnResume = (ConstraintLayout) view;
                                                                id = R.id.native_unified_ad_wrap;
                                                                NativeAdView nativeUnifiedAdWrap = (NativeAdView) ViewBindings.findChildViewById(view, id);
                                                                if (nativeUnifiedAdWrap != null) {
                                                                    id = R.id.next_icon;
                                                                    ImageView nextIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                    if (nextIcon != null) {
                                                                        id = R.id.on_resume_progress;
                                                                        // If this view exists but is not a ProgressBar, the
                                                                        // cast throws ClassCastException rather than the
                                                                        // missing-view exception.
                                                                        ProgressBar onResumeProgress = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                                        if (onResumeProgress != null) {
                                                                            id = R.id.tap_to_continue_label;
                                                                            TextView tapToContinueLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (tapToContinueLabel != null) {
                                                                                id = R.id.textView6;
                                                                                TextView textView6 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                if (textView6 != null) {
                                                                                    id = R.id.textView7;
                                                                                    TextView textView7 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                    if (textView7 != null) {
                                                                                        id = R.id.textView8;
                                                                                        // This is the last of the 21 id lookups. Only when
                                                                                        // it succeeds is every local non-null and the
                                                                                        // instance built.
                                                                                        TextView textView8 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                        if (textView8 != null) {
                                                                                            // nativeOnResume is passed both as the root and as
                                                                                            // its own public field, while mainViewWrapper here
                                                                                            // is the separate child found earlier.
                                                                                            return new NativeOnResumeBinding(nativeOnResume, adBody, adCallToAction, adContentWrap, adHeadline, adIcon, adImageWrapper, bottomHelper, constraintLayout, contentTextWrapCenter, contentTextWrapper, continueView, imageView2, mainViewWrapper, mediaView, nativeOnResume, nativeUnifiedAdWrap, nextIcon, onResumeProgress, tapToContinueLabel, textView6, textView7, textView8);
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
                        }
                    }
                }
            }
        }
        // id holds the lookup that came back null, because each id is assigned just before its
        // lookup. For example, if next_icon is missing, all lookups through native_unified_ad_wrap
        // succeed, id is R.id.next_icon, and the message ends with a name of the form
        // package:id/next_icon.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
