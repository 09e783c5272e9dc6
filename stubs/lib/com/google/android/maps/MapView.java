// Stand-in for com.google.android.maps.MapView (Google Maps Android API v1), not the real library.
// It draws no map tiles: only its background and its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view drawing its overlays over a flat projection of the controller's centre and span.
 */
public class MapView extends View
{
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public MapController getController()
	{
		return controller;
	}

	public Projection getProjection()
	{
		return new Projection()
		{
			@Override
			public Point toPixels(GeoPoint in, Point out)
			{
				if (out == null)
					out = new Point();
				// Linear here, while the Maps library projects with Mercator.
				out.x = getWidth() / 2 + (int)((long)(in.getLongitudeE6() - controller.center.getLongitudeE6()) * getWidth() / controller.lonSpanE6);
				out.y = getHeight() / 2 - (int)((long)(in.getLatitudeE6() - controller.center.getLatitudeE6()) * getHeight() / controller.latSpanE6);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// One pass with shadow false, while the Maps library first draws a shadow pass.
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
