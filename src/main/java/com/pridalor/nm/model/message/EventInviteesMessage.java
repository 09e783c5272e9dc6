package com.pridalor.nm.model.message;

/* Compile-only skeleton: the area writes the real class. */
public class EventInviteesMessage {
	public static void send(int eventId) {}
}
