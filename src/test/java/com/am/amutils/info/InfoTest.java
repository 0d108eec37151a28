/*
 * Tests the info helpers for the app, the device and location. AppInfo and DeviceInfo fields are
 * checked, including null contexts. The advertising id is checked in its synchronous, callback and
 * prepared forms, with the synchronous call made on a worker thread. GeoInfo is checked against a
 * geocoder shadow fed by HostGeocoder, covering delivered locations, derived address fields, a
 * disabled provider and missing arguments.
 */
package com.am.amutils.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.am.HostGeocoder;
import com.am.TestHost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The HostGeocoder shadow replaces the platform geocoder, so country and address lookups return
 * what the test placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class InfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.grantPermissions();
    }

    @Test
    public void appInfoGivesNamePackageAndVersion() {
        // A copy of the configuration is taken so the test can confirm that getAppName leaves it
        // unchanged.
        Configuration appConfig = new Configuration(app.getResources().getConfiguration());
        assertEquals("AM Libraries", AppInfo.getAppName(app));
        assertEquals(appConfig, app.getResources().getConfiguration());
        assertEquals("com.am.ammob", AppInfo.getPackageName(app));
        assertEquals("3.3.0", AppInfo.getVersionName(app));
        assertEquals(3, AppInfo.getVersionCode(app));
        // A null context gives "" for the name and 0 for the version code instead of throwing.
        assertEquals("", AppInfo.getAppName(null));
        assertEquals(0, AppInfo.getVersionCode(null));
    }

    @Test
    public void deviceInfoGivesFieldsAndTheAdvertisingIdSyncAsyncAndPrepared() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", DeviceInfo.getAndroidId(app));
        // The offset has the form sign, two-digit hours, colon, two-digit minutes, for example
        // "+05:30".
        assertTrue(DeviceInfo.getDeviceTimeZoneOffset().matches("[+-]\\d\\d:\\d\\d"));
        assertFalse(DeviceInfo.getWebViewUA(app).isEmpty());
        // A null context gives -1 for the screen width.
        assertEquals(-1, DeviceInfo.getScreenWidth(null));

        final String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // Only off the main thread.
        assertEquals("", DeviceInfo.getAdvertisingId(app));
        final AtomicReference<Object> syncId = new AtomicReference<>();
        final AtomicReference<Object> syncLimit = new AtomicReference<>();
        // Both synchronous calls run on a worker thread; join waits at most ten seconds, and if it
        // times out the assertions see null.
        Thread worker = new Thread(() -> {
            syncId.set(DeviceInfo.getAdvertisingId(app));
            syncLimit.set(DeviceInfo.isLimitAdTrackingEnabled(app));
        });
        worker.start();
        worker.join(10000);
        assertEquals(id, syncId.get());
        assertEquals(Boolean.FALSE, syncLimit.get());

        final AtomicReference<Object> asyncId = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The callback form delivers the id asynchronously, and the latch waits for that delivery.
        DeviceInfo.getAdvertisingId(app, result -> {
            asyncId.set(result);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(id, asyncId.get());

        // The prepare calls start background fetches, and the prepared getters return null or a
        // stale value until they finish, so the test polls for both results.
        DeviceInfo.prepareAdvertisingId(app);
        DeviceInfo.prepareIsLimitTrackingEnabledFlag(app);
        TestHost.idleUntil(() -> id.equals(DeviceInfo.getPreparedAdvertisingId())
                && DeviceInfo.getPreparedIsLimitAdTrackEnabledFlag() != null);
        assertFalse(DeviceInfo.getPreparedIsLimitAdTrackEnabledFlag());
    }

    @Test
    public void geoInfoDeliversLastKnownLocationAndGeocoderFields() throws Exception {
        // placeDevice sets the device location and the geocoder address for those coordinates, and
        // the address lines are added to that returned object.
        Address address = HostGeocoder.placeDevice(app, 52.52, 13.40, "DE", "Germany");
        address.setAddressLine(0, "Unter den Linden");
        address.setAddressLine(1, "Berlin");

        final AtomicReference<Object> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        GeoInfo.updateLocationData(app, new GeoInfo.Callback() {
            @Override
            public void onLocationDataUpdated(Location data) {
                result.set(data);
                done.countDown();
            }

            @Override
            public void onErrorOccurred(Exception e) {
                result.set(e);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Location delivered = (Location) result.get();
        assertEquals(52.52, GeoInfo.getLatitude(delivered), 1e-9);
        assertEquals(13.40, GeoInfo.getLongitude(delivered), 1e-9);
        assertEquals("DE", GeoInfo.getCountryCode(app, delivered));
        assertEquals("Germany", GeoInfo.getCountryName(app, delivered));
        // Each address line is followed by a space, so the two lines give "Unter den Linden Berlin
        // " with a trailing space.
        assertEquals("Unter den Linden Berlin ", GeoInfo.getFullAddress(app, delivered));
        // A null location gives an empty country code.
        assertEquals("", GeoInfo.getCountryCode(app, null));
        // With no addresses left in the geocoder, the name and full address for the same location
        // become "".
        HostGeocoder.ADDRESSES.clear();
        assertEquals("", GeoInfo.getCountryName(app, delivered));
        assertEquals("", GeoInfo.getFullAddress(app, delivered));
    }

    @Test
    public void geoInfoReportsDisabledProviderAndRefusesMissingArguments() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Disabling GPS makes an update for that provider report an error through onErrorOccurred
        // rather than a location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final AtomicReference<Exception> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        GeoInfo.Callback callback = new GeoInfo.Callback() {
            @Override
            public void onLocationDataUpdated(Location data) {
                done.countDown();
            }

            @Override
            public void onErrorOccurred(Exception e) {
                error.set(e);
                done.countDown();
            }
        };
        GeoInfo.updateLocationData(app, callback, LocationManager.GPS_PROVIDER);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("GPS_PROVIDER is disabled", error.get().getMessage());

        // A null context or a null callback throws straight from the call instead of being
        // reported through the callback.
        assertThrows(Exception.class, () -> GeoInfo.updateLocationData(null, callback));
        assertThrows(Exception.class, () -> GeoInfo.updateLocationData(app, null));
    }
}
