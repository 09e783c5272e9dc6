/*
 * Compares two members by name for sorting.
 */
package com.pridalor.nm.model;

import java.util.Comparator;

/**
 * Orders members by first name, then last name, ignoring case. A missing name sorts as an empty
 * one, so it comes first.
 */
public class MemberItemComparator implements Comparator<MemberItem> {

    public int compare(MemberItem lhs, MemberItem rhs) {
        // For first names "Ann" and "ANN" the result is 0, so the last names decide the order.
        int ret = name(lhs.firstName).compareToIgnoreCase(name(rhs.firstName));
        if (ret == 0) {
            ret = name(lhs.lastName).compareToIgnoreCase(name(rhs.lastName));
        }
        return ret;
    }

    private static String name(String str) {
        return str == null ? "" : str;
    }
}
