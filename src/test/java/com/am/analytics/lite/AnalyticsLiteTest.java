/*
 * Checks that AnalyticsLite registration validates its inputs and that a session's usage time and
 * a first-launch install report are carried by an alarm intent to the AnalyticsLite service, which
 * posts them to a local StubServer. Each test resets the static activity list, grants permissions,
 * builds one activity and starts a fresh server that setUp and tearDown open and close. The tests
 * drive session timing by backdating the static timeOn field, read the next scheduled alarm's
 * intent, start the service with it, and then wait until the service stops itself or the
 * first-launch flag changes before reading the bodies the server accepted.
 */
package com.am.analytics.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.am.HostGeocoder;
import com.am.TestHost;
import com.am.ammob.helper.Storage;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;
import com.am.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AnalyticsLiteTest {

    /**
     * Both URLs point at the in-process StubServer, whose /usage and /install handlers record only
     * bodies that are JSON with a non-empty app_id.
     */
    private static final String USAGE_URL = "http://127.0.0.1:" + StubServer.PORT + "/usage";
    private static final String INSTALL_URL = "http://127.0.0.1:" + StubServer.PORT + "/install";

    private Application app;
    private Activity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ((List<?>) TestHost.getStatic(AnalyticsLite.class, "activityList")).clear();
        app = TestHost.grantPermissions();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextAlarmIntent() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Reads the Intent saved in the PendingIntent of the next scheduled alarm; if nothing is
        // scheduled, getNextScheduledAlarm gives null and this throws.
        return shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
    }

    private static void sessionStartedSecondsAgo(int seconds) throws Exception {
        // The multiply is done in long, so for 90 seconds timeOn lands 90000 ms in the past and
        // the session ends up measuring 90 seconds.
        TestHost.setStatic(AnalyticsLite.class, "timeOn", System.currentTimeMillis() - seconds * 1000L);
    }

    private ServiceController<AnalyticsLite> startService(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        return Robolectric.buildService(AnalyticsLite.class, intent).create().startCommand(0, 1);
    }

    private boolean firstLaunch() {
        // The default of true means a flag that was never written counts as a first launch, so
        // only an explicit false clears it.
        return Storage.getBoolean(app, AnalyticsLite.PREF_INSTALL, AnalyticsLite.KEY_FIRST_LAUNCH, true);
    }

    @Test
    public void registrationAcceptsDeclaredServiceGrantedPermissionsUrlsAndId() throws Exception {
        AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, "app-7");
        assertTrue(AnalyticsLite.registrationSuccessful);
        assertEquals(USAGE_URL, AnalyticsLite.usageUrl);
        assertEquals("app-7", AnalyticsLite.innerId);
    }

    @Test
    public void registrationRefusesBadUrlsMissingIdAndMissingPermission() {
        assertThrows(InvalidParamsException.class,
                () -> AnalyticsLite.registration(app, "not a url", INSTALL_URL, "app-7"));
        InvalidParamsException noId = assertThrows(InvalidParamsException.class,
                () -> AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, ""));
        assertTrue(noId.getMessage().contains("InnerID"));
        assertFalse(AnalyticsLite.registrationSuccessful);

        // Permission is denied only after the URL and id checks, so those earlier failures cannot
        // come from the missing permission.
        shadowOf(app).denyPermissions("android.permission.INTERNET");
        InvalidManifestException denied = assertThrows(InvalidManifestException.class,
                () -> AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, "app-7"));
        assertEquals("Permission android.permission.INTERNET is not available", denied.getMessage());
    }

    @Test
    public void usageTimeIsPostedWithDeviceGeoAndAppInfo() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        HostGeocoder.placeDevice(app, 48.85, 2.35, "FR", "France");
        AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, "app-7");

        AnalyticsLite.onStart(activity);
        sessionStartedSecondsAgo(90);
        AnalyticsLite.onStop(activity);
        Intent alarm = nextAlarmIntent();
        // Backdating by 90 seconds before onStop must yield exactly 90 in the alarm's USAGE_TIME
        // extra.
        assertEquals(90, alarm.getIntExtra(AnalyticsLite.USAGE_TIME, 0));
        ServiceController<AnalyticsLite> service = startService(alarm);
        // Stopping itself marks the end of the upload, so the server's received list is read only
        // after it.
        TestHost.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        JSONObject body = new JSONObject(server.received("/usage").get(0));
        assertEquals("app-7", body.getString("app_id"));
        assertEquals(90, body.getInt("time_on"));
        assertEquals("a1b2c3d4", body.getJSONObject("device_info").getString("uniq_id"));
        assertEquals("48.85", body.getJSONObject("geo_info").getString("latitude"));
        assertEquals("FR", body.getJSONObject("geo_info").getString("country_code"));
        assertEquals("AM Libraries", body.getJSONObject("app_info").getString("app_name"));
    }

    @Test
    public void usageIsStillSentWithoutALocation() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning off the network provider leaves no location, and the report must still go out
        // with empty geo fields.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Intent intent = new Intent(app, AnalyticsLite.class)
                .putExtra(AnalyticsLite.USAGE_TIME, 5)
                .putExtra(AnalyticsLite.USAGE_URL, USAGE_URL)
                .putExtra(AnalyticsLite.APP_ID, "app-7");

        ServiceController<AnalyticsLite> service = startService(intent);
        TestHost.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        JSONObject geo = new JSONObject(server.received("/usage").get(0)).getJSONObject("geo_info");
        assertEquals("", geo.getString("latitude"));
        assertEquals("", geo.getString("country_code"));
    }

    @Test
    public void firstLaunchPostsInstallAndA200ClearsTheFlag() throws Exception {
        AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, "app-7");

        AnalyticsLite.onStart(activity);
        startService(nextAlarmIntent());
        // The flag turns false only after the install post succeeds, so this wait also orders the
        // /install read below after the post.
        TestHost.idleUntil(() -> !firstLaunch());

        JSONObject body = new JSONObject(server.received("/install").get(0));
        assertEquals("app-7", body.getString("app_id"));
        assertEquals("3.3.0", body.getString("sdk"));
        AnalyticsLite.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        // With the flag cleared, a new onStart must schedule no install alarm at all.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void refusedInstallKeepsTheFirstLaunchFlag() throws Exception {
        Intent intent = new Intent(app, AnalyticsLite.class)
                .putExtra(AnalyticsLite.INSTALL_URL, INSTALL_URL)
                .putExtra(AnalyticsLite.APP_ID, "");

        ServiceController<AnalyticsLite> service = startService(intent);
        TestHost.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(firstLaunch());
        assertTrue(server.received("/install").isEmpty());
    }

    @Test
    public void screenOffEndsTheSessionWhileRegistered() throws Exception {
        AnalyticsLite.registration(app, USAGE_URL, INSTALL_URL, "app-7");
        AnalyticsLite.onStart(activity);
        sessionStartedSecondsAgo(30);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the screen-off broadcast before the alarm is read.
        shadowOf(app.getMainLooper()).idle();

        Intent alarm = nextAlarmIntent();
        assertEquals(30, alarm.getIntExtra(AnalyticsLite.USAGE_TIME, 0));
        assertEquals(USAGE_URL, alarm.getStringExtra(AnalyticsLite.USAGE_URL));
    }
}
