package com.pridalor.nm.model;

/**
 * Element type of MediaGridView.videoList, which nothing fills or reads.
 */
public class VideoListItem {
}
