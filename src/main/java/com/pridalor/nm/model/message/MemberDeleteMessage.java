package com.pridalor.nm.model.message;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class MemberDeleteMessage {
	public static void send(List<Integer> memberIds) {}
}
