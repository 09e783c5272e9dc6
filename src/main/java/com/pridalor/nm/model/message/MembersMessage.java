package com.pridalor.nm.model.message;

/* Compile-only skeleton: the area writes the real class. */
public class MembersMessage {
	public static void send() {}
}
