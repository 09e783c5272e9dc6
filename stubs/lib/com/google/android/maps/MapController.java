// Stand-in for com.google.android.maps.MapController (Google Maps Android API v1), not the real library.
package com.google.android.maps;

/**
 * Holds the part of the map the view shows: its centre and the span of latitude and longitude
 * that fills the view.
 */
public class MapController
{
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 1;
	int lonSpanE6 = 1;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point)
	{
		center = point;
		mapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		// Keeps the exact span asked for, while the Maps library snaps to a zoom level.
		this.latSpanE6 = Math.max(1, latSpanE6);
		this.lonSpanE6 = Math.max(1, lonSpanE6);
		mapView.invalidate();
	}
}
