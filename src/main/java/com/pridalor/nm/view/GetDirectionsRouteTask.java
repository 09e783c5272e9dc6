package com.pridalor.nm.view;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.pridalor.nm.R;
import com.pridalor.nm.util.Lib;

class GetDirectionsRouteTask extends AsyncTask<Object, Void, Void>
{
	MapViewActivity activity;
	GeoPoint origin;
	GeoPoint dest;
	RouteOverlay routeOverlay;

	public GetDirectionsRouteTask(MapViewActivity activityArg, GeoPoint originArg, GeoPoint destArg) 
	{
		activity = activityArg;
		origin = originArg;
		dest = destArg;
	}

	@Override	
	protected Void doInBackground(Object... arg0)
	{
		// Runs on a worker thread; routeOverlay is only read afterwards, in onPostExecute.
		Route route = activity.directions(origin, dest);
		routeOverlay = new RouteOverlay(route, Color.BLUE);

		return null;		
	}

	@Override	
	protected void onPostExecute(Void result)
	{
		activity.mapView.getOverlays().add(routeOverlay);
		activity.mapView.invalidate();
		Lib.RemoveProgress();

		// Show the route's copyright notice for Google Maps attribution
		Lib.ShowSimpleAlertDialog(activity, activity.getString(R.string.GOOGLE_NOTICE_LBL_TAG), routeOverlay.getCopyright(), activity.getString(R.string.OK_LBL_TAG));
	} 
}
