/*
 * Holds media items and media categories, copies them, and finds a top-level category across a
 * list of holders.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.Iterator;

public class MediasItem {
    public ArrayList<MediaItem> mediasArray;
    public ArrayList<MediaCategoryItem> mediaCategories;

    public MediasItem(){

    }

    /**
     * Each non-null list is rebuilt into a new list through the element's own copy constructor; a
     * null list in another stays null here.
     */
    public MediasItem(MediasItem another) {

        if (another.mediasArray != null ) {
            mediasArray = new ArrayList<>();
            for (MediaItem media : another.mediasArray) {
                mediasArray.add(new MediaItem(media));
            }
        }
        if (another.mediaCategories != null ) {
            mediaCategories = new ArrayList<>();
            for (MediaCategoryItem cat : another.mediaCategories) {
                mediaCategories.add(new MediaCategoryItem(cat));
            }
        }
    }

    /**
     * Returns the first category in list order with masterCategoryId 0 and a matching categoryId;
     * for 5, a category with (0, 5) is returned but (3, 5) is skipped. Returns null if none match.
     */
    public static MediaCategoryItem getMasterCategoryFromList(ArrayList<MediasItem> medias, int masterCategoryId) {
        for (MediasItem mediasItem : medias) {
            for (MediaCategoryItem category : mediasItem.mediaCategories) {
                if (category.masterCategoryId != 0) {
                    continue;
                }
                if (category.categoryId != masterCategoryId) {
                    continue;
                }
                return category;
            }

        }
        return null;
    }

}
