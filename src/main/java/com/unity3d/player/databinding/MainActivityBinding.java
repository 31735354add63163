/*
 * Wraps the main_activity layout so callers reach its views through typed fields instead of
 * repeated ID lookups. Both inflate methods build the tree from R.layout.main_activity and hand it
 * to bind. bind resolves every listed child by ID and calls the private constructor only when all
 * of them are found. Any absent child ends the process with an exception, so a returned binding
 * never holds a null field. The outer view is kept privately and handed out through getRoot.
 */
package com.unity3d.player.databinding;

import ads.exitdialog.AdMobNativeExitDialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.unity3d.player.R;

public final class MainActivityBinding implements ViewBinding {
  /**
   * Outer view of the inflated tree. bind casts the view it receives to ConstraintLayout, so the
   * layout's root element must be that class, or bind fails with a ClassCastException before any
   * lookup result is used.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds one child that bind found. Its declared class must match the
   * element used in the layout, because the lookup's result is cast to that class on assignment.
   */
  @NonNull
  public final FrameLayout admobBannerView;

  @NonNull
  public final FrameLayout applovinBannerView;

  @NonNull
  public final FrameLayout banenrTop;

  @NonNull
  public final FrameLayout banenrTopNative;

  @NonNull
  public final ImageView bannerBg;

  @NonNull
  public final ConstraintLayout bannerBilling;

  @NonNull
  public final FrameLayout bannerBottomNative;

  @NonNull
  public final ImageView bannerBtnBg;

  @NonNull
  public final ImageView bannerClose;

  @NonNull
  public final View bannerTopDiv;

  @NonNull
  public final ConstraintLayout bannerView;

  @NonNull
  public final ConstraintLayout bannersConstraintLayout;

  @NonNull
  public final ConstraintLayout blackScreenOverlay;

  @NonNull
  public final ConstraintLayout bottomBannerContainer;

  @NonNull
  public final FrameLayout crossPromoBanerTop;

  @NonNull
  public final FrameLayout crossPromoBannerBottom;

  @NonNull
  public final ConstraintLayout darkBackground;

  @NonNull
  public final View dividerAdmob;

  @NonNull
  public final View dividerApplovin;

  @NonNull
  public final View dividerIronsource;

  @NonNull
  public final View dividerNativeAdmob;

  @NonNull
  public final RelativeLayout dividers;

  @NonNull
  public final RelativeLayout forUnity;

  @NonNull
  public final FrameLayout ironsourceBannerView;

  @NonNull
  public final TextView loadingText;

