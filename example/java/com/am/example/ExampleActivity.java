/*
 * Embeds the ad SDK and Analytics-lite in one activity. onCreate registers analytics with the
 * usage and install URLs and the inner id, then creates an ad banner inside a Substrate's ad view
 * group at the Substrate's positions. Each later lifecycle callback forwards to the libraries: on
 * the way up they run after super, on the way down before it.
 */
package com.am.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.am.ammob.AMMob;
import com.am.ammobsubstrate.Substrate;
import com.am.analytics.lite.AnalyticsLite;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;

/**
 * An app's activity that embeds the ad SDK and Analytics-lite, the way an app developer does.
 */
public class ExampleActivity extends Activity {

    // the stand-in server of stubs/ on this machine
    static final String USAGE_URL = "http://127.0.0.1:18380/usage";
    static final String INSTALL_URL = "http://127.0.0.1:18380/install";
    // as in this app's assets/am_builds.txt
    static final String INNER_ID = "example-app-1001";

    /**
     * Package-visible so ExampleRun can reach the ad view group and read the banner's WebView from
     * it.
     */
    Substrate substrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        content.setText("Example app");
        setContentView(content);
        try {
            // A failed registration is only logged, so the activity still shows and the ad banner
            // is still created.
            AnalyticsLite.registration(this, USAGE_URL, INSTALL_URL, INNER_ID);
        } catch (InvalidParamsException | InvalidManifestException e) {
            Log.e("Example", "Analytics-lite registration failed", e);
        }
        substrate = new Substrate(this, null, null);
        // The Substrate supplies both the container and the horizontal and vertical positions,
        // turned into ints by getI().
        AMMob.create(this, substrate.getAdViewGroup(), substrate.getHPosition().getI(),
                substrate.getVPosition().getI());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLite.onStart(this);
        AMMob.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AMMob.resume(this);
    }

    @Override
    protected void onPause() {
        // The libraries pause before the superclass does, the reverse of onResume, where they
        // resume after it.
        AMMob.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Analytics stops first and the ad SDK second, the reverse of onStart.
        AnalyticsLite.onStop(this);
        AMMob.stop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AMMob.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // AMMob sees the back press first and may show its interstitial, as AMMobTest checks; the
        // default handling then runs.
        AMMob.onBackPressed(this);
        super.onBackPressed();
    }
}
