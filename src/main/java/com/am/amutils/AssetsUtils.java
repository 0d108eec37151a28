/*
 * Reads files bundled in the app's assets: one method opens a stream, and the other reads the
 * whole file into a string.
 */
package com.am.amutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    public static final String TAG = "AMLOG-am-utils-au";

    /**
     * Lines are joined with no separators, since readLine drops line ends: a file with lines "a"
     * and "b" returns "ab". On a read failure the result is the empty string, as json is set only
     * after the whole file is read.
     */
    public static String getAllFileData(Context context, String name) {
        InputStream inputStream = null;
        BufferedReader br = null;
        String json = "";
        try {
            inputStream = getFileInputStream(context, name);
            br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            json = sb.toString();
        } catch (IOException e) {
            Logger.e(TAG, "", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.e(TAG, "", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
        return json;
    }

    /**
     * The name is a path relative to the assets root; the caller must close the returned stream.
     */
    public static InputStream getFileInputStream(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

}
