package com.am;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder: every Geocoder answers with the addresses a test sets here, as the
 * platform's geocoding service would for the device's location.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * Static, so it outlives a single test; placeDevice replaces its content rather than adding to
     * it.
     */
    public static final List<Address> ADDRESSES = new ArrayList<>();

    /** Puts the device at a place: the network provider's last known location and its address. */
    public static Address placeDevice(Context context, double latitude, double longitude,
                                      String countryCode, String countryName) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        // Cleared first, so only the latest place is answered.
        ADDRESSES.clear();
        ADDRESSES.add(address);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A copy of at most maxResults entries, empty when no place is set. Callers cannot change
        // ADDRESSES through it.
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
