/*
 * Wraps the mintegral_native_fullscreen_interstitial layout so callers reach its views through
 * typed fields. The inflate methods build the tree from that layout and pass it to bind. bind
 * resolves each required child by ID and calls the private constructor only when all are present;
 * otherwise it throws, naming the first absent ID. Unlike the other fields, mainViewWrapper is not
 * looked up; it is the root itself, so it and getRoot() return the same RelativeLayout object.
 */
package com.unity3d.player.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.widget.MBAdChoice;
import com.unity3d.player.R;

public final class MintegralNativeFullscreenInterstitialBinding implements ViewBinding {
  /**
   * Outer view of the layout. bind casts the view it is given to RelativeLayout, so the layout's
   * root element must be that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adContentWrap;

  @NonNull
  public final RelativeLayout adImageWrapper;

  @NonNull
  public final RelativeLayout adLabel;

  @NonNull
  public final TextView adLabelTxt;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final RelativeLayout contentTextWrapCenter;

  @NonNull
  public final RelativeLayout contentTextWrapper;

  @NonNull
  public final Button ctaButton;

  /**
   * MBAdChoice here and MBMediaView below come from the com.mbridge.msdk library. The layout's
   * custom_choice and media_view_container elements must use these classes, or the cast on
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MBAdChoice customChoice;

  @NonNull
  public final ImageView iconImageView;

  /**
   * Same object as rootView. bind assigns it directly rather than by ID, because the child search
   * never examines the root.
   */
  @NonNull
  public final RelativeLayout mainViewWrapper;

  @NonNull
  public final MBMediaView mediaViewContainer;

  @NonNull
  public final RelativeLayout nativeUnifiedAdWrap;

  @NonNull
  public final TextView tapToContinueLabel;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout xButton;

  /**
   * Private so only bind creates instances, after checking each view. Many parameters share the
   * RelativeLayout or TextView type, so the argument order in bind must match this list exactly; a
   * swap would still compile.
   */
  private MintegralNativeFullscreenInterstitialBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adContentWrap, @NonNull RelativeLayout adImageWrapper,
      @NonNull RelativeLayout adLabel, @NonNull TextView adLabelTxt,
      @NonNull TextView bodyTextView, @NonNull RelativeLayout contentTextWrapCenter,
      @NonNull RelativeLayout contentTextWrapper, @NonNull Button ctaButton,
      @NonNull MBAdChoice customChoice, @NonNull ImageView iconImageView,
      @NonNull RelativeLayout mainViewWrapper, @NonNull MBMediaView mediaViewContainer,
      @NonNull RelativeLayout nativeUnifiedAdWrap, @NonNull TextView tapToContinueLabel,
      @NonNull TextView titleTextView, @NonNull RelativeLayout xButton) {
    this.rootView = rootView;
    this.adContentWrap = adContentWrap;
    this.adImageWrapper = adImageWrapper;
    this.adLabel = adLabel;
    this.adLabelTxt = adLabelTxt;
    this.bodyTextView = bodyTextView;
    this.contentTextWrapCenter = contentTextWrapCenter;
    this.contentTextWrapper = contentTextWrapper;
    this.ctaButton = ctaButton;
    this.customChoice = customChoice;
    this.iconImageView = iconImageView;
    this.mainViewWrapper = mainViewWrapper;
    this.mediaViewContainer = mediaViewContainer;
    this.nativeUnifiedAdWrap = nativeUnifiedAdWrap;
    this.tapToContinueLabel = tapToContinueLabel;
    this.titleTextView = titleTextView;
    this.xButton = xButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the tree gets no parent layout params and stays detached until the caller adds
   * getRoot() somewhere.
   */
  @NonNull
  public static MintegralNativeFullscreenInterstitialBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MintegralNativeFullscreenInterstitialBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root even when attaching, so bind
    // receives the RelativeLayout it casts. parent, if given, only supplies layout params here.
    View root = inflater.inflate(R.layout.mintegral_native_fullscreen_interstitial, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static MintegralNativeFullscreenInterstitialBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each break leaves this block with id still set to the ID just tried. The code after the
    // block turns that ID into a name.
    missingId: {
      id = R.id.ad_content_wrap;
      RelativeLayout adContentWrap = ViewBindings.findChildViewById(rootView, id);
      if (adContentWrap == null) {
        break missingId;
      }

      id = R.id.adImageWrapper;
      RelativeLayout adImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (adImageWrapper == null) {
        break missingId;
      }

      id = R.id.ad_label;
      RelativeLayout adLabel = ViewBindings.findChildViewById(rootView, id);
      if (adLabel == null) {
        break missingId;
      }

      id = R.id.ad_label_txt;
      TextView adLabelTxt = ViewBindings.findChildViewById(rootView, id);
      if (adLabelTxt == null) {
        break missingId;
      }

      id = R.id.body_text_view;
      TextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.contentTextWrapCenter;
      RelativeLayout contentTextWrapCenter = ViewBindings.findChildViewById(rootView, id);
      if (contentTextWrapCenter == null) {
        break missingId;
      }

      id = R.id.contentTextWrapper;
      RelativeLayout contentTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (contentTextWrapper == null) {
        break missingId;
      }

      id = R.id.cta_button;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.custom_choice;
      MBAdChoice customChoice = ViewBindings.findChildViewById(rootView, id);
      if (customChoice == null) {
        break missingId;
      }

      id = R.id.icon_image_view;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      // Taken from the root with no lookup or null check, since findChildViewById would not match
      // the root's own ID. If the root is not a RelativeLayout, this cast throws
      // ClassCastException.
      RelativeLayout mainViewWrapper = (RelativeLayout) rootView;

      id = R.id.media_view_container;
      MBMediaView mediaViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewContainer == null) {
        break missingId;
      }

      id = R.id.native_unified_ad_wrap;
      RelativeLayout nativeUnifiedAdWrap = ViewBindings.findChildViewById(rootView, id);
      if (nativeUnifiedAdWrap == null) {
        break missingId;
      }

      id = R.id.tap_to_continue_label;
      TextView tapToContinueLabel = ViewBindings.findChildViewById(rootView, id);
      if (tapToContinueLabel == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.x_button;
      RelativeLayout xButton = ViewBindings.findChildViewById(rootView, id);
      if (xButton == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. The same rootView object is passed twice: once as
      // the root and once as mainViewWrapper.
      return new MintegralNativeFullscreenInterstitialBinding((RelativeLayout) rootView,
          adContentWrap, adImageWrapper, adLabel, adLabelTxt, bodyTextView, contentTextWrapCenter,
          contentTextWrapper, ctaButton, customChoice, iconImageView, mainViewWrapper,
          mediaViewContainer, nativeUnifiedAdWrap, tapToContinueLabel, titleTextView, xButton);
    }
    // For example, if x_button is the only absent view, every earlier lookup passes, id is
    // R.id.x_button here, and the message ends with id/x_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
