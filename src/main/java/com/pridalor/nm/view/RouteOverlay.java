/*
 * Holds a Route and a colour and, on each map redraw, projects the route's points to screen pixels
 * and strokes them as one connected anti-aliased line; getCopyright passes on the route's notice.
 */
package com.pridalor.nm.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pridalor.nm.util.Lib;

/**
 * Draws a route on the map as a line of the given colour.
 */
public class RouteOverlay extends Overlay
{
	Route route;
	int color;

	public RouteOverlay(Route routeArg, int colorArg)
	{
		route = routeArg;
		color = colorArg;
	}

	public String getCopyright()
	{
		return route.copyright;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The 4 dp width is converted to pixels, so the line looks equally thick at every screen
		// density.
		paint.setStrokeWidth(Lib.convertDpToPixel(mapView.getContext(), 4));
		paint.setAntiAlias(true);

		Path path = new Path();
		Point point = new Point();
		for (int i = 0; i < route.points.size(); i++)
		{
			// Projection runs on every draw because pixel positions change with panning and
			// zooming; one Point is reused for all points.
			mapView.getProjection().toPixels(route.points.get(i), point);
			// The first point starts the path and each later one extends it; with no points the
			// drawn path is empty.
			if (i == 0)
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		canvas.drawPath(path, paint);
	}
}
