/*
 * Caught by SendMessageTask, which then asks HttpUtil whether to retry the post.
 */
package com.pridalor.nm.util;

/**
 * Thrown by HttpUtil when the server cannot be reached or sends an empty reply; the message is the
 * localized network error text.
 */
public class HttpUtilCannotConnectException extends Exception {
	public HttpUtilCannotConnectException(String message) {
		super(message);
	}
}
