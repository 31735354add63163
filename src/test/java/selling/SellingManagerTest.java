/*
 * Runs SellingManager against a scripted billing store. Each test registers three in-app products
 * and three subscriptions, then initialises the manager with an ISelling that records every
 * callback as a string. run() clears the record, makes the call, drains the main looper so the
 * store's queued answers arrive, and returns what the game heard, in order. Analytics events are
 * counted from the GameAnalytics log tag, and ownership is read from the store's owned purchases.
 */
package selling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreForTests;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {
    private final SellingManager sm = SellingManager.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final ISelling game = new ISelling() {
        public void itemBuyed(String i) { heard.add("item " + i); }
        public void subscribeBuyed(String i) { heard.add("sub " + i); }
        public void premiumBuyed(String i) { heard.add("premium " + i); }
        public void noAdsBuyed(boolean b) { heard.add("noAds " + b); }
        public void subscribed(String i) { heard.add("subscribed " + i); }
        public void deactivateSub(String i) { heard.add("deactivated"); }
        public void setPrices(String d) { heard.add("prices " + d); }
        public void setSubPrices(String d) { heard.add("subPrices " + d); }
        public void setPremiumPrices(String d) { heard.add("premiumPrices " + d); }
    };

    @Before
    public void store() {
        StoreForTests.reset();
        StoreForTests.inapp("coins_small", "$0.99");
        StoreForTests.inapp("coins_medium", "$1.99");
        StoreForTests.inapp("noads", "$2.99");
        // The extra prices act as offers and plans: subscribeOffer accepts up to index 2 here, and
        // premium_sub's two prices come back as plan0 and plan1.
        StoreForTests.subs("milestones_sub", "€2.99", "€1.49", "€0.99");
        StoreForTests.subs("milestones_sub_plus", "€4.99");
        StoreForTests.subs("premium_sub", "€9.99", "€19.99");
        run(this::init);
    }

    /**
     * A new activity on each call, so re-running init acts like a restart against the same store.
     */
    private void init() { sm.initSelling(Robolectric.buildActivity(Activity.class).setup().get(), game); }

    private List<String> run(Runnable call) {
        heard.clear();
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(heard);
    }

    private static long sent(String event) {
        // Counts only exact "addDesignEvent <event>" messages, so a repeated report shows up as a
        // count above 1.
        return ShadowLog.getLogsForTag("GameAnalytics").stream().filter(l -> l.msg.equals("addDesignEvent " + event)).count();
    }

    private static List<String> owned() {
        return StoreForTests.owned().stream().map(p -> p.getProducts().get(0)).toList();
    }

    @Test
    public void initReportsPrices() {
        // Each in-app entry is price*position followed by "_"; noads sits at position 3 and no
        // product has position 2. With nothing owned, init also reports deactivated.
        assertEquals(List.of("subPrices €2.99$€4.99*0", "deactivated", "prices $0.99*0_$1.99*1_$2.99*3_"), run(this::init));
        // Premium plans are listed as plan<i>###price, followed by four -1 entries.
        assertEquals(List.of("premiumPrices plan0###€9.99_plan1###€19.99_-1_-1_-1_-1_"), run(sm::getPremiumDetails));
    }

    @Test
    public void unpaidStoreGrantsNothing() {
        // While the store is unpaid every flow is canceled, and none of the five buy calls reports
        // anything or leaves a purchase behind.
        assertEquals(List.of(), run(() -> sm.buyItem("0", true)));
        assertEquals(List.of(), run(sm::buyNoAds));
        assertEquals(List.of(), run(() -> sm.subscribe("0")));
        assertEquals(List.of(), run(() -> sm.subscribeOffer("1")));
        assertEquals(List.of(), run(() -> sm.subscribePremium("0")));
        assertEquals(List.of(), owned());
    }

    @Test
    public void paidConsumableIsConsumedAndReportedOnce() {
        StoreForTests.pay(true);
        assertEquals(List.of("item 1"), run(() -> sm.buyItem("1", true)));
        // The consumable was consumed, so the store no longer holds it.
        assertEquals(List.of(), owned());
        assertEquals(1, sent("InAppBuyed_AS"));
    }

    @Test
    public void noAdsIsFoundBoughtAcknowledgedAndRestored() {
        // Position and SKU can be read right after setup's init, before any purchase.
        assertEquals(3, sm.getNoAdsPosition());
        assertEquals("noads", sm.getNoAdsSku());
        StoreForTests.pay(true);
        assertEquals(List.of("item 3", "noAds true"), run(sm::buyNoAds));
        Purchase p = StoreForTests.owned().get(0);
        assertEquals(List.of("noads"), p.getProducts());
        assertTrue(p.isAcknowledged());
        // Re-init finds the kept noads purchase and reports noAds again, yet the NoAdsBuyed_AS
        // count below stays 1, so a restore sends no analytics event.
        assertTrue(run(this::init).contains("noAds true"));
        assertEquals(1, sent("NoAdsBuyed_AS"));
        // Any other non-consumable grants the item only.
        assertEquals(List.of("item 0"), run(() -> sm.buyItem("0", false)));
        // Both purchases in this test together sent one InAppBuyed_AS.
        assertEquals(1, sent("InAppBuyed_AS"));
    }

    @Test
    public void subscriptionsBuyTheirProductAndOfferAndAreRestored() {
        StoreForTests.pay(true);
        assertEquals(List.of("sub 1"), run(() -> sm.subscribe("1")));
        assertEquals(List.of("sub 2"), run(() -> sm.subscribeOffer("2")));
        assertEquals(List.of("premium 1"), run(() -> sm.subscribePremium("1")));
        // subscribe("1") bought milestones_sub_plus, offer 2 bought milestones_sub, and premium 1
        // bought premium_sub; all three are kept and acknowledged, not consumed.
        assertEquals(List.of("milestones_sub_plus", "milestones_sub", "premium_sub"), owned());
        assertTrue(StoreForTests.owned().stream().allMatch(Purchase::isAcknowledged));
        assertTrue(run(this::init).contains("subscribed 0"));
        assertEquals(3, sent("SubscribeBuyed_AS"));
    }

    @Test
    public void wrongIndexesAndOffersOutOfRangeBuyNothing() {
        StoreForTests.pay(true);
        // "4" is past the last in-app position of 3; "-1" and "x" are refused by every method.
        for (String i : new String[] {"4", "-1", "x"}) {
            assertEquals(List.of(), run(() -> sm.buyItem(i, true)));
            assertEquals(List.of(), run(() -> sm.subscribe(i)));
            assertEquals(List.of(), run(() -> sm.subscribePremium(i)));
        }
        // Offer 3 lies beyond milestones_sub's three prices, and premium 2 beyond premium_sub's
        // two plans.
        assertEquals(List.of(), run(() -> sm.subscribeOffer("3")));
        assertEquals(List.of(), run(() -> sm.subscribePremium("2")));
        assertEquals(List.of(), owned());
    }
}
