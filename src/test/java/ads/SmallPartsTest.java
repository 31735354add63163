/*
 * Robolectric tests of three small pieces: a stored install id, name-to-type lookup for
 * notification types, and the ad unit lists the provider hands out. Each test calls the code
 * directly and checks its results.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import notification.NotificationType;
import selling.StableUid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    @Test
    public void stableUidIsKeptUntilItsPrefsAreCleared() {
        Application app = RuntimeEnvironment.getApplication();
        String uid = StableUid.get(app);
        // The id must parse as a version 4 UUID, and fromString throws on any other shape, which
        // also fails the test.
        assertEquals(4, UUID.fromString(uid).version());
        assertEquals(uid, StableUid.get(app));
        // Clearing the preferences file that holds the id makes the next get create a new one.
        // commit writes synchronously, so the next read sees the cleared file.
        app.getSharedPreferences("singular_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotEquals(uid, StableUid.get(app));
    }

    @Test
    public void notificationTypeFromItsExactName() {
        assertEquals(2, NotificationType.fromId("wc").getValue());
        // The lookup is case-sensitive, and a null name gets the same IllegalArgumentException
        // rather than a NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> NotificationType.fromId("WC"));
        assertThrows(IllegalArgumentException.class, () -> NotificationType.fromId(null));
    }

    @Test
    public void adUnitsAreTheDeltaSet() {
        AdIds ids = AdUnitsProvider.getIds();
        assertEquals(List.of("YOUR_AD_UNIT_ID_04", "YOUR_AD_UNIT_ID_05", "YOUR_AD_UNIT_ID_06"), ids.standardInterstitials);
        assertEquals(4, ids.levelPlayRewarded.size());
        assertTrue(ids.nativeExitAds.isEmpty() && ids.bannerExitAds.isEmpty() && ids.appOpenAds.isEmpty());
    }
}
