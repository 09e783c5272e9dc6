package com.pridalor.nm.model;

/* Compile-only skeleton: the area writes the real class. */
public class MemberSendItem extends MemberItem {
	public boolean checked;
	public Types.EventAttendingType attending;
	public MemberSendItem() {}
	public MemberSendItem(MemberItem item) {}
}
