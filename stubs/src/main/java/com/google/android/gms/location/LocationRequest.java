// Stand-in for Play services' LocationRequest: the request a settings check is made for.
package com.google.android.gms.location;

public final class LocationRequest {

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
