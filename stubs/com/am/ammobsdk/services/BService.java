// Stand-in for the ammobsdk service of the same name, which AMMob starts, stops and sets alarms for
// by name: a plain Service that starts and stops.
package com.am.ammobsdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
