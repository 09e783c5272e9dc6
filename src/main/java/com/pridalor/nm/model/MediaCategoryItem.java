package com.pridalor.nm.model;

/* Compile-only skeleton: the area writes the real class. */
public class MediaCategoryItem {
	public String title;
	public int categoryId, masterCategoryId, sequence;
	public MediaCategoryItem(MediaCategoryItem other) {}
}
