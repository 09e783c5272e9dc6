/*
 * Mutable holder filled by its caller; both fields start empty, not null, so an unfilled route
 * draws an empty path.
 */
package com.pridalor.nm.view;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route got from the directions server: its points in driving order and its copyright notice.
 */
public class Route
{
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
	public String copyright = "";
}
