/*
 * Robolectric tests that send connectivity broadcasts and check what the network-change handling
 * writes to the SDK's shared preferences, then check that a failing system request is retried and
 * then abandoned. Each test starts from an application with permissions granted by TestHost, plus
 * its connectivity manager and a fresh StubServer, which tearDown stops. connectWifi arranges the
 * shadow system services before a broadcast is sent, so the listener sees that state when it
 * handles the broadcast.
 */
package com.am.ammob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.am.TestHost;
import com.am.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangeListenerTest {

    private Application app;
    private ConnectivityManager connectivityManager;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = TestHost.grantPermissions();
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new stub server is created for every test and stopped in tearDown, so no test depends
        // on a server left over from an earlier one.
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets two things: the active network as a connected Wi-Fi link, and ipAddress as the Wi-Fi
     * manager's connection address, which the first test expects to see stored.
     */
    private void connectWifi(String ipAddress) throws Exception {
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ipAddress));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @Test
    public void wifiChangeStoresTypeAndIpThenCountryAndIpFromSystemAnswer() throws Exception {
        connectWifi("192.168.1.5");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until a country is stored, which happens only after the system answer is handled;
        // the type and IP taken from the broadcast are expected to be stored by then.
        TestHost.idleUntil(() -> AMStorage.getCountry(app).length() > 0);

        SharedPreferences preferences = app.getSharedPreferences(AMStorage.PREF_DATA, Context.MODE_MULTI_PROCESS);
        // The -5 fallback cannot match a real connection type, so a missing key fails the
        // assertion.
        assertEquals(ConnectivityManager.TYPE_WIFI, preferences.getInt(AMStorage.KEY_CONNECTION_TYPE, -5));
        assertEquals("192.168.1.5", preferences.getString(AMStorage.KEY_IP, ""));
        assertEquals("US", AMStorage.getCountry(app));
        // The Wi-Fi address stored first is later replaced by the address from the system answer,
        // so this waits for that change instead of asserting it at once.
        TestHost.idleUntil(() -> AMStorage.getIp(app).equals("127.0.0.1"));
    }

    @Test
    public void disconnectStoresTheDefaults() throws Exception {
        connectWifi("192.168.1.5");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the next broadcast is handled as a disconnect.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast on the main looper before the preferences are read.
        shadowOf(app.getMainLooper()).idle();

        SharedPreferences preferences = app.getSharedPreferences(AMStorage.PREF_DATA, Context.MODE_MULTI_PROCESS);
        assertEquals(NetworkStateChangeListener.DEFAULT_CONN_TYPE, preferences.getInt(AMStorage.KEY_CONNECTION_TYPE, -5));
        assertEquals(NetworkStateChangeListener.DEFAULT_IP, preferences.getString(AMStorage.KEY_IP, ""));
    }

    @Test
    public void failedSystemRequestIsRetriedThenGivenUp() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        final CountDownLatch finished = new CountDownLatch(1);
        // The subclass counts every call to request(), retries included, and releases the latch
        // once the retries are given up; the /missing path is never answered successfully.
        new SystemRequest(app, "http://127.0.0.1:" + StubServer.PORT + "/missing") {
            @Override
            public void request() {
                attempts.incrementAndGet();
                super.request();
            }

            @Override
            protected void onRetryAttemptsFinished() {
                super.onRetryAttemptsFinished();
                finished.countDown();
            }
        }.request();

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // Three calls in all reach request() before giving up, and with no successful answer no
        // country is stored.
        assertEquals(3, attempts.get());
        assertEquals("", AMStorage.getCountry(app));
    }
}
