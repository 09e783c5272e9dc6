package com.pridalor.nm.util;

/**
 * Declared by HttpUtil for replies that do not start with an expected prefix.
 */
public class HttpUtilResponsePrefixException extends Exception {
}
