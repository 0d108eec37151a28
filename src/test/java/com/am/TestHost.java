package com.am;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.am.ammob.AMMob;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.interstitial.AMIBanner;
import com.am.ammob.helper.General;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: permissions, the main looper, and the process-wide statics that
 * Robolectric keeps from one test to the next.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Application grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the permissions AMMob declares, which its create() checks.
        shadowOf(app).grantPermissions(AMMob.permissions);
        return app;
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Unlike a plain wait, this idles once more after the loop and fails through an assertion
        // rather than an exception.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Forgets what AMMob and General keep for the process, as a new process would. */
    public static void resetAdSdk() throws Exception {
        // Names must match the private statics of AMMob and General. A rename fails here with
        // NoSuchFieldException.
        setStatic(AMMob.class, "instance", null);
        setStatic(AMMob.class, "amIBanner", null);
        ((Map<?, ?>) getStatic(AMMob.class, "bannersList")).clear();
        ((Map<?, ?>) getStatic(AMMob.class, "amBannerBroadcasts")).clear();
        // 0 is View.VISIBLE.
        setStatic(AMMob.class, "visibleLayer", new Layer(0));
        setStatic(General.class, "appId", null);
        setStatic(General.class, "testMode", 0);
    }

    /** Finishes the interstitial's page load, as the renderer would. */
    public static void finishInterstitialLoad() throws Exception {
        WebView webView = (WebView) getField(AMMob.getAMIBanner(), "webView");
        // Calls the client's onPageFinished directly, since Robolectric's WebView loads no page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    public static Object getField(Object target, String name) throws Exception {
        // Declared fields of the exact class only; a field inherited from a superclass is not
        // found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
