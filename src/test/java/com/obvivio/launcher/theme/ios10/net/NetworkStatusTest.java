/*
 * Checks that NetworkStatus turns the active network reported by the connectivity service into the
 * ConnectionListener connection constants and a connected flag. Each case installs a fake active
 * NetworkInfo through the Robolectric shadow of ConnectivityManager, then reads the result back
 * from the shared NetworkStatus singleton. The assertions only hold if each read sees the network
 * info set just before it.
 */
package com.obvivio.launcher.theme.ios10.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    /**
     * Builds an available NetworkInfo with the given detailed state, type and subtype. The coarse
     * State is CONNECTED only for DetailedState.CONNECTED and DISCONNECTED for every other state.
     * It then returns what the singleton reports.
     */
    private int stateOf(NetworkInfo.DetailedState detailed, int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, subType, true,
                detailed == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.DISCONNECTED));
        return NetworkStatus.getInstance().getNetWorkState();
    }

    @Test
    public void readsTheConnectionKindFromTheConnectivityManager() {
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        // Wi-Fi passes subtype 0 because only mobile networks use a subtype. isConnected is
        // checked while this connected Wi-Fi info is still the active one.
        assertEquals(ConnectionListener.CONN_WIFI, stateOf(on, ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(NetworkStatus.getInstance().isConnected());
        // For mobile networks the subtype picks the generation: EDGE expects 2G, UMTS expects 3G
        // and LTE expects 4G.
        assertEquals(ConnectionListener.CONN_2G,
                stateOf(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(ConnectionListener.CONN_3G,
                stateOf(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(ConnectionListener.CONN_4G,
                stateOf(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // A disconnected network maps to CONN_NONE even though its type is Wi-Fi, so the state
        // outranks the type.
        assertEquals(ConnectionListener.CONN_NONE,
                stateOf(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0));
        assertFalse(NetworkStatus.getInstance().isConnected());
    }
}
