package com.pridalor.nm.view;

import android.app.Activity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/* Compile-only skeleton: the area writes the real class. */
public class MapViewActivity extends Activity {
	public MapView mapView;
	public Route directions(GeoPoint origin, GeoPoint dest) { return null; }
}
