package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Types;

/* Compile-only skeleton: the area writes the real class. */
public class TemplateListMessage {
	public static void send(Types.SendType sendType, int videoId) {}
}
