package com.google.android.maps;

/* Compile-only skeleton: the area writes the real class. */
public class GeoPoint {
	public GeoPoint(int latitudeE6, int longitudeE6) {}
}
