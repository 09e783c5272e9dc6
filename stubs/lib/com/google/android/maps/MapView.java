package com.google.android.maps;

import android.content.Context;
import android.view.View;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class MapView extends View {
	public MapView(Context context) { super(context); }
	public List<Overlay> getOverlays() { return null; }
}
