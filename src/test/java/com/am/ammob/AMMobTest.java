/*
 * Robolectric tests of AMMob's public calls on a plain activity whose content is a FrameLayout ad
 * view group. setUp clears AMMob's and General's statics through TestHost, since they survive from
 * test to test, and grants the SDK's permissions. The tests check the banner WebView, the started
 * and stopped services, the alarms and the interstitial's dialog, and they drive page loads and
 * the main looper by hand.
 */
package com.am.ammob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.am.TestHost;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.helper.General;
import com.am.ammob.helper.Storage;
import com.am.ammobsdk.services.BService;
import com.am.ammobsdk.services.EDService;
import com.am.ammobsdk.services.SService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMMobTest {

    /**
     * Expected result of AMMBanner.getAdUrl: the configured ad URL with the inner id appended as
     * app_id.
     */
    private static final String AD_URL = "http://127.0.0.1:18380/ad?app_id=example-app-1001";

    private Application app;
    private AlarmManager alarmManager;
    private Activity activity;
    private FrameLayout adViewGroup;

    @Before
    public void setUp() throws Exception {
        // Must run first, so no instance, banner, receiver or app id is left from an earlier test.
        TestHost.resetAdSdk();
        app = TestHost.grantPermissions();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adViewGroup = new FrameLayout(activity);
        activity.setContentView(adViewGroup);
    }

    private WebView bannerView(ViewGroup adViewGroup) {
        // AMMBanner adds a Substrate to the ad view group and the WebView to the Substrate, hence
        // two getChildAt(0) calls.
        return (WebView) ((ViewGroup) adViewGroup.getChildAt(0)).getChildAt(0);
    }

    /**
     * Lists the target class of each scheduled alarm's intent, so a test can check which alarms
     * exist.
     */
    private List<String> alarmClasses() {
        List<String> classes = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            classes.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return classes;
    }

    @Test
    public void createPlacesBannerAndStartsServicesAndAlarm() {
        // -1, -1 asks for left and top under AMMBanner's position mapping.
        AMMBanner banner = AMMob.create(activity, adViewGroup, -1, -1);

        assertNotNull(banner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView(adViewGroup).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // Height keeps a 320 by 50 ratio: a width of 640 must give 640 * 50 / 320 = 100.
        assertEquals(params.width * 50 / 320, params.height);
        // Started services come back in order, BService then SService; EDService gets only an
        // alarm.
        assertEquals(BService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of(EDService.class.getName()), alarmClasses());
        // create registers a receiver for intents whose action is the package name, the channel
        // for layer broadcasts.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName())));
    }

    @Test
    public void createRefusesMissingPermissionAndEmptyInnerIdBeforeStartingAnything() throws Exception {
        shadowOf(app).denyPermissions("android.permission.ACCESS_COARSE_LOCATION");
        // The permission is checked before anything starts, and the message names it.
        RuntimeException denied = assertThrows(RuntimeException.class,
                () -> AMMob.create(activity, adViewGroup, 0, 1));
        assertTrue(denied.getMessage().contains("android.permission.ACCESS_COARSE_LOCATION"));

        TestHost.grantPermissions();
        // An empty app id in General makes create fail with the innerID message; neither failure
        // may start a service or schedule an alarm.
        TestHost.setStatic(General.class, "appId", "");
        RuntimeException noId = assertThrows(RuntimeException.class,
                () -> AMMob.create(activity, adViewGroup, 0, 1));
        assertEquals("check am_builds.txt for innerID field", noId.getMessage());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarmClasses().isEmpty());
    }

    @Test
    public void wakeUpStartsSServiceWithItsAlarmAndLoadsEveryBanner() {
        AMMob.create(activity, adViewGroup, 0, 1);
        // Stored banner settings with lrr 60 are expected to put the SService alarm 60 * 1000 =
        // 60000 ms from now, within 1000 ms.
        AMStorage.putBanners(app, "{\"lrr\": 60}");
        long now = System.currentTimeMillis();

        AMMob.wakeUp(app);

        assertEquals(AD_URL, shadowOf(bannerView(adViewGroup)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bannerView(adViewGroup).getVisibility());
        // Index 1, because create scheduled the EDService alarm first.
        ScheduledAlarm sAlarm = shadowOf(alarmManager).getScheduledAlarms().get(1);
        assertEquals(SService.class.getName(), shadowOf(sAlarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(now + 60000, sAlarm.triggerAtTime, 1000);
    }

    @Test
    public void wakeUpWithoutStoredBannersWaitsTheDefault1200Seconds() {
        long now = System.currentTimeMillis();
        AMMob.wakeUp(app);
        // With no stored banner settings the delay falls back to 1200 s, that is 1200000 ms.
        assertEquals(now + 1200000, shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void sleepHidesBannersStopsServicesAndCancelsTheirAlarm() {
        AMMob.create(activity, adViewGroup, 0, 1);
        AMMob.wakeUp(app);

        AMMob.sleep(app);

        assertEquals(View.GONE, bannerView(adViewGroup).getVisibility());
        // Only SService's alarm is cancelled; the EDService alarm from create stays.
        assertEquals(List.of(EDService.class.getName()), alarmClasses());
        assertEquals(BService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void totalInterruptRemovesBannersCancelsAlarmsAndDisablesCreate() {
        // The ad view group gets a parent so that its removal can be checked.
        ViewGroup parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(adViewGroup);
        AMMob.create(activity, adViewGroup, 0, 1);
        AMMob.wakeUp(app);

        AMMob.totalInterrupt(app);

        assertNull(adViewGroup.getParent());
        assertEquals(View.GONE, bannerView(adViewGroup).getVisibility());
        assertTrue(alarmClasses().isEmpty());
        // The disable flag is stored, and create then returns null instead of a banner.
        assertTrue(Storage.getBoolean(app, ANStorage.PREF_INSTALL, ANStorage.KEY_DISABLE));
        assertNull(AMMob.create(activity, new FrameLayout(activity), 0, 1));
    }

    @Test
    public void lifecycleReachesInterstitialAndDestroyForgetsTheActivity() throws Exception {
        AMMob.create(activity, adViewGroup, 0, 1);
        WebView interstitialView = (WebView) TestHost.getField(AMMob.getAMIBanner(), "webView");

        AMMob.pause(activity);
        // pause and resume are expected to reach the interstitial's WebView.
        assertTrue(shadowOf(interstitialView).wasOnPauseCalled());
        AMMob.resume(activity);
        assertTrue(shadowOf(interstitialView).wasOnResumeCalled());

        AMMob.destroy(activity);

        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName())));
        assertEquals(View.GONE, bannerView(adViewGroup).getVisibility());
        // After destroy, wakeUp no longer loads the forgotten activity's banner, so no URL was
        // ever loaded.
        AMMob.wakeUp(app);
        assertNull(shadowOf(bannerView(adViewGroup)).getLastLoadedUrl());
    }

    @Test
    public void interstitialShowsOnlyOnceItsPageHasLoaded() throws Exception {
        AMMob.create(activity, adViewGroup, 0, 1);

        // Until the page finishes, neither back nor showInterstitial opens a dialog.
        AMMob.onBackPressed(activity);
        AMMob.showInterstitial();
        assertNull(ShadowDialog.getLatestDialog());

        TestHost.finishInterstitialLoad();
        AMMob.onBackPressed(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the same WebView that was loaded with the ad URL.
        assertEquals(AD_URL, shadowOf((WebView) TestHost.getField(AMMob.getAMIBanner(), "webView")).getLastLoadedUrl());

        dialog.cancel();
        // Idling lets the dismiss listener run: it detaches the WebView and starts the next load,
        // which clears readyToShow.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(AMMob.getAMIBanner().isReadyToShow());
        TestHost.finishInterstitialLoad();
        AMMob.showInterstitial();
        // Each show builds a new Dialog rather than reusing the old one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backPressShowsNothingWhileTwoBannerActivitiesRemain() throws Exception {
        AMMob.create(activity, adViewGroup, 0, 1);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AMMob.create(second, new FrameLayout(second), 0, 1);
        TestHost.finishInterstitialLoad();

        // With two banner activities, back shows nothing even though the interstitial is ready.
        AMMob.onBackPressed(second);

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void layerBroadcastIsAppliedAtTheNextStart() {
        AMMob.create(activity, adViewGroup, 0, 1);

        // The broadcast only updates the shared layer; the banner takes its visibility at the next
        // start, here reached through wakeUp.
        app.sendBroadcast(new Intent(app.getPackageName()).putExtra("com.am.ammob.layerData", new Layer(View.GONE)));
        shadowOf(activity.getMainLooper()).idle();
        AMMob.wakeUp(app);

        assertEquals(View.GONE, bannerView(adViewGroup).getVisibility());
    }
}
