package com.pridalor.nm.model;

import java.util.Comparator;

/* Compile-only skeleton: the area writes the real class. */
public class MemberItemComparator implements Comparator<MemberItem> {
	public int compare(MemberItem a, MemberItem b) { return 0; }
}
