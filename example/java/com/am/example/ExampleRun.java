/*
 * A Robolectric test that drives ExampleActivity end to end against a local StubServer and prints
 * what the libraries computed. It grants every permission the manifest requests, reports a
 * connected mobile network and a network-provider location, then walks the activity through
 * create, back press, stop and destroy. runDueAlarms plays the analytics alarms by starting the
 * service by hand, and waitFor pumps the main looper and sleeps in real time until background work
 * shows up, so a run takes seconds. The server is stopped in the finally block even when a step
 * throws.
 */
package com.am.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.am.ammob.AMMob;
import com.am.ammob.AMStorage;
import com.am.ammob.helper.Storage;
import com.am.analytics.lite.AnalyticsLite;
import com.am.analytics.lite.activities.ManageDataActivity;
import com.am.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Plays Android for ExampleActivity: the device's network, location and geocoder, the lifecycle,
 * the alarms that come due and the user's taps. Prints what the libraries computed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleRun.DeviceGeocoder.class)
public class ExampleRun {

    /** The device's geocoding service: Paris, for the device's last known location. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Answers every lookup with one French address and ignores the coordinates and maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("FR");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    /**
     * Set at the start of run() and read by runDueAlarms, so that helper works only after run has
     * begun.
     */
    private Application app;

    @Test
    public void run() throws Exception {
        // Created before the try so the finally block can always stop it.
        StubServer server = new StubServer();
        try {
            app = RuntimeEnvironment.getApplication();
            // Grants exactly what the manifest requests, so AMMob.create's permission check
            // passes.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected mobile network, so code that asks for the active network finds one.
            shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.CONNECTED));
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(48.8566);
            location.setLongitude(2.3522);
            // The geocoder shadow ignores these coordinates; they only make a last known location
            // exist for the network provider.
            shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

            // setup() runs create, start and resume, so registration, AMMob.create and both start
            // calls happen here.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            runDueAlarms(); // the install alarm
            // The install request runs off the main thread; the server's record is the only sign
            // that it finished.
            waitFor(() -> server.received("/install").size() > 0);

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Waits for the connectivity broadcast to lead to a stored IP before reading country
            // and IP.
            waitFor(() -> AMStorage.getIp(app).length() > 0);
            print("stored country: " + AMStorage.getCountry(app) + ", stored IP: " + AMStorage.getIp(app));

            AMMob.wakeUp(app);
            // The Substrate is child 0 of the ad view group and the banner WebView is child 0 of
            // the Substrate.
            WebView banner = (WebView) ((ViewGroup) activity.substrate.getAdViewGroup().getChildAt(0)).getChildAt(0);
            print("banner loaded: " + shadowOf(banner).getLastLoadedUrl());

            // The interstitial's WebView is private, so reflection reaches it; calling
            // onPageFinished by hand sets readyToShow, because Robolectric's WebView only records
            // the URL it was given.
            Field field = AMMob.getAMIBanner().getClass().getDeclaredField("webView");
            field.setAccessible(true);
            WebView interstitial = (WebView) field.get(AMMob.getAMIBanner());
            shadowOf(interstitial).getWebViewClient().onPageFinished(interstitial, shadowOf(interstitial).getLastLoadedUrl());
            Thread.sleep(2000); // the user stays a while
            // With the interstitial ready and one banner activity, back is expected to show it in
            // a dialog.
            activity.onBackPressed();
            print("interstitial shown on back: " + (ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            // Cancelling dismisses the dialog, whose listener detaches the WebView and loads the
            // next ad.
            ShadowDialog.getLatestDialog().cancel();

            // pause and stop reach AnalyticsLite.onStop, after which the usage alarm is run below.
            controller.pause().stop();
            runDueAlarms(); // the usage alarm
            waitFor(() -> server.received("/usage").size() > 0);
            // Each received list holds request bodies in arrival order; index 0 is the first.
            print("usage body received: " + server.received("/usage").get(0));
            print("install body received: " + server.received("/install").get(0));

            AMMob.sleep(app);
            // sleep hides the banner, so this is expected to print false; totalInterrupt then
            // removes banners, cancels alarms and turns later create calls off.
            print("banner visible after sleep: " + banner.isShown());
            AMMob.totalInterrupt(app);
            controller.destroy();

            Robolectric.buildActivity(ManageDataActivity.class).setup();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the OK tap before the stored flags are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The two first-launch reads default to true, so an absent key prints true.
            print("after ManageDataActivity OK: analytics first launch = "
                    + Storage.getBoolean(app, AnalyticsLite.PREF_INSTALL, AnalyticsLite.KEY_FIRST_LAUNCH, true)
                    + ", ad SDK first launch = " + Storage.getBoolean(app, "an_inst", "first_launch", true)
                    + ", ads disabled = " + Storage.getBoolean(app, "an_inst", "isDisable"));

            Activity next = Robolectric.buildActivity(Activity.class).setup().get();
            // Expected to print null, because totalInterrupt stored the disable flag.
            print("AMMob.create after totalInterrupt: " + AMMob.create(next, new FrameLayout(next), 0, 1));
        } finally {
            server.stop();
        }
    }

    /** Starts the AnalyticsLite service with the intent of each alarm that comes due. */
    private void runDueAlarms() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose intent targets the AnalyticsLite service run; others, such as the ad
        // SDK's EDService alarm, are skipped.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (!AnalyticsLite.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // Sleeps until the trigger time in real time; a trigger 1000 ms in the past gives
            // max(0, -1000) = 0, so no wait.
            Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()));
            // Cancelled before the service runs, so a later runDueAlarms won't run the same alarm
            // again.
            alarmManager.cancel(alarm.operation);
            // Starts with flags 0 and start id 1, then waits until the service calls stopSelf,
            // which marks its work done.
            ServiceController<AnalyticsLite> service = Robolectric.buildService(AnalyticsLite.class, intent)
                    .create().startCommand(0, 1);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most; each pass idles the main looper so posted callbacks run, then
        // sleeps 10 ms for background threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // Throws instead of returning, so a stalled step fails the whole run.
                throw new IllegalStateException("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(String line) {
        // The prefix sets the example's lines apart from the runner's other output.
        System.out.println("EXAMPLE | " + line);
    }
}
