/*
 * Describes a media category by its title, id, parent and sequence.
 */
package com.pridalor.nm.model;

/**
 * A media category, mapped by Gson. masterCategoryId 0 marks a master category; otherwise it is
 * the categoryId of the master category this one belongs to.
 */
public class MediaCategoryItem {
    public String title;
    public int categoryId;
    public int masterCategoryId;
    public int sequence;

    public MediaCategoryItem() {

    }

    /**
     * Copies all four fields, so changing the copy leaves the original alone; the title string is
     * shared, which is harmless because strings are immutable.
     */
    public MediaCategoryItem(MediaCategoryItem another) {
        title = another.title;
        categoryId = another.categoryId;
        masterCategoryId = another.masterCategoryId;
        sequence = another.sequence;
    }
}
