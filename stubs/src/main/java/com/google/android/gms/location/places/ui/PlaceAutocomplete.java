// Stand-in for Google Play services places: the place picker's Intent and its result. There is no
// picker activity; resultIntent(name, address, latLng) is the picker side, building the result
// Intent that getPlace reads, so tests (or a stand-in picker) answer the request with it.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_NAME = "place_name";
    private static final String EXTRA_ADDRESS = "place_address";
    private static final String EXTRA_LAT = "place_lat";
    private static final String EXTRA_LNG = "place_lng";
    private static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    /** The picker side: the result Intent for a chosen place (answer with RESULT_OK). */
    public static Intent resultIntent(CharSequence name, CharSequence address, LatLng latLng) {
        return new Intent()
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_ADDRESS, address)
                .putExtra(EXTRA_LAT, latLng.latitude)
                .putExtra(EXTRA_LNG, latLng.longitude);
    }

    public static Place getPlace(Context context, Intent intent) {
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** The error status of a RESULT_ERROR answer: the int extra "status", else 8 (INTERNAL_ERROR). */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS, 8));
    }

    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /** The stand-in has no search to bias, so the bounds are not used. */
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            return this;
        }

        /** The picker request: action PICK_PLACE with the int extra "mode". */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE).putExtra("mode", mode);
        }
    }
}
