package com.pridalor.nm.util;

/* Compile-only skeleton: the area writes the real class. */
public class EmailUtil {
	public static void sendMessageGmail(String address, String subject, String text) {}
	public static void sendMessageYahoo(String address, String subject, String text) {}
	public static void sendMessageOther(String address, String subject, String text) {}
}
