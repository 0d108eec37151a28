package com.am.amutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    /**
     * Method to get the active network
     * @param context - context
     * @return - info of the active network, or null when there is none
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Looked up on every call, so the answer follows the current network; callers must handle
        // null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
