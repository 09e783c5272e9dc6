package com.pridalor.nm.model.message;

/* Compile-only skeleton: the area writes the real class. */
public class NewsFeedMessage {
	public static void send() {}
}
