package com.pridalor.nm.view;

import com.google.android.maps.Overlay;

/* Compile-only skeleton: the area writes the real class. */
public class RouteOverlay extends Overlay {
	public RouteOverlay(Route route, int color) {}
	public String getCopyright() { return null; }
}
