package ads.unitynative;

import ads.utils.FirebaseRevenueReporter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement;
import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesView;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native ad cards for Unity: one NativeAd is loaded and cached per slot, and
 * its assets are laid out in our own native views inside a NativeAdView that
 * is placed over the Unity view.
 *
 * Positions come from the Unity side in authoring units and are scaled to
 * parent pixels.
 */
public final class NativeCards {
    private static final String TAG = "NativeCards";

    private NativeCards() { }

    private static final Map<String, Slot> slots = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Slot {
        String unitId;
        int loadGen;                     // bumped per load; callbacks carrying a stale gen are dropped
        NativeAd ad;                     // newest loaded ad
        NativeAd viewAd;                 // the ad the NativeAdView is currently bound to
        NativeAdView view;               // long-lived, registered once per ad
        HitFrame host;                   // transparent touch shell around the ad view
    }

    /** Runs on the main thread, inline if already there. */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) { r.run(); } else { mainHandler.post(r); }
    }
    private static Typeface cachedFont;

    // ---- load (create + cache, invisible) ----------------------------------

    public static void load(final Activity activity, final String slotId, String unitIdArg) {
        mainHandler.post(() -> {
            String unitIdValue = unitIdArg;
            Slot s = slot(slotId);
            if (!"".isEmpty()) { unitIdValue = ""; }
            s.unitId = unitIdValue;
            final String unitId = unitIdValue;
            final int gen = ++s.loadGen;
            NativeAdRequest request;
            try {
                request = new NativeAdRequest.Builder(
                        unitId,
                        Collections.singletonList(NativeAd.NativeAdType.NATIVE))
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .setAdChoicesPlacement(AdChoicesPlacement.TOP_RIGHT)
                        .build();
            } catch (Throwable t) { Log.w(TAG, "request build failed: " + t); send(slotId, "failed"); return; }

            try {
                NativeAdLoader.load(request, new NativeAdLoaderCallback() {
                    @Override public void onNativeAdLoaded(final NativeAd loaded) {
                        mainHandler.post(() -> {
                            Slot cur = slots.get(slotId);
                            if (cur == null || cur.loadGen != gen || activity.isFinishing()) {
                                // superseded by a newer load, or the slot was released
                                try { loaded.destroy(); } catch (Throwable ignored) { }
                                return;
                            }
                            NativeAd old = cur.ad;
                            cur.ad = loaded;
                            if (old != null && old != cur.viewAd) {
                                try { old.destroy(); } catch (Throwable ignored) { }
                            }
                            loaded.setAdEventCallback(new NativeAdEventCallback() {
                                @Override public void onAdClicked() { send(slotId, "clicked"); }
                                @Override public void onAdPaid(AdValue adValue) {
                                    reportRevenue(activity, unitId, adValue);
                                }
                            });
                            Log.d(TAG, "loaded slot=" + slotId);
                            // Text first (headline + advertiser + CTA), then the loaded event.
                            send(slotId, "" + nz(loaded.getHeadline()) + "" + nz(loaded.getAdvertiser()) + "" + nz(loaded.getCallToAction()));
                            send(slotId, "loaded");
                        });
                    }
                    @Override public void onAdFailedToLoad(LoadAdError error) {
                        mainHandler.post(() -> {
                            Slot cur = slots.get(slotId);
                            if (cur == null || cur.loadGen != gen) { return; }
                            Log.d(TAG, "failed slot=" + slotId + " code=" + error.getCode());
                            send(slotId, "failed");
                        });
                    }
                });
            } catch (Throwable t) { Log.w(TAG, "load failed: " + t); send(slotId, "failed"); }
        });
    }

    // ---- show (place composed card) ----------------------------------------

    public static void show(final Activity activity, final ViewGroup parent, final String json) {
        onMain(() -> {
            try {
                JSONObject s = new JSONObject(json);
                String slotId = s.getString("slot");
                Slot sl = slots.get(slotId);
                if (sl == null || sl.ad == null) { return; }   // not cached — show() is a no-op

                // Use the container's parent for sizing while the container has no width yet.
                View par = parent;
                if (parent.getWidth() <= 0 && parent.getParent() instanceof View) { par = (View) parent.getParent(); }
                int pw = par.getWidth(), ph = par.getHeight();

                // Parent pixels per authoring unit.
                float kx = (float) pw / Math.max(1, s.getInt(""));
                float ky = (float) ph / Math.max(1, s.getInt(""));
                JSONArray panel = s.getJSONArray("panel");
                float pvx = (float) panel.getDouble(0) * kx, pvy = (float) panel.getDouble(1) * ky;
                float pvw = (float)(panel.getDouble(2) - panel.getDouble(0)) * kx;
                float pvh = (float)(panel.getDouble(3) - panel.getDouble(1)) * ky;

                NativeAdView v = sl.view;
                boolean fresh = (v == null) || (sl.viewAd != sl.ad);   // first time, or a new ad since

                if (v == null) {
                    v = new NativeAdView(activity);       // the SDK's native ad view — fires impressions
                    v.setClickable(false); v.setClipChildren(false); sl.view = v;
                    HitFrame host = new HitFrame(activity, v);
                    host.setClipChildren(false);
                    host.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    sl.host = host;
                }
                HitFrame host = sl.host;
                if (host.getParent() != parent) {
                    if (host.getParent() instanceof ViewGroup) { ((ViewGroup) host.getParent()).removeView(host); }
                    // Added last, so it draws above the parent's existing children.
                    parent.addView(host, new FrameLayout.LayoutParams(Math.round(pvw), Math.round(pvh)));
                }
                FrameLayout.LayoutParams hlp = (FrameLayout.LayoutParams) host.getLayoutParams();
                hlp.width = Math.round(pvw); hlp.height = Math.round(pvh);
                hlp.leftMargin = Math.round(pvx); hlp.topMargin = Math.round(pvy); hlp.gravity = Gravity.TOP | Gravity.START;
                host.setLayoutParams(hlp);
                host.setAlpha((float) s.optDouble("alpha", 1.0));
                host.setVisibility(View.VISIBLE);

                // Content is composed and re-composed every Show. Only the view
                // construction + the one registerNativeAd are gated on the ad.
                if (fresh) { Log.d(TAG, "show slot=" + slotId); build(activity, v, sl.ad); }

                JSONArray items = s.getJSONArray("items");
                // Shrink the ad view to the bounding box of its visible items.
                float[] box = adBox(items, pvx, pvy, pvw, pvh, kx, ky);
                FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) v.getLayoutParams();
                vlp.leftMargin = Math.round(box[0]); vlp.topMargin = Math.round(box[1]);
                vlp.width = Math.max(1, Math.round(box[2] - box[0]));
                vlp.height = Math.max(1, Math.round(box[3] - box[1]));
                vlp.gravity = Gravity.TOP | Gravity.START; v.setLayoutParams(vlp);
                layoutItems(activity, v, sl.ad, items,
                        pvx + vlp.leftMargin, pvy + vlp.topMargin, kx, ky);

                if (fresh) {
                    // The ad shown before is no longer the slot's newest (load kept it for the view).
                    if (sl.viewAd != null && sl.viewAd != sl.ad) {
                        try { sl.viewAd.destroy(); } catch (Throwable ignored) { }
                    }
                    sl.viewAd = sl.ad;
                    final NativeAdView vv = v; final NativeAd ad = sl.ad;
                    v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        int lw = -1, lh = -1;
                        @Override public boolean onPreDraw() {
                            if (sl.viewAd != ad) { vv.getViewTreeObserver().removeOnPreDrawListener(this); return true; }
                            int w = vv.getWidth(), h = vv.getHeight();
                            boolean stable = (w == lw && h == lh); lw = w; lh = h;
                            // Wait until the view has both a real size and a
                            // stable one before registering.
                            float minPx = 32f * vv.getResources().getDisplayMetrics().density;
                            if (!stable || w < minPx || h < minPx) { vv.postInvalidateOnAnimation(); return true; }
                            vv.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Pass the media view only while it is shown.
                            View img = vv.findViewWithTag("image");
                            vv.registerNativeAd(ad, (img instanceof MediaView && img.getVisibility() == View.VISIBLE)
                                    ? (MediaView) img : null);
                            return true;
                        }
                    });
                }
            } catch (Throwable t) { Log.w(TAG, "show failed: " + t); }
        });
    }

    // ---- composition -------------------------------------------------------

    /** Creates the item views for an ad; z-order follows the order they are
     *  added. Geometry is applied separately in layoutItems(). */
    private static void build(Context ctx, NativeAdView root, NativeAd ad) {
        root.removeAllViews();

        // icon — drawable from the SDK
        ImageView iv = new ImageView(ctx); iv.setTag("icon");
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (ad.getIcon() != null) { iv.setImageDrawable(ad.getIcon().getDrawable()); }
        root.addView(iv, new FrameLayout.LayoutParams(0, 0));
        root.setIconView(iv);

        // graphic — SDK media view (video/image)
        MediaView mv = new MediaView(ctx);
        mv.setTag("image"); mv.setImageScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(mv, new FrameLayout.LayoutParams(0, 0));

        // our own text views — real TextViews, so the font is ours
        UnityText headline = new UnityText(ctx, ad.getHeadline());
        headline.setTag("headline");
        root.addView(headline, new FrameLayout.LayoutParams(0, 0)); root.setHeadlineView(headline);

        UnityText advertiser = new UnityText(ctx, ad.getAdvertiser());
        advertiser.setTag("advertiser");
        root.addView(advertiser, new FrameLayout.LayoutParams(0, 0)); root.setAdvertiserView(advertiser);

        UnityText cta = new UnityText(ctx, ad.getCallToAction());
        cta.setTag("");
        root.addView(cta, new FrameLayout.LayoutParams(0, 0)); root.setCallToActionView(cta);

        AdChoicesView adc = new AdChoicesView(ctx); adc.setTag("adchoices");
        root.addView(adc, new FrameLayout.LayoutParams(0, 0)); root.setAdChoicesView(adc);
    }

    /** Lays out this card's emitted items. View z-order follows the order
     *  build() adds them in. */
    private static void layoutItems(Context ctx, NativeAdView root, NativeAd ad, JSONArray items,
                                    float pvx, float pvy, float kx, float ky) throws Exception {
        String[] allTags = { "icon", "image", "headline", "advertiser", "", "adchoices" };
        for (String tag : allTags) {
            View c = root.findViewWithTag(tag);
            if (c != null) { c.setVisibility(View.GONE); }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String tag = it.getString("");
            View c = root.findViewWithTag(tag);
            if (c == null) { continue; }
            JSONArray r = it.getJSONArray("");
            float x = (float) r.getDouble(0) * kx - pvx;
            float y = (float) r.getDouble(1) * ky - pvy;
            float w = (float)(r.getDouble(2) - r.getDouble(0)) * kx;
            float h = (float)(r.getDouble(3) - r.getDouble(1)) * ky;

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) c.getLayoutParams();
            lp.leftMargin = Math.round(x); lp.topMargin = Math.round(y);
            lp.width = Math.max(1, Math.round(w)); lp.height = Math.max(1, Math.round(h));
            lp.gravity = Gravity.TOP | Gravity.START; c.setLayoutParams(lp);

            float alpha = (float) it.optDouble("", 1.0); c.setAlpha(alpha);
            c.setVisibility(alpha < 0.01f ? View.GONE : View.VISIBLE);

            if (c instanceof UnityText) { ((UnityText) c).applyStyle(it, ky, font(ctx)); }
        }

        // Text items without content keep their space but stay invisible;
        // media and icon the ad does not have are removed.
        hideIfEmpty(root, "headline", ad.getHeadline());
        hideIfEmpty(root, "advertiser", ad.getAdvertiser());
        hideIfEmpty(root, "", ad.getCallToAction());
        View media = root.findViewWithTag("image");
        if (media != null && ad.getMediaContent() == null) { media.setVisibility(View.GONE); }
        View ic = root.findViewWithTag("icon");
        if (ic != null && (ad.getIcon() == null || ad.getIcon().getDrawable() == null)) {
            ic.setVisibility(View.GONE);
        }
    }

    /** Bounding box (panel pixels) of the visible items. */
    private static float[] adBox(JSONArray items, float pvx, float pvy,
                                 float pvw, float pvh, float kx, float ky) throws Exception {
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (it.optDouble("", 1.0) < 0.01) { continue; }
            JSONArray r = it.getJSONArray("");
            float ix0 = (float) r.getDouble(0) * kx - pvx, iy0 = (float) r.getDouble(1) * ky - pvy;
            float ix1 = (float) r.getDouble(2) * kx - pvx, iy1 = (float) r.getDouble(3) * ky - pvy;
            x0 = Math.min(x0, ix0); y0 = Math.min(y0, iy0);
            x1 = Math.max(x1, ix1); y1 = Math.max(y1, iy1);
        }
        if (x1 < x0) { return new float[]{ 0f, 0f, pvw, pvh }; }   // no visible items — use the whole panel
        return new float[]{ x0, y0, Math.max(x1, x0 + 1f), Math.max(y1, y0 + 1f) };
    }

    private static void hideIfEmpty(View root, String tag, String value) {
        View c = root.findViewWithTag(tag);
        if (c != null && (value == null || value.isEmpty())) { c.setVisibility(View.INVISIBLE); }
    }

    private static Typeface font(Context ctx) {
        Typeface t = cachedFont;
        if (t == null) {
            try { t = ResourcesCompat.getFont(ctx, R.font.native_card_font); } catch (Throwable ignored) { }
            if (t == null) { t = Typeface.DEFAULT_BOLD; }
            cachedFont = t;
        }
        return t;
    }

    private static int parseUnityColor(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        long v = Long.parseLong(h, 16);
        if (h.length() == 8) { return (int) ((v >> 8) | ((v & 0xFFL) << 24)); }   // RRGGBBAA -> AARRGGBB
        return (int) (v | 0xFF000000L);
    }

    private static Slot slot(String slotId) {
        Slot s = slots.get(slotId);
        if (s == null) {
            s = new Slot();
            slots.put(slotId, s);
        }
        return s;
    }

    // ---- hide / release ----------------------------------------------------

    /** Views are kept for reuse; hiding only makes the host GONE. */
    public static void hide(String slotId) {
        mainHandler.post(() -> {
            Slot sl = slots.get(slotId);
            if (sl == null || sl.host == null) { return; }
            sl.host.setVisibility(View.GONE);
        });
    }

    public static void release(String slotId) {
        mainHandler.post(() -> {
            Slot s = slots.remove(slotId);
            if (s == null) { return; }
            if (s.host != null && s.host.getParent() instanceof ViewGroup) {
                ((ViewGroup) s.host.getParent()).removeView(s.host);
            }
            if (s.ad != null) {
                try { s.ad.destroy(); } catch (Throwable ignored) { }
            }
            if (s.viewAd != null && s.viewAd != s.ad) {
                try { s.viewAd.destroy(); } catch (Throwable ignored) { }
            }
        });
    }

    /** Lets touches fall through unless a gesture starts on a visible tagged
     *  asset of the ad view; touches on assets go to the NativeAdView. */
    static final class HitFrame extends FrameLayout {
        private final NativeAdView ad;
        private final Rect hit = new Rect();
        private boolean passing;
        HitFrame(Context ctx, NativeAdView ad) { super(ctx); this.ad = ad; }

        @Override public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                passing = !onAsset(ev.getX(), ev.getY());
            }
            return passing ? false : super.dispatchTouchEvent(ev);
        }

        private boolean onAsset(float tx, float ty) {
            for (int i = 0; i < ad.getChildCount(); i++) {
                View c = ad.getChildAt(i);
                if (c.getVisibility() != View.VISIBLE || c.getTag() == null) { continue; }
                c.getHitRect(hit); hit.offset(ad.getLeft(), ad.getTop());
                if (hit.contains((int) tx, (int) ty)) { return true; }
            }
            return false;
        }
    }

    /**
     * A TextView styled after Unity UI text:
     *
     *   • "Best Fit" — searches downward from the maximum size for the first
     *     size whose layout fits the box, and sets it as a fixed size.
     *
     *   • Outline — the text layout is drawn at four diagonal offsets in the
     *     outline colour before the normal fill is drawn on top.
     */
    static final class UnityText extends TextView {
        // Unity's line height as a multiple of the font size.
        private static final float UNITY_LINE_RATIO = 1.1875f;
        private boolean outline;
        private float olDx, olDy;     // effect distance, pixels
        private int olColor;

        UnityText(Context ctx, String text) {
            super(ctx);
            setText(text);
            setIncludeFontPadding(false);
            setPadding(0, 0, 0, 0);
            setBackground(null);
            setClickable(false);
        }

        /** Applies one item's text style. kySize is parent pixels per authoring unit. */
        void applyStyle(JSONObject it, float kySize, Typeface font) throws Exception {
            setTypeface(font);
            setTextColor(parseUnityColor(it.getString("color")));
            setGravity(gravityOf(it.optInt("align", 4)));
            setHorizontallyScrolling(it.optInt("wrap", 1) == 0);

            float unit = (float) it.getDouble("") * kySize;
            float lineMul = (float) it.optDouble("line", 1.0);
            int boxW = ((FrameLayout.LayoutParams) getLayoutParams()).width;
            int boxH = ((FrameLayout.LayoutParams) getLayoutParams()).height;

            int authored = it.getInt("size");
            if (it.has("")) {
                authored = it.getInt("");
            } else if (it.optInt("best", 0) == 1) {
                authored = bestFit(it.getInt("min"), it.getInt("max"), unit, lineMul, boxW, boxH);
            }

            float px = authored * unit;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            int h = Math.max(1, Math.round(px * UNITY_LINE_RATIO * lineMul));
            Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
            setLineSpacing(h - (fm.descent - fm.ascent), 1f);
            // Cap the line count to what fits in the box height.
            setMaxLines(Math.max(1, boxH / h));

            JSONArray o = it.optJSONArray("");
            outline = (o != null);
            if (outline) {
                olDx = (float) o.getDouble(0) * kySize;
                olDy = (float) o.getDouble(1) * kySize;
                int argb = parseUnityColor(o.getString(2));
                if (o.optInt(3, 1) == 1) {           // scale the outline alpha by the fill's alpha
                    int fillA = Color.alpha(getCurrentTextColor());
                    int olA   = Math.round(Color.alpha(argb) * fillA / 255f);
                    argb = Color.argb(olA, Color.red(argb), Color.green(argb), Color.blue(argb));
                }
                olColor = argb;
            }
            invalidate();
        }

        /** Downward from max, first fit wins; min when nothing larger fits. */
        private int bestFit(int min, int max, float unit, float lineMul, int boxW, int boxH) {
            CharSequence text = getText();
            if (text == null || text.length() == 0 || boxW <= 0 || boxH <= 0) { return max; }
            TextPaint tp = new TextPaint(getPaint());
            for (int size = max; size > min; size--) {
                float px = size * unit;
                tp.setTextSize(px);
                StaticLayout lay = StaticLayout.Builder.obtain(text, 0, text.length(), tp, boxW)
                        .setIncludePad(false).build();
                float line = px * UNITY_LINE_RATIO * lineMul;
                boolean fits = true;
                for (int i = 0; i < lay.getLineCount(); i++) {
                    if (lay.getLineWidth(i) > boxW + 0.5f) { fits = false; }
                }
                if (fits && lay.getLineCount() * line <= boxH + 0.5f) { return size; }
            }
            return min;
        }

        @Override protected void onDraw(Canvas canvas) {
            if (outline && getLayout() != null) {
                Layout l = getLayout();
                // Draw the layout in the outline colour at four diagonal offsets,
                // then restore the fill colour for the normal draw.
                TextPaint p = getPaint();
                int fill = p.getColor();
                int[][] offs = { {  Math.round(olDx),  Math.round(olDy) },
                                 {  Math.round(olDx), -Math.round(olDy) },
                                 { -Math.round(olDx),  Math.round(olDy) },
                                 { -Math.round(olDx), -Math.round(olDy) } };
                float ox = getCompoundPaddingLeft();
                float oy = getExtendedPaddingTop() + verticalOffset(l);
                p.setColor(olColor);
                for (int[] o : offs) {
                    canvas.save();
                    canvas.clipRect(getScrollX(), getScrollY(),
                            getScrollX() + getWidth(), getScrollY() + getHeight());
                    canvas.translate(o[0] + ox, o[1] + oy);
                    l.draw(canvas);
                    canvas.restore();
                }
                p.setColor(fill);
            }
            super.onDraw(canvas);
        }

        /** Where super.onDraw() puts the layout — the effect must share it. */
        private int verticalOffset(Layout l) {
            int avail = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int h = l.getHeight();
            int g = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if (h >= avail || g == Gravity.TOP) { return 0; }
            return (g == Gravity.BOTTOM) ? (avail - h) : ((avail - h) / 2);
        }

        private static int gravityOf(int a) {
            int v = (a / 3 == 0) ? Gravity.TOP : (a / 3 == 1) ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
            int h = a % 3 == 0 ? Gravity.START : (a % 3 == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.END);
            return v | h;
        }
    }

    private static String nz(String s) {
        if (s == null) { return ""; }
        return s.replace('\u001e', ' ').replace('\u001f', ' ');   // strip the separator control characters
    }

    private static void send(String slotId, String evt) {
        try { UnityPlayer.UnitySendMessage("", "NativeCardEvent", slotId + "|" + evt); }
        catch (Throwable ignored) { }
    }

    private static void reportRevenue(final Activity activity, final String unitId, final AdValue adValue) {
        final double revenue = adValue.getValueMicros() / 1_000_000.0;
        if (revenue <= 0) { return; }
        final String currency = (adValue.getCurrencyCode() != null && !adValue.getCurrencyCode().isEmpty())
                ? adValue.getCurrencyCode() : "";
        try { Singular.adRevenue(new SingularAdData("", currency, revenue)); }
        catch (Throwable t) { Log.w(TAG, "Singular revenue error: " + t); }
        try { FirebaseRevenueReporter.reportAdImpression(activity.getApplicationContext(),
                "", "", "NATIVE", unitId, currency, revenue); }
        catch (Throwable t) { Log.w(TAG, "Firebase revenue error: " + t); }
    }
}
