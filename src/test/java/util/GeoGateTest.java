/*
 * Checks GeoGate's ad gating, which is based on SIM and network country, VPN state and a stored
 * verdict. Robolectric shadows of TelephonyManager and ConnectivityManager set the inputs.
 * resolveBlocking computes and saves a verdict, and the Fast calls read it back. The private
 * static sVerdict is cleared by reflection around each test, and age() rewrites the saved time and
 * clears it again, so reads must come from the saved copy as in a new process.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GeoGateTest {
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lookupStaysOnThisMachine() {
        // The pom sends HTTPS through a closed local port, so the IP lookup fails at once.
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
    }

    @Before @After
    public void noVerdictInMemory() throws Exception {
        Field f = GeoGate.class.getDeclaredField("sVerdict");
        f.setAccessible(true);
        // Static field, so the instance argument to set is null.
        f.set(null, null);
    }

    private void countries(String sim, String net) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso(sim);
        shadowOf(tm).setNetworkCountryIso(net);
    }

    private void vpn(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // With on false the active network gets capabilities without VPN, which undoes an earlier
        // vpn(true).
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * The 10 s limit is not reached here, because the IP lookup fails at once.
     */
    private GeoGate.Verdict resolve() { return GeoGate.resolveBlocking(app, 10_000); }

    @Test
    public void blockedSimOrNetworkCountryStopsAds() {
        countries(" ru ", "");
        GeoGate.Verdict v = resolve();
        // " ru " is trimmed and upper-cased to RU, and a blocked SIM country alone is enough even
        // with no network country.
        assertFalse(v.allowAds);
        assertEquals("BLOCKED_COUNTRY", v.reason);
        assertEquals("RU", v.simIso);
        assertEquals("", v.ipIso); // the lookup failed, harmlessly
        assertFalse(GeoGate.allowAdsFast(app));

        // The network country "by" blocks even with an allowed SIM country.
        countries("de", "by");
        assertEquals("BLOCKED_COUNTRY", resolve().reason);
        countries("de", "at");
        assertEquals("OK", resolve().reason);
        // The OK verdict replaced the blocked one, so allowAdsFast now passes.
        assertTrue(GeoGate.allowAdsFast(app));
    }

    @Test
    public void vpnWithNoCountryFailsClosed() {
        countries("", "");
        vpn(true);
        // A VPN with no known country blocks.
        assertEquals("VPN_FAIL_CLOSED", resolve().reason);
        assertFalse(GeoGate.allowAdsFast(app));
        assertTrue(GeoGate.isVpnDetectedFast(app));

        countries("", "de"); // one known country is enough
        assertTrue(resolve().allowAds);
    }

    @Test
    public void storedVerdictLastsADayAndOnlyForTheSameVpnState() throws Exception {
        countries("de", "");
        resolve();
        // At 23 h the saved verdict still serves getVerdictFast.
        age(23 * HOUR); // as after a restart: only the stored copy
        GeoGate.Verdict v = GeoGate.getVerdictFast(app);
        assertEquals("DE", v.simIso);
        assertTrue(GeoGate.allowAdsFast(app));

        vpn(true);
        // The saved verdict was made without a VPN, so it is refused while one is on.
        assertNull(GeoGate.getVerdictFast(app));
        assertTrue(GeoGate.isVpnDetectedFast(app)); // the live check
        vpn(false);

        age(24 * HOUR);
        // At 24 h it has expired; with no verdict, allowAdsFast blocks.
        assertNull(GeoGate.getVerdictFast(app));
        assertFalse(GeoGate.allowAdsFast(app));
    }

    private void age(long ms) throws Exception {
        app.getSharedPreferences("geo_gate", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - ms).commit();
        noVerdictInMemory();
    }
}
