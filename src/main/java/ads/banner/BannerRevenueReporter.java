package ads.banner;

/** Revenue hook handed to the banner loaders; they keep it but report nothing through it yet. */
public final class BannerRevenueReporter {
}
