package com.beltevia;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

/**
 * The platform Geocoder for tests: the addresses a test sets, else no backend (an IOException, as on
 * a device without a geocoding service), so that the app asks the geocode stand-in.
 */
@Implements(Geocoder.class)
public class PlatformGeocoder {
    static List<Address> found;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
        if (found == null) {
            throw new IOException("no geocoder backend");
        }
        return found;
    }
}
