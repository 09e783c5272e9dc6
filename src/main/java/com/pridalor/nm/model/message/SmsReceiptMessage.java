package com.pridalor.nm.model.message;

import com.pridalor.nm.util.SmsUtil;

/* Compile-only skeleton: the area writes the real class. */
public class SmsReceiptMessage {
	public static void send(int success, SmsUtil.StatusCode code, String phone, String text) {}
}
