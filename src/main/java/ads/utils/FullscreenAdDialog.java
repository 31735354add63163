/*
 * Wraps a given ad view in a dialog that covers the whole screen, draws behind the system bars and
 * hides them. The constructor configures the window and builds a FrameLayout holding the ad view
 * plus a strip above it. It also installs a window-insets listener that pads the ad view away from
 * any visible bars and sizes the strip to the status bar. show repeats the bar hiding once the
 * window is on screen and requests insets again, so the listener runs with current values.
 */
package ads.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class FullscreenAdDialog extends Dialog {

    private final FrameLayout root;
    private final View topScrim;

    public FullscreenAdDialog(Activity activity, View adContent) {
        // The theme is resolved in the super call so a fullscreen style is in place when the
        // window is created.
        super(activity, resolveFullscreenStyle(activity));
        Window w = getWindow();
        if (w != null) {
            // requestFeature must run before the setContentView call further down, or the platform
            // throws.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // With decor fitting turned off, content lays out under the bars; the insets listener
            // below supplies the padding itself.
            WindowCompat.setDecorFitsSystemWindows(w, false);

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }

        root = new FrameLayout(getContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adContent.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(adContent);

        // The strip is added after the ad view, so it draws on top of the ad's upper edge. It
        // starts hidden with an estimated height and is resized by the insets listener.
        topScrim = new View(getContext());
        topScrim.setBackgroundResource(getStatusBarMaskDrawableResId());
        topScrim.setAlpha(0.95f);
        topScrim.setVisibility(View.GONE);
        root.addView(topScrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getEstimatedStatusBarHeight()));

        setContentView(root);

        if (w != null) {
            View decor = w.getDecorView();
            // With this behavior, bars come back only temporarily when the user swipes from an
            // edge, then hide again.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, decor);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        ViewCompat.setOnApplyWindowInsetsListener(w != null ? w.getDecorView()
                        : root,
                (v, insets) -> {
                    // getInsets reports only visible bars, so while both are hidden, top and
                    // bottom are zero, the strip is hidden and the ad gets no padding. Example: a
                    // swipe that shows bars of 63 and 126 px makes the strip 63 px tall and pads
                    // the ad view by 63 at the top and 126 at the bottom.
                    Insets sys = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                            | WindowInsetsCompat.Type.navigationBars());
                    int top = sys.top;
                    int bottom = sys.bottom;

                    if (top > 0) {
                        ViewGroup.LayoutParams lp = topScrim.getLayoutParams();
                        lp.height = top;
                        topScrim.setLayoutParams(lp);
                        topScrim.setVisibility(View.VISIBLE);
                    } else {
                        topScrim.setVisibility(View.GONE);
                    }

                    adContent.setPadding(0, top, 0, bottom);

                    root.setPadding(0, 0, 0, 0);

                    // Returning CONSUMED stops the insets from reaching child views, so only this
                    // padding applies.
                    return WindowInsetsCompat.CONSUMED;
                });

        // Back cancels the dialog, while touches outside its area do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up an app style named Theme_AdDialog_Fullscreen by name at runtime. getIdentifier
     * returns 0 when no such style exists, and the platform fullscreen theme is used instead.
     */
    private static int resolveFullscreenStyle(Activity activity) {
        int id = activity.getResources().getIdentifier("Theme_AdDialog_Fullscreen", "style", activity.getPackageName());
        if (id != 0) return id;
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
    }

    /**
     * Prefers the platform's status_bar_height dimension; without it, 24 dp is converted to
     * pixels, for example 66 px at a density of 2.75.
     */
    private int getEstimatedStatusBarHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return getContext().getResources().getDimensionPixelSize(id);
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Uses the app's status_bar_mask drawable if present, otherwise the platform black color, as
     * the strip background.
     */
    private int getStatusBarMaskDrawableResId() {
        int id = getContext().getResources().getIdentifier("status_bar_mask", "drawable", getContext().getPackageName());
        if (id != 0) return id;
        return android.R.color.black;
    }

    @Override
    public void show() {
        // Hiding is repeated after super.show because the decor view is attached to a window only
        // once the dialog is shown; requestApplyInsets then reruns the listener.
        super.show();
        Window w = getWindow();
        if (w != null) {
            View decor = w.getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, decor);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ViewCompat.requestApplyInsets(decor);
        } else {
            ViewCompat.requestApplyInsets(root);
        }
    }
}