  /**
   * Custom view class from the ads.exitdialog package. The native_exit_dialog element in the
   * layout must be this exact class; otherwise the lookup in bind fails with a ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public final AdMobNativeExitDialog nativeExitDialog;

  @NonNull
  public final RelativeLayout noNetDialog;

  @NonNull
  public final ConstraintLayout rateBackground;

  /**
   * Private so instances come only from bind, which passes views it has already checked for null.
   * Many parameters share a type, such as the FrameLayout and View ones, so the argument order in
   * bind must match this list exactly; a swapped pair would still compile and silently bind the
   * wrong views.
   */
  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout admobBannerView, @NonNull FrameLayout applovinBannerView,
      @NonNull FrameLayout banenrTop, @NonNull FrameLayout banenrTopNative,
      @NonNull ImageView bannerBg, @NonNull ConstraintLayout bannerBilling,
      @NonNull FrameLayout bannerBottomNative, @NonNull ImageView bannerBtnBg,
      @NonNull ImageView bannerClose, @NonNull View bannerTopDiv,
      @NonNull ConstraintLayout bannerView, @NonNull ConstraintLayout bannersConstraintLayout,
      @NonNull ConstraintLayout blackScreenOverlay, @NonNull ConstraintLayout bottomBannerContainer,
      @NonNull FrameLayout crossPromoBanerTop, @NonNull FrameLayout crossPromoBannerBottom,
      @NonNull ConstraintLayout darkBackground, @NonNull View dividerAdmob,
      @NonNull View dividerApplovin, @NonNull View dividerIronsource,
      @NonNull View dividerNativeAdmob, @NonNull RelativeLayout dividers,
      @NonNull RelativeLayout forUnity, @NonNull FrameLayout ironsourceBannerView,
      @NonNull TextView loadingText, @NonNull AdMobNativeExitDialog nativeExitDialog,
      @NonNull RelativeLayout noNetDialog, @NonNull ConstraintLayout rateBackground) {
    this.rootView = rootView;
    this.admobBannerView = admobBannerView;
    this.applovinBannerView = applovinBannerView;
    this.banenrTop = banenrTop;
    this.banenrTopNative = banenrTopNative;
    this.bannerBg = bannerBg;
    this.bannerBilling = bannerBilling;
    this.bannerBottomNative = bannerBottomNative;
    this.bannerBtnBg = bannerBtnBg;
    this.bannerClose = bannerClose;
    this.bannerTopDiv = bannerTopDiv;
    this.bannerView = bannerView;
    this.bannersConstraintLayout = bannersConstraintLayout;
    this.blackScreenOverlay = blackScreenOverlay;
    this.bottomBannerContainer = bottomBannerContainer;
    this.crossPromoBanerTop = crossPromoBanerTop;
    this.crossPromoBannerBottom = crossPromoBannerBottom;
    this.darkBackground = darkBackground;
    this.dividerAdmob = dividerAdmob;
    this.dividerApplovin = dividerApplovin;
    this.dividerIronsource = dividerIronsource;
    this.dividerNativeAdmob = dividerNativeAdmob;
    this.dividers = dividers;
    this.forUnity = forUnity;
    this.ironsourceBannerView = ironsourceBannerView;
    this.loadingText = loadingText;
    this.nativeExitDialog = nativeExitDialog;
    this.noNetDialog = noNetDialog;
    this.rateBackground = rateBackground;
  }

  /**
   * Satisfies ViewBinding, so code that works on any binding can reach the layout's outer view
   * without knowing this class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the tree is built without parent layout params and is not attached, so
   * the caller must place getRoot() in a window or container itself.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching. The inflater then uses parent only
    // to build layout params and returns the layout's own root. With true it would return parent
    // instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a view is missing the exception is thrown with the tree
    // already added to parent.
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight past the constructor call to the
    // error path. id still holds the ID that was just tried.
    missingId: {
      // The lookups run in this order, so when several views are absent the message names the
      // first one here. For example, if both banner_bg and loading_text are missing, the break at
      // banner_bg leaves id set to R.id.banner_bg, and only that name is reported.
      id = R.id.admob_banner_view;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no view with the ID exists.
      FrameLayout admobBannerView = ViewBindings.findChildViewById(rootView, id);
      if (admobBannerView == null) {
        break missingId;
      }

      id = R.id.applovin_banner_view;
      FrameLayout applovinBannerView = ViewBindings.findChildViewById(rootView, id);
      if (applovinBannerView == null) {
        break missingId;
      }

      id = R.id.banenr_top;
      FrameLayout banenrTop = ViewBindings.findChildViewById(rootView, id);
      if (banenrTop == null) {
        break missingId;
      }

      id = R.id.banenr_top_native;
      FrameLayout banenrTopNative = ViewBindings.findChildViewById(rootView, id);
      if (banenrTopNative == null) {
        break missingId;
      }

      id = R.id.banner_bg;
      ImageView bannerBg = ViewBindings.findChildViewById(rootView, id);
      if (bannerBg == null) {
        break missingId;
      }

      id = R.id.banner_billing;
      ConstraintLayout bannerBilling = ViewBindings.findChildViewById(rootView, id);
      if (bannerBilling == null) {
        break missingId;
      }

      id = R.id.banner_bottom_native;
      FrameLayout bannerBottomNative = ViewBindings.findChildViewById(rootView, id);
      if (bannerBottomNative == null) {
        break missingId;
      }

      id = R.id.banner_btn_bg;
      ImageView bannerBtnBg = ViewBindings.findChildViewById(rootView, id);
      if (bannerBtnBg == null) {
        break missingId;
      }

      id = R.id.banner_close;
      ImageView bannerClose = ViewBindings.findChildViewById(rootView, id);
      if (bannerClose == null) {
        break missingId;
      }

      id = R.id.banner_top_div;
      View bannerTopDiv = ViewBindings.findChildViewById(rootView, id);
      if (bannerTopDiv == null) {
        break missingId;
      }

      id = R.id.banner_view;
      ConstraintLayout bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.bannersConstraintLayout;
      ConstraintLayout bannersConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannersConstraintLayout == null) {
        break missingId;
      }

      id = R.id.blackScreenOverlay;
      ConstraintLayout blackScreenOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blackScreenOverlay == null) {
        break missingId;
      }

      id = R.id.bottom_banner_container;
      ConstraintLayout bottomBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBannerContainer == null) {
        break missingId;
      }

      id = R.id.cross_promo_baner_top;
      FrameLayout crossPromoBanerTop = ViewBindings.findChildViewById(rootView, id);
      if (crossPromoBanerTop == null) {
        break missingId;
      }

      id = R.id.cross_promo_banner_bottom;
      FrameLayout crossPromoBannerBottom = ViewBindings.findChildViewById(rootView, id);
      if (crossPromoBannerBottom == null) {
        break missingId;
      }

      id = R.id.dark_background;
      ConstraintLayout darkBackground = ViewBindings.findChildViewById(rootView, id);
      if (darkBackground == null) {
        break missingId;
      }

      id = R.id.divider_admob;
      View dividerAdmob = ViewBindings.findChildViewById(rootView, id);
      if (dividerAdmob == null) {
        break missingId;
      }

      id = R.id.divider_applovin;
      View dividerApplovin = ViewBindings.findChildViewById(rootView, id);
      if (dividerApplovin == null) {
        break missingId;
      }

      id = R.id.divider_ironsource;
      View dividerIronsource = ViewBindings.findChildViewById(rootView, id);
      if (dividerIronsource == null) {
        break missingId;
      }

      id = R.id.divider_native_admob;
      View dividerNativeAdmob = ViewBindings.findChildViewById(rootView, id);
      if (dividerNativeAdmob == null) {
        break missingId;
      }

      id = R.id.dividers;
      RelativeLayout dividers = ViewBindings.findChildViewById(rootView, id);
      if (dividers == null) {
        break missingId;
      }

      id = R.id.for_unity;
      RelativeLayout forUnity = ViewBindings.findChildViewById(rootView, id);
      if (forUnity == null) {
        break missingId;
      }

      id = R.id.ironsource_banner_view;
      FrameLayout ironsourceBannerView = ViewBindings.findChildViewById(rootView, id);
      if (ironsourceBannerView == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.native_exit_dialog;
      AdMobNativeExitDialog nativeExitDialog = ViewBindings.findChildViewById(rootView, id);
      if (nativeExitDialog == null) {
        break missingId;
      }

      id = R.id.no_net_dialog;
      RelativeLayout noNetDialog = ViewBindings.findChildViewById(rootView, id);
      if (noNetDialog == null) {
        break missingId;
      }

      id = R.id.rate_background;
      ConstraintLayout rateBackground = ViewBindings.findChildViewById(rootView, id);
      if (rateBackground == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. A view added to the layout needs a field, a
      // constructor parameter, a lookup above and an argument here, all in the same relative
      // order.
      return new MainActivityBinding((ConstraintLayout) rootView, admobBannerView,
          applovinBannerView, banenrTop, banenrTopNative, bannerBg, bannerBilling,
          bannerBottomNative, bannerBtnBg, bannerClose, bannerTopDiv, bannerView,
          bannersConstraintLayout, blackScreenOverlay, bottomBannerContainer, crossPromoBanerTop,
          crossPromoBannerBottom, darkBackground, dividerAdmob, dividerApplovin, dividerIronsource,
          dividerNativeAdmob, dividers, forUnity, ironsourceBannerView, loadingText,
          nativeExitDialog, noNetDialog, rateBackground);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, ending in
    // id/banner_bg when that lookup failed, so the message names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers either get a fully populated binding or
    // none at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
