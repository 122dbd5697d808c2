// Stand-in for Google Play services maps: a marker image, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
