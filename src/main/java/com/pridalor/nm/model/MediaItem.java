package com.pridalor.nm.model;

/* Compile-only skeleton: the area writes the real class. */
public class MediaItem {
	public String title;
	public int sequence;
	public MediaItem(MediaItem other) {}
}
