package com.am;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder: every Geocoder answers with the addresses a test sets here, as the
 * platform's geocoding service would for the device's location.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    public static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
