// Stand-in for the Google Maps SDK's RoundCap: a rounded end for a Polyline.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
