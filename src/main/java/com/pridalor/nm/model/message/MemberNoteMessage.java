package com.pridalor.nm.model.message;

import com.pridalor.nm.model.MemberItem;

/* Compile-only skeleton: the area writes the real class. */
public class MemberNoteMessage {
	public static void send(MemberItem member) {}
}
