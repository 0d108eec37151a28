/*
 * Checks the JSON that DeviceInfo and AppInfo build for requests. DeviceInfo is built on a worker
 * thread while the test idles the main looper, and its advertising, id-hash, user-agent and screen
 * fields are compared with values computed here. AppInfo is checked for name, package and traffic
 * fields, including a label given as plain text.
 */
package com.am.ammob.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.provider.Settings;

import com.am.TestHost;
import com.am.ammob.helper.HashHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void deviceInfoMapsDeviceAdvertisingAndScreenFields() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        final AtomicReference<DeviceInfo> info = new AtomicReference<>();
        // The constructor waits for the main looper, so it runs off it, as in the SDK.
        new Thread(() -> info.set(new DeviceInfo(app))).start();
        // Polls until the worker has stored the finished DeviceInfo; idleUntil keeps the main
        // looper running meanwhile so the constructor's wait can end.
        TestHost.idleUntil(() -> info.get() != null);

        JSONObject json = info.get().getJSONInfo();
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(advertisingId, json.getString("advertising_id"));
        // The advertising id's SHA-1 must match what HashHelper gives for the same id.
        assertEquals(HashHelper.SHA1(advertisingId), json.getString("advertising_id_sha1"));
        assertEquals("a1b2c3d4", json.getString("uniq_id"));
        // Fixed MD5 and SHA-1 digests of the Android id set above.
        assertEquals("22c14f311a60486b36f79f3bc962be66", json.getString("uniq_id_md5"));
        assertEquals("28f7fde4c0ae8badc391b5c71819ff59f8444724", json.getString("uniq_id_sha1"));
        assertFalse(json.getString("webview_ua").isEmpty());
        int width = json.getInt("screen_width");
        int height = json.getInt("screen_height");
        // The banner is as wide as the shorter screen side and keeps a 320:50 ratio; for example,
        // a short side of 480 gives 480*50/320 = 75.
        assertEquals(Math.min(width, height), json.getInt("banner_width"));
        assertEquals(Math.min(width, height) * 50 / 320, json.getInt("banner_height"));
    }

    @Test
    public void appInfoMapsNameAndPackage() throws Exception {
        Configuration appConfig = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        JSONObject json = new AppInfo(RuntimeEnvironment.getApplication()).getJSONInfo();
        assertEquals("AM Libraries", json.getString("app_name"));
        // Reading the app name must leave the resources' configuration as it was.
        assertEquals(appConfig, RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals("com.am.ammob", json.getString("package"));
        assertTrue(json.has("used_traff"));

        // A label given as plain text has no resource: the package manager's label is used.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With no label resource and a plain-text label, AppInfo has to use the label text.
        ai.labelRes = 0;
        ai.nonLocalizedLabel = "Zebra Notes";
        assertEquals("Zebra Notes", new AppInfo(app).getJSONInfo().getString("app_name"));
    }
}
