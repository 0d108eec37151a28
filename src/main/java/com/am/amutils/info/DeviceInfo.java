package com.am.amutils.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.am.amutils.Connectivity;
import com.am.amutils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This helper class is created for information about device.
 */
public class DeviceInfo {

    public static final String TAG = "AMLOG-am-utils-device-info";

    /**
     * Null until prepareIsLimitTrackingEnabledFlag finishes. Volatile so a value written by the
     * worker thread is seen by other threads.
     */
    private static volatile Boolean isLimitAdTrackingEnabled = null;

    /**
     * Null until prepareAdvertisingId finishes. This is separate from the local variable of the
     * same name inside getAdvertisingId.
     */
    private static volatile String advertisingId = null;

    /**
     * It is interface for interacting with Advertising info asynchronously
     */
    public interface Callback {
        void onResult(Object objectResult);
    }

    /**
     * Method to check is current thread equals to UI Thread
     * @return - true, if it is MAIN thread, otherwise - false
     */
    public static boolean isThreadIsMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Method to get user agent for web view, works properly only from UI Thread
     * @param context - context
     * @return - web view user agent. Note: you must call this method only from Main thread
     */
    public static String getWebViewUA(Context context) {
        String webViewUA = "";

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            if (DeviceInfo.isThreadIsMain()) {
                // A WebView may only be created on the main thread, so off-main calls return an
                // empty string instead.
                webViewUA = new WebView(context).getSettings().getUserAgentString();
                Logger.d(TAG, "WebView useragent = " + webViewUA);
            } else {
                Logger.e(TAG, "", new Exception("You must call this method only from Main thread"));
            }
        }

