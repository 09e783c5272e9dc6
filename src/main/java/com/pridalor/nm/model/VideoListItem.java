package com.pridalor.nm.model;

/* Compile-only skeleton: the area writes the real class. */
public class VideoListItem {
}
