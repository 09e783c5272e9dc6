package com.pridalor.nm.model.message;

/* Compile-only skeleton: the area writes the real class. */
public class TemplatePreviewMessage {
	public static void send(int templateId, String userId) {}
}
