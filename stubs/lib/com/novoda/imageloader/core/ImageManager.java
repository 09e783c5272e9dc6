package com.novoda.imageloader.core;

import android.widget.ImageView;

/* Compile-only skeleton: the area writes the real class. */
public class ImageManager {
	public Loader getLoader() { return new Loader(); }
	public static class Loader {
		public void load(ImageView view) {}
	}
}
