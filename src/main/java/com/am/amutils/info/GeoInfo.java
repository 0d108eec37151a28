/*
 * Reads a device's last known position on a background thread and reports it through a callback,
 * and offers static helpers that pull single values out of a Location or reverse-geocode it into
 * address text. The updateLocationData overloads check their arguments on the caller's thread and
 * throw before any thread starts. After that, a named worker thread checks the provider, reads the
 * cached fix and reports through the callback. The Location getters return 0 for a null location.
 * The address getters each build their own Geocoder and return "" for null arguments, so no state
 * is shared between calls.
 */
package com.am.amutils.info;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.am.amutils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class GeoInfo {

    public static final String TAG = "AMLOG-am-utils-geo-info";

    /**
     * Only the three null checks run on the caller's thread, so a bad argument throws here and the
     * callback is never called. Everything later runs on GetLastLocationThread, so both callback
     * methods fire on that worker thread. The method returns as soon as the thread is started.
     */
    public static void updateLocationData(final Context context,
                                          final Callback callback, final String provider)
            throws Exception {

        if (context == null) {
            Exception exception = new Exception("Context must not be null");
            Logger.e(TAG, "", exception);
            throw exception;
        }
        if (callback == null) {
            Exception exception = new Exception("Callback must not be null");
            Logger.e(TAG, "", exception);
            throw exception;
        }
        if (provider == null) {
            Exception exception = new Exception("Set the provider");
            Logger.e(TAG, "", exception);
            throw exception;
        }
        // Captured as a final local so the anonymous Runnable below can read it.
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Thread getLastLocationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the network and GPS providers get an enabled check; any other provider
                    // name goes straight to getLastKnownLocation. A disabled provider throws,
                    // which lands in the catch below and so reaches onErrorOccurred.
                    if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        if (!locationManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            throw new Exception(
                                    "NETWORK_PROVIDER is disabled");
                        }
                    } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            throw new Exception(
                                    "GPS_PROVIDER is disabled");
                        }
                    }

                    // Returns the provider's cached fix without asking for a new one, so it can be
                    // null when the provider has no fix yet.
                    Location location = locationManager
                            .getLastKnownLocation(provider);
                    Logger.d(TAG, "Location = " + location);

                    // A missing fix is reported as an error so the success callback never receives
                    // null.
                    if (location == null) {
                        throw new Exception(
                                "Location successfully received, but it is null");
                    } else {
                        callback.onLocationDataUpdated(location);
                    }
                } catch (Exception e) {
                    // Every Exception in the try ends here, including the ones thrown on purpose
                    // above. If onLocationDataUpdated itself throws, onErrorOccurred is called as
                    // well, after the success call.
                    Logger.e(TAG, "", e);
                    callback.onErrorOccurred(e);
                }
            }
        }, "GetLastLocationThread");
        getLastLocationThread.start();
    }

    /**
     * @param context  application context
     * @param callback callback for onSuccess and onError
     * @throws Exception The method throws if context or callback are incorrect
     */
    public static void updateLocationData(Context context, Callback callback)
            throws Exception {
        // Defaults to the network provider, so a disabled network provider is reported through
        // onErrorOccurred even when GPS is on.
        updateLocationData(context, callback, LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Both methods are called on the worker thread started by updateLocationData, not on the
     * thread that registered the callback.
     */
    public interface Callback {
        void onLocationDataUpdated(Location location);

        void onErrorOccurred(Exception e);
    }

    /**
     * A null location is logged as a warning and gives 0 instead of throwing, and the same holds
     * for the other Location getters below.
     */
    public static double getLatitude(Location location) {
        double latitude = 0.;
        if (location == null) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            latitude = location.getLatitude();
            Logger.d(TAG, "Latitude = " + latitude);
        }
        return latitude;
    }

    /**
     * Reads the bearing straight from the fix, with 0 for a null location.
     */
    public static float getBearing(Location location) {
        float bearing = 0;
        if (location == null) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            bearing = location.getBearing();
            Logger.d(TAG, "Bearing = " + bearing);
        }
        return bearing;
    }

    public static double getAltitude(Location location) {
        double altitude = 0.;
        if (location == null) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            altitude = location.getAltitude();
            Logger.d(TAG, "Altitude = " + altitude);
        }
        return altitude;
    }

    public static double getLongitude(Location location) {
        double longitude = 0.;
        if (location == null) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            longitude = location.getLongitude();
            Logger.d(TAG, "Longitude = " + longitude);
        }
        return longitude;
    }

    /**
     * Reads the accuracy straight from the fix, with 0 for a null location.
     */
    public static float getAccuracy(Location location) {
        float accuracy = 0;
        if (location == null) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            accuracy = location.getAccuracy();
            Logger.d(TAG, "Accuracy = " + accuracy);
        }
        return accuracy;
    }

    /**
     * Only one result is requested and the first is returned. With Locale.US, the text fields of
     * the Address come back formatted for US English. No result gives an Address with no fields.
     */
    private static Address getAddress(Context context, Location location) throws IOException {
        // The location must not be null; every public caller checks this before calling here.
        Geocoder geocoder = new Geocoder(context, Locale.US);
        // This synchronous Geocoder call blocks the calling thread until the lookup finishes, so
        // each address getter blocks its caller.
        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        return addressList == null || addressList.isEmpty() ? new Address(Locale.US) : addressList.get(0);
    }

    /**
     * Each address getter runs its own geocoder lookup, so reading several fields repeats the
     * request each time. Null arguments, no address found or a null field give "". An IOException from the geocoder
     * propagates to the caller.
     */
    public static String getAdminArea(Context context, Location location) throws IOException {
        String adminArea = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            adminArea = address.getAdminArea();
            // The value is logged before the null check, so the log can show null while the method
            // returns "".
            Logger.d(TAG, "Admin area = " + adminArea);
            if (adminArea == null) {
                adminArea = "";
            }
        }
        return adminArea;
    }

    /**
     * Follows the same check, lookup and null-to-"" steps as getAdminArea.
     */
    public static String getCountryCode(Context context, Location location) throws IOException {
        String countryCode = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            countryCode = address.getCountryCode();
            Logger.d(TAG, "Country code = " + countryCode);
            if (countryCode == null) {
                countryCode = "";
            }
        }
        return countryCode;
    }

    public static String getCountryName(Context context, Location location) throws IOException {
        String countryName = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            countryName = address.getCountryName();
            Logger.d(TAG, "Country name = " + countryName);
            if (countryName == null) {
                countryName = "";
            }
        }
        return countryName;
    }

    /**
     * Unlike the single-field getters, no line is mapped from null to "". The empty fallback
     * Address reports -1 as its last line index, so the loop never runs and "" is returned.
     */
    public static String getFullAddress(Context context, Location location) throws IOException {
        String resultAddress = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            StringBuilder addressBuilder = new StringBuilder();
            // getMaxAddressLineIndex() is the last valid index, not the line count
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                // Every line is followed by one space, so the lines "A" and "B" give "A B " with a
                // trailing space.
                addressBuilder.append(address.getAddressLine(i)).append(" ");
            }
            Logger.d(TAG, "Full address = " + addressBuilder.toString());
            resultAddress = addressBuilder.toString();
        }
        return resultAddress;
    }

    /**
     * Follows the same check, lookup and null-to-"" steps as getAdminArea.
     */
    public static String getLocality(Context context, Location location) throws IOException {
        String locality = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            locality = address.getLocality();
            Logger.d(TAG, "Locality = " + locality);
            if (locality == null) {
                locality = "";
            }
        }
        return locality;
    }

    /**
     * Follows the same check, lookup and null-to-"" steps as getAdminArea.
     */
    public static String getPostalCode(Context context, Location location) throws IOException {
        String postalCode = "";
        if ((context == null) || (location == null)) {
            Logger.w(TAG, "",
                    new Exception("incorrect params"));
        } else {
            Address address = getAddress(context, location);
            postalCode = address.getPostalCode();
            Logger.d(TAG, "PostalCode = " + postalCode);
            if (postalCode == null) {
                postalCode = "";
            }
        }
        return postalCode;
    }

}
