/*
 * Checks that General reads its endpoint URLs and app id from the SDK configuration. It also
 * checks that test mode comes from the application meta-data and is cached after the first read.
 */
package com.am.ammob.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.am.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the SDK before the application is fetched, so each test reads its configuration
        // fresh.
        TestHost.resetAdSdk();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void endpointsComeFromTheSdkConfigAndTheAppIdFromAmBuilds() {
        assertEquals("http://127.0.0.1:18380/ad", General.getBannersUrl(app));
        assertEquals("http://127.0.0.1:18380/system", General.getSystemUrl(app));
        assertEquals("http://127.0.0.1:18380/req", General.getRequestUrl(app));
        assertEquals("http://127.0.0.1:18380/imp", General.getImpressionUrl(app));
        assertEquals("http://127.0.0.1:18380/click", General.getClickUrl(app));
        assertEquals("http://127.0.0.1:18380/cb", General.getJSUrl(app));
        assertEquals("http://127.0.0.1:18380/upd", General.getSdkUrl(app));
        assertEquals("example-app-1001", General.getAppId(app));
        // The local action is the application's own package name.
        assertEquals(app.getPackageName(), General.getLocalAction(app));
    }

    @Test
    public void testModeFollowsTheMetaDataAndIsReadOnce() throws Exception {
        assertFalse(General.getTestMode(app));

        // Setting the static testMode field back to 0 makes the next getTestMode call read the
        // meta-data again instead of returning the cached result.
        TestHost.setStatic(General.class, "testMode", 0);
        Bundle metaData = new Bundle();
        metaData.putBoolean(General.TEST_MODE, true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertTrue(General.getTestMode(app));

        metaData.putBoolean(General.TEST_MODE, false);
        // The meta-data now says false, but the cached true is still returned, which shows the
        // value is read only once.
        assertTrue(General.getTestMode(app));
    }
}
