/*
 * Shows a confirmation dialog that cannot be cancelled, over an empty full-screen layout. OK wipes
 * the app's data directory, and Cancel only closes the activity. The OK path reads the ads-disable
 * flag before calling clearApplicationData and writes it back afterwards. It then sets both
 * first-launch keys to false, so the wipe does not count as a fresh install. clearApplicationData
 * finds the data directory through PackageManager and passes each top-level entry, apart from
 * three kept names, to the recursive deleteDir.
 */
package com.am.analytics.lite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.am.ammob.ANStorage;
import com.am.ammob.helper.Storage;
import com.am.analytics.lite.AnalyticsLite;

import java.io.File;

public class ManageDataActivity extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Delete app data?");
		dialogBuilder.setMessage("All this app data will be deleted permanently. This includes all files, settings, accounts, databases, etc");
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
                // Read before the wipe, because clearApplicationData deletes the preference files
                // that hold this value.
                boolean isAdsDisabled = Storage.getBoolean(ManageDataActivity.this, ANStorage.PREF_INSTALL,
                        ANStorage.KEY_DISABLE, false);

                clearApplicationData();

                if (isAdsDisabled) {
                    Storage.putBoolean(ManageDataActivity.this, ANStorage.PREF_INSTALL,
                            ANStorage.KEY_DISABLE, true);
                }

                // The AnalyticsLite key is the one InstallSender.checkFirstLaunch reads, so
                // setting it to false keeps the wipe from scheduling another install report.
                Storage.putBoolean(ManageDataActivity.this, AnalyticsLite.PREF_INSTALL,
                        AnalyticsLite.KEY_FIRST_LAUNCH, false);
                Storage.putBoolean(ManageDataActivity.this, ANStorage.PREF_INSTALL,
                        "first_launch", false);
				dialog.dismiss();
				ManageDataActivity.this.finish();
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ManageDataActivity.this.finish();
			}
		});

		// With cancelling turned off, back and outside taps do nothing, so the activity ends only
		// through one of the two buttons.
		dialogBuilder.setCancelable(false);
		
		dialogBuilder.show();
	}
	
	public void clearApplicationData()
	{
		String packageName = getPackageName();
        // The empty string marks a failed lookup: if the package info can't be read, dir stays
        // empty and the check below deletes nothing.
        String dir = "";
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    dir = applicationInfo.dataDir;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AMLOG-anlite", "ManageDataActivity.class", e);
        }

		if(dir != null && !dir.equals("")) {
			File appDir = new File(dir);
			if(appDir.exists()) {
				String[] children = appDir.list();
				for(String s : children) {
					// These three top-level entries are left in place and survive the wipe.
					if (!s.equals("lib") &&
                            !s.equals("app_o") &&
                            !s.equals("app_d")) {
						if(deleteDir(new File(appDir, s))) {
							Log.e("AMLOG-anlite", "File " + dir + "/" + s + " DELETED");
						}						
					}
				}
			}
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. It returns false at
	 * the first child that fails, leaving the rest of that subtree in place, and a null argument
	 * also gives false.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null) {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            for (String c : children) {
	                boolean success = deleteDir(new File(dir, c));
	                if (!success) {
	                    return false;
	                }
	            }
	        }
	        return dir.delete();
	    }
	    return false;
	}
}
