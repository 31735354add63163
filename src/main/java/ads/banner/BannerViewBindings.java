/*
 * Gives access to the banner containers and divider views of one Activity's layout. Each accessor
 * calls findViewById on every use with no caching, so it returns null while the view is absent
 * from the current content view, such as before setContentView.
 */
package ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.R;

public final class BannerViewBindings {
    private final Activity activity;

    public BannerViewBindings(Activity activity) {
        this.activity = activity;
    }

    /**
     * findViewById's generic result is cast to ViewGroup at this call, so a view of another type
     * under this id throws ClassCastException.
     */
    public ViewGroup bannerBillingContainer() {
        return activity.findViewById(R.id.banner_billing);
    }

    public ViewGroup bottomBannerContainer() {
        return activity.findViewById(R.id.bottom_banner_container);
    }

    public ViewGroup admobBannerView() {
        return activity.findViewById(R.id.admob_banner_view);
    }

    public ViewGroup applovinBannerView() {
        return activity.findViewById(R.id.applovin_banner_view);
    }

    public ViewGroup nativeBanner() {
        return activity.findViewById(R.id.banner_bottom_native);
    }

    public ViewGroup ironSourceBannerView() {
        return activity.findViewById(R.id.ironsource_banner_view);
    }

    public View dividerAdmob() {
        return activity.findViewById(R.id.divider_admob);
    }

    public View dividerNativeAdmob() {
        return activity.findViewById(R.id.divider_native_admob);
    }

    public View dividerApplovin() {
        return activity.findViewById(R.id.divider_applovin);
    }

    public View dividerIronSource() {
        return activity.findViewById(R.id.divider_ironsource);
    }
}