        return webViewUA;
    }

    /**
     * Method to get device locale
     * @return - locale
     */
    public static String getDefaultLocale() {
        // Turns the Java form into a hyphenated tag, e.g. "en_US" becomes "en-US".
        String defaultLocale = Locale.getDefault().toString().replace("_", "-");
        Logger.d(TAG, "Default locale = " + defaultLocale);
        return defaultLocale;
    }

    /**
     * Method to return country name in english
     * @return Country name in English
     */
    public static String getDefaultCountryName() {
        String defaultCountryName = Locale.getDefault().getDisplayCountry(Locale.US);
        Logger.d(TAG, "Default country name = " + defaultCountryName);
        return defaultCountryName;
    }

    /**
     * Method to get country code
     * ISO 3166 alpha-2 standard
     * @return country code
     */
    public static String getDefaultCountryCode() {
        String defaultCountryCode = Locale.getDefault().getCountry();
        Logger.d(TAG, "Default country code = " + defaultCountryCode);
        return defaultCountryCode;
    }

    /**
     * Method to get language code
     * @return - language
     */
    public static String getDefaultLanguage() {
        String defaultLanguageName = Locale.getDefault().getLanguage();
        Logger.d(TAG, "Default language = " + defaultLanguageName);
        return defaultLanguageName;
    }

    /**
     * Method to get device country code in ISO3
     * For ex. USA -> USA
     * @return - country code in ISO3
     */
    public static String getDefaultISO3CountryCode() {
        String defCountryCode = Locale.getDefault().getISO3Country();
        Logger.d(TAG, "Default ISO3 country code = " + defCountryCode);
        return defCountryCode;
    }

    /**
     * Method to get language in ISO3
     * For ex. English -> eng
     * @return - language in ISO3
     */
    public static String getDefaultISO3Language() {
        String iso3Language = Locale.getDefault().getISO3Language();
        Logger.d(TAG, "Default ISO3 language = " + iso3Language);
        return iso3Language;
    }

    /**
     * Method to get android release version
     * @return - Android release version
     */
    public static String getDeviceOsVersion() {
        String runningOsVersion = android.os.Build.VERSION.RELEASE;
        Logger.d(TAG, "Device os version = " + runningOsVersion);
        return runningOsVersion;
    }

    /**
     * Method to get android manufacture
     * @return - Android manufacturer name
     */
    public static String getDeviceManufacture() {
        String deviceManufacture = android.os.Build.MANUFACTURER;
        Logger.d(TAG, "Device manufacturer = " + deviceManufacture);
        return deviceManufacture;
    }

    /**
     * Method to get android model
     * @return - Android model
     */
    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        Logger.d(TAG, "Device model = " + model);
        return model;
    }

    /**
     * Method to get android product
     * @return - Android product
     */
    public static String getDeviceProduct() {
        String product = android.os.Build.PRODUCT;
        Logger.d(TAG, "Device product = " + product);
        return product;
    }

    /**
     * Method to get android api
     * @return - Android API version
     */
    public static int getDeviceApiVersion() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        Logger.d(TAG, "Device API version = " + currentApiVersion);
        return currentApiVersion;
    }

    /**
     * Method to get device serial number
     * @return - Device serial number
     */
    public static String getDeviceSerial() {
        String serial = "";
        try {
            // Read through reflection, so an absent or inaccessible field is logged and gives an
            // empty string instead of failing.
            Field field = android.os.Build.class.getDeclaredField("SERIAL");
            // SERIAL is static, so the argument passed to get is ignored.
            serial = (String) field.get(String.class);
        } catch (Exception e) {
            Logger.e(TAG, "Error occurred while getting device serial number", e);
        }
        Logger.d(TAG, "Device serial number = " + serial);
        return serial;
    }

    /**
     * Method to get device time zone id
     * @return - device time zone id
     */
    public static String getDeviceTimeZoneId() {
        String timeZoneId = "";
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            timeZoneId = tz.getID();
        }
        Logger.d(TAG, "Device timezone ID = " + timeZoneId);
        return timeZoneId;
    }

    /**
     * Method to get device time zone offset
     * @return - timezone offset
     */
    public static String getDeviceTimeZoneOffset() {
        final String Z_FORMAT = "Z";
        // Pattern "Z" prints the RFC 822 offset, e.g. "+0530" or "-0800", always five characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Z_FORMAT, Locale.getDefault());

        // Stays null only if there is no default time zone; that null is returned unchanged.
        String timeZoneOffset = null;
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            dateFormat.setTimeZone(tz);
            timeZoneOffset = dateFormat.format(new Date());
        }
        // Inserts ":" into the TZ offset, e.g. +0530 -> +05:30
        if (timeZoneOffset != null) {
            // Only the five-character form is rewritten. Example: "+0530" becomes "+05" + ":" +
            // "30" = "+05:30".
            if (!timeZoneOffset.contains(":") && timeZoneOffset.length() == 5) {
                timeZoneOffset = timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3, 5);
            } else {
                // Any other shape is returned as the four-letter text "null", not as a null
                // reference.
                timeZoneOffset = "null";
            }
        }
        return timeZoneOffset;
    }

    /**
     * Method to get standard user agent string
     * @return - system user agent
     */
    @SuppressWarnings("JavaDoc")
    public static String getSystemUserAgent() {
        // Null when the property is not set.
        String systemUA = System.getProperty("http.agent");
        Logger.d(TAG, "System UA = " + systemUA);
        return systemUA;
    }

    /**
     * Method to get android id
     * @param context - context
     * @return - android id
     */
    @SuppressWarnings("JavaDoc")
    public static String getAndroidId(Context context) {
        String androidId = "";
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.d(TAG, "android id = " + androidId);
        }
        return androidId;
    }

    /**
     * Method to get advertisingId synchronously
     * For calling that method you should make sure that task will run in non UI thread
     * @param context - context
     * @return  - advertising id
     */
    public static String getAdvertisingId(Context context) {
        // The empty string is returned on a null context, when called on the main thread, or when
        // the lookup fails.
        String advertisingId = "";
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else if (isThreadIsMain()) {
            Logger.e(TAG, "", new Exception("You must call this method only from NON Main thread"));
        } else {
            try {

                // Loaded by name so this class works without Play services on the classpath. When
                // it is absent, this throws and the empty result is kept.
                Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Class<?> adInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");

                Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
                Method getIdMethod = adInfoClass.getMethod("getId");

                // Static method, so the target is null. This call blocks until Play services
                // replies.
                Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);

                advertisingId = (String) getIdMethod.invoke(adInfo);

            } catch (Exception e) {
                Logger.e(TAG, "Error while getting advertising ID", e);
            }
            Logger.d(TAG, "Advertising id = " + advertisingId);
        }
        return advertisingId;
    }

    /**
     * Method to get advertisingId asynchronously
     * @param context - context
     * @param callback - result callback
     */
    public static void getAdvertisingId(Context context, final Callback callback) {
        // With a missing argument nothing runs and the callback is never invoked.
        if (context == null || callback == null) {
            Logger.w(TAG, "", new Exception("Incorrect params"));
        } else {
            final Context finalContext = context;
            // A new thread is started for each call. The callback runs on that worker thread, not
            // on the caller's thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(getAdvertisingId(finalContext));
                }
            });
            thread.start();
        }
    }

    /**
     * Method to get isLimitAdTrackingEnabled flag synchronously
     * @param context - context
     * @return - flag value
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        // Defaults to false on a null context, on the main thread, or on a lookup failure, so "not
        // limited" and "unknown" look the same.
        boolean limitTrackingEnabled = false;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else if (isThreadIsMain()) {
            Logger.e(TAG, "", new Exception("You must call this method only from NON Main thread"));
        } else {
            try {

                Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Class<?> adInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");

                Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
                Method isLimitTrackingMethod = adInfoClass.getMethod("isLimitAdTrackingEnabled");

                Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);

                // The reflective call returns a boxed Boolean; the cast unboxes it.
                limitTrackingEnabled = (boolean) isLimitTrackingMethod.invoke(adInfo);

            } catch (Exception e) {
                Logger.e(TAG, "Error while getting LIMIT TRACKING ENABLED flag", e);
            }
            Logger.d(TAG, "isLimitAdTrackingEnabled flag = " + limitTrackingEnabled);
        }
        return limitTrackingEnabled;
    }

    /**
     * Method to get isLimitAdTracking flag asynchronously
     * @param context - context
     * @param callback - callback
     */
    public static void isLimitAdTrackingEnabled(Context context, final Callback callback) {

        // With a missing argument nothing runs and the callback is never invoked.
        if (context == null || callback == null) {
            Logger.w(TAG, "", new Exception("Incorrect params"));
        } else {
            final Context finalContext = context;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The boolean is boxed to Boolean before it reaches onResult.
                    callback.onResult(isLimitAdTrackingEnabled(finalContext));
                }
            });
            thread.start();
        }
    }

    /**
     * Method to get app orientation
     * @param context - context
     * @return - app orientation
     */
    @SuppressWarnings("JavaDoc")
    public static int getOrientation(Context context) {
        // Zero is ORIENTATION_UNDEFINED, so a null context reads as an undefined orientation.
        int orientation = 0;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            orientation = context.getResources().getConfiguration().orientation;
        }
        return orientation;
    }

    /**
     * Method to get system time
     * @return - System time
     */
    @SuppressWarnings("JavaDoc")
    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Method to check if device has a touchscreen
     * @param context - context
     * @return - true, if supports; otherwise - false
     */
    @SuppressWarnings("JavaDoc")
    public static boolean isTouchSupport(Context context) {
        boolean touchSupport = false;

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            touchSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        }
        return touchSupport;
    }

    /**
     * Method to get Lac
     * @param context - context
     * @return - Lac
     */
    @SuppressWarnings("JavaDoc")
    public static int getLac(Context context) {
        // -1 means unknown: null context, no telephony service, a non-GSM phone, or no cell
        // location or no permission to read it.
        int lac = -1;

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cast below is only valid for GSM phones, so other phone types keep -1.
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                // Without location permission the cell location is refused and -1 stays.
                try {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                    if (gsmCellLocation != null) {
                        lac = gsmCellLocation.getLac();
                    }
                } catch (SecurityException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
        return lac;
    }

    /**
     * Method to get Cell ID
     * @param context - context
     * @return - Cell ID
     */
    @SuppressWarnings("JavaDoc")
    public static int getCellId(Context context) {
        // -1 means unknown, under the same conditions as getLac.
        int cellId = -1;

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                // Without location permission the cell location is refused and -1 stays.
                try {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                    if (gsmCellLocation != null) {
                        cellId = gsmCellLocation.getCid();
                    }
                } catch (SecurityException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
        return cellId;
    }

    /**
     * Method to get network operator name (carrier name)
     * @param context - context
     * @return - carrier name
     */
    @SuppressWarnings("JavaDoc")
    public static String getCarrierName(Context context) {
        // Empty on a null context or when there is no telephony service.
        String carrierName = "";

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                carrierName = telephonyManager.getNetworkOperatorName();
            }
        }
        return carrierName;
    }

    /**
     * Method to get network operator
     * @param context - context
     * @return - network operator
     */
    @SuppressWarnings("JavaDoc")
    public static String getNetworkOperator(Context context) {
        // The operator code is MCC followed by MNC, e.g. "310260" for MCC "310" and MNC "260".
        String networkOperator = "";

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                networkOperator = telephonyManager.getNetworkOperator();
            }
        }
        return networkOperator;
    }

    /**
     * Method to get MCC
     * @param context - context
     * @return - mcc
     */
    @SuppressWarnings("JavaDoc")
    public static String getMcc(Context context) {
        String mcc = "";

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            String networkOperator = getNetworkOperator(context);
            // At least five characters means a three-digit MCC plus a two- or three-digit MNC.
            // Shorter values fall back to the configuration.
            if (networkOperator.length() > 4) {
                mcc = networkOperator.substring(0, 3);
            }
            if (mcc.length() == 0) {
                // The configuration value is an int, so leading zeros are lost; 0 means it is
                // undefined.
                mcc = "" + context.getResources().getConfiguration().mcc;
            }
        }
        return mcc;
    }

    /**
     * Method to get MNC
     * @param context - context
     * @return - MNC
     */
    @SuppressWarnings("JavaDoc")
    public static String getMnc(Context context) {
        String mnc = "";

        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            String networkOperator = getNetworkOperator(context);
            // Everything after the first three digits, e.g. "310260" gives "260".
            if (networkOperator.length() > 4) {
                mnc = networkOperator.substring(3);
            }
            if (mnc.length() == 0) {
                // The int fallback drops leading zeros, e.g. an MNC of "01" becomes "1".
                mnc = "" + context.getResources().getConfiguration().mnc;
            }
        }
        return mnc;
    }

    /**
     * Method to get screen width
     * @param context - context
     * @return - width of default display (in pixels)
     */
    @SuppressWarnings("JavaDoc")
    public static int getScreenWidth(Context context) {
        // -1 for a null context. The pixel size follows the current orientation of the Resources.
        int width = -1;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * Method to get screen height
     * @param context - context
     * @return - height of default display (in pixels)
     */
    @SuppressWarnings("JavaDoc")
    public static int getScreenHeight(Context context) {
        int height = -1;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    /**
     * Method to get screen density
     * @param context - context
     * @return - screen density expressed as dots-per-inch
     */
    @SuppressWarnings("JavaDoc")
    public static int getDensityDpi(Context context) {
        int densityDpi = -1;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            densityDpi = displayMetrics.densityDpi;
        }
        return densityDpi;
    }

    /**
     * Method to get screen density
     * @param context - context
     * @return - logical density of the display
     */
    @SuppressWarnings("JavaDoc")
    public static float getDensity(Context context) {
        // -1 for a null context. A real density is always positive.
        float density = -1;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        return density;
    }

    /**
     * Method to check is device tablet
     * @param context - context
     * @return - true, if device is tablet, otherwise - false
     */
    @SuppressWarnings("JavaDoc")
    public static boolean isTablet(Context context) {
        boolean isTablet = false;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            // Masking keeps only the size bits. LARGE and XLARGE both count as a tablet.
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            isTablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }
        return isTablet;
    }

    /**
     * Method to get type of current connection
     * @param context - context
     * @return - type of current connection
     */
    @SuppressWarnings("JavaDoc")
    public static int getConnectionType(Context context) {
        // -1 for a null context or no active network. Otherwise it is a ConnectivityManager TYPE_
        // constant.
        int networkType = -1;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
            if (networkInfo == null) {
                Logger.w(TAG, "Connection not available!");
            } else {
                networkType = networkInfo.getType();
                Logger.d(TAG, "Connection type = " + networkType);
            }
        }
        return networkType;
    }

    /**
     * Method to precache advertisingId
     * @param context - context
     */
    @SuppressWarnings("JavaDoc")
    public static void prepareAdvertisingId(final Context context) {
        // The cache gets the empty string rather than null when the lookup fails or the context is
        // null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                advertisingId = getAdvertisingId(context);
                Logger.d(TAG, "AdvertisingId successfully received = " + advertisingId);
            }
        });
        thread.start();
    }

    /**
     * Method to precache isLimitAdTrackingFlag
     * @param context - context
     */
    public static void prepareIsLimitTrackingEnabledFlag(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stores false on failure. Null stays only until this thread finishes.
                isLimitAdTrackingEnabled = isLimitAdTrackingEnabled(context);
                Logger.d(TAG, "isLimitAdTrackingEnabled flag successfully received = " + isLimitAdTrackingEnabled);
            }
        });
        thread.start();
    }

    /**
     * Method to get isLimitAdTracking flag (cached)
     * Make sure that you will call it only after flag precached
     * @return - isLimitAdTracking flag
     * You can recreate this flag with prepareIsLimitTrackingEnabledFlag method
     */
    @SuppressWarnings("JavaDoc")
    public static Boolean getPreparedIsLimitAdTrackEnabledFlag() {
        // Returns null if the prepare call has not finished or was never made.
        return isLimitAdTrackingEnabled;
    }

    /**
     * Method to get advertisingId (cached)
     * Make sure that you will call it only after advertisingId precached
     * @return - precached advertisingId
     * You can recreate this id with prepareAdvertisingId method
     */
    @SuppressWarnings("JavaDoc")
    public static String getPreparedAdvertisingId() {
        // Returns null before prepareAdvertisingId completes and an empty string if it failed.
        return advertisingId;
    }

    /**
     * Method to get device CPU max freq. value
     * @return - int value of max freq (MHz)
     */
    @SuppressWarnings("JavaDoc")
    public static int getMaxCPUFreq() {
        int result = 0;
        // Each line is "<frequency in kHz> <time in state>". Only frequencies with nonzero
        // time count toward the maximum. The file is closed however the reading ends.
        try (RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r")) {

            while (true) {
                String line = reader.readLine();
                if (null == line) {
                    break;
                }

                String[] splits = line.split("\\s+");
                // Assertions are normally disabled on Android, so a malformed line goes on to
                // parse and may throw.
                assert (2 == splits.length);
                // store the max cpu value
                int timeInState = Integer.parseInt(splits[1]);
                if (timeInState > 0) {
                    // kHz to MHz, e.g. 1800000 / 1000 = 1800.
                    int freq = Integer.parseInt(splits[0]) / 1000;
                    if (freq > result) {
                        result = freq;
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught. A NumberFormatException from parsing goes up to the
            // caller.
            Logger.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Method to get device cores count
     * @return - count of device cores
     */
    @SuppressWarnings("JavaDoc")
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }

        int result = 0;
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null when the directory cannot be read. The resulting exception is
            // caught and 0 is returned.
            result = files.length;
        } catch (Exception e) {
            //Default to return 0 cores
        }
        return result;
    }

    /**
     * Method to get device RAM size
     * @return - RAM size
     */
    @SuppressWarnings("JavaDoc")
    public static int getTotalRAM() {
        RandomAccessFile reader = null;
        String load;
        double totRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // The first line of meminfo is expected to be "MemTotal: <n> kB".
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last digit group found on the line.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            // kB to MB, e.g. 3906250 / 1024 is about 3814.7, returned as 3814.
            totRam = Double.parseDouble(value) / 1024;
        } catch (Exception ex) {
            Logger.d(TAG, "", ex);
        } finally {
            try {
                if (reader != null) {
                    // The reader may already be closed at this point; a second close is harmless.
                    reader.close();
                }
            } catch (Exception ex) {
                Logger.d(TAG, "", ex);
            }

        }
        return (int) totRam;
    }

}
