/*
 * Opens a map framed around two points given in microdegrees, then fetches a route on a background
 * task. onCreate reads the four extras, centres and zooms the map, shows progress and starts
 * GetDirectionsRouteTask with this activity and both points. directions builds the request from
 * the two points, reads the whole JSON reply and turns the first route's first leg into GeoPoints.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pridalor.nm.R;
import com.pridalor.nm.util.Lib;

import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the route between an origin and a destination on a map. It is started with the int extras
 * "originLatE6", "originLonE6", "destLatE6" and "destLonE6" (microdegrees). The route comes from
 * the directions server, whose address is the pref "DirectionsHostStr" (the real service when
 * unset).
 */
public class MapViewActivity extends Activity
{
	public MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		mapView = (MapView)findViewById(R.id.mapView);

		Bundle extras = getIntent().getExtras();
		// getInt gives 0 for a missing extra, so an absent end is placed at 0,0.
		GeoPoint origin = new GeoPoint(extras.getInt("originLatE6"), extras.getInt("originLonE6"));
		GeoPoint dest = new GeoPoint(extras.getInt("destLatE6"), extras.getInt("destLonE6"));

		// Both ends in view, around the middle of the two
		mapView.getController().setCenter(new GeoPoint((origin.getLatitudeE6() + dest.getLatitudeE6()) / 2,
				(origin.getLongitudeE6() + dest.getLongitudeE6()) / 2));
		// The span is the gap between the two ends plus a quarter, which leaves a margin; a
		// latitude gap of 40000 microdegrees zooms to 50000. The centre sums above stay within
		// int, since each value is at most 180000000.
		mapView.getController().zoomToSpan(Math.abs(origin.getLatitudeE6() - dest.getLatitudeE6()) * 5 / 4,
				Math.abs(origin.getLongitudeE6() - dest.getLongitudeE6()) * 5 / 4);

		Lib.ShowProgress(this);
		new GetDirectionsRouteTask(this, origin, dest).execute();
	}

	/**
	 * Asks the directions server for the route; runs off the main thread. The points are the start
	 * of each step of the first leg and the end of its last step. On any failure the route holds
	 * what was read so far.
	 */
	public Route directions(GeoPoint origin, GeoPoint dest)
	{
		Route route = new Route();
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		// The pref overrides the host, and it must end with a slash because the path is appended
		// directly.
		String hostStr = settings.getString("DirectionsHostStr", "https://maps.googleapis.com/");
		try {
			// Printed with Locale.US so the decimal separator is a dot in every locale; 35123456
			// microdegrees becomes 35.123456.
			URL url = new URL(hostStr + "maps/api/directions/json?origin="
					+ String.format(Locale.US, "%.6f,%.6f", origin.getLatitudeE6() / 1E6, origin.getLongitudeE6() / 1E6)
					+ "&destination="
					+ String.format(Locale.US, "%.6f,%.6f", dest.getLatitudeE6() / 1E6, dest.getLongitudeE6() / 1E6)
					+ "&sensor=false");
			Scanner inStream = new Scanner(url.openStream(), "UTF-8");
			String str = "";
			// Lines are joined without separators, which the JSON parser doesn't need.
			while (inStream.hasNextLine()) {
				str += inStream.nextLine();
			}
			inStream.close();

			// An empty routes array throws here, and the route comes back with no points.
			JSONObject routeJO = new JSONObject(str).getJSONArray("routes").getJSONObject(0);
			route.copyright = routeJO.getString("copyrights");
			JSONArray steps = routeJO.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
			// The loop runs one past the last step to add the final end point, so three steps give
			// four points.
			for (int i = 0; i <= steps.length(); i++) {
				JSONObject location = (i < steps.length()) ? steps.getJSONObject(i).getJSONObject("start_location")
						: steps.getJSONObject(i - 1).getJSONObject("end_location");
				// Degrees are turned back into microdegrees rounded to the nearest unit rather
				// than truncated.
				route.points.add(new GeoPoint((int)Math.round(location.getDouble("lat") * 1E6),
						(int)Math.round(location.getDouble("lng") * 1E6)));
			}
		} catch (Exception e) {
			Log.w("MapViewActivity", "No route: " + e.getMessage());
		}
		return route;
	}
}
