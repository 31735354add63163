package ads.rewarded;

/** Receives the revenue of a shown rewarded ad (value in currency units, not micros). */
public interface RewardedPaidReporter {
    void onPaid(String network, String currency, double value, String unitId);
}
