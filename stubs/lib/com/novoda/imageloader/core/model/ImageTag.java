package com.novoda.imageloader.core.model;

/* Compile-only skeleton: the area writes the real class. */
public class ImageTag {
	public ImageTag(String url, int loadingResourceId, int notFoundResourceId, int width, int height) {}
}
