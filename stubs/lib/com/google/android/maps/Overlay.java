// Stand-in for com.google.android.maps.Overlay (Google Maps Android API v1), not the real library.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. The map calls draw each time it is drawn.
 */
public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}
}
