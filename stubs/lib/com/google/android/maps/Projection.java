// Stand-in for com.google.android.maps.Projection (Google Maps Android API v1), not the real library.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns map points into pixels of the map view.
 */
public interface Projection
{
	Point toPixels(GeoPoint in, Point out);
}
