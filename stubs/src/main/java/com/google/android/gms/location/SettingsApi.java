// Stand-in for Google Play services location: answers SUCCESS when the platform LocationManager has
// GPS or network location on, RESOLUTION_REQUIRED otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    /**
     * The request is ignored, unlike Play services, which checks what its LocationRequests need;
     * SETTINGS_CHANGE_UNAVAILABLE is never returned.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        callback.onResult(new LocationSettingsResult(new Status(enabled
                                ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
                    }
                });
            }
        };
    }
}
