/*
 * Checks ManageDataActivity's confirmation dialog: OK must wipe app data, keep the lib folder and
 * the ads-disabled flag, mark first launch as done and finish, while Cancel must only finish.
 * setUp seeds preferences and files, and each test opens the dialog and clicks one button.
 */
package com.am.analytics.lite.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.am.ammob.helper.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ManageDataActivityTest {

    private Application app;
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataDir = new File(app.getApplicationInfo().dataDir);
        // Seeded true so the test can check that the wipe leaves this flag in place.
        Storage.putBoolean(app, "an_inst", "isDisable", true);
        Storage.putString(app, "an_dt", "cnt", "US");
        // mkdirs returns false when the folder already exists, so these asserts also catch data
        // left from a previous test.
        assertTrue(new File(dataDir, "lib").mkdirs());
        assertTrue(new File(dataDir, "lib/keep.so").createNewFile());
        assertTrue(new File(dataDir, "files/cache").mkdirs());
    }

    private ManageDataActivity clickDialogButton(int which) {
        ManageDataActivity activity = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
        // The activity must show its dialog during setup, or getLatestDialog has nothing to click.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Idling runs any work the click handler posts to the main looper before the asserts.
        shadowOf(app.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void okWipesAppDataButKeptFoldersAndAdsDisabledFlag() {
        ManageDataActivity activity = clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(dataDir, "files").exists());
        assertTrue(new File(dataDir, "lib/keep.so").exists());
        assertEquals("", Storage.getString(app, "an_dt", "cnt"));
        assertTrue(Storage.getBoolean(app, "an_inst", "isDisable"));
        // Read with a default of true, so a false here proves the wipe wrote these first-launch
        // flags as false, not just deleted them.
        assertFalse(Storage.getBoolean(app, "analytics_lite_inst", "analytics_lite_first_launch", true));
        assertFalse(Storage.getBoolean(app, "an_inst", "first_launch", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOnlyFinishes() {
        ManageDataActivity activity = clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(new File(dataDir, "files/cache").exists());
        assertEquals("US", Storage.getString(app, "an_dt", "cnt"));
        assertTrue(activity.isFinishing());
    }
}
