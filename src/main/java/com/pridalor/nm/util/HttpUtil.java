/*
 * Sends a JSON object as a plain-text POST body to a host plus path, reads the whole reply and
 * parses it as a JSONObject. Every failure along the way is turned into an
 * HttpUtilCannotConnectException carrying a localized network error text taken from
 * Globals.currentActivity. Retry state lives in static fields shared by all instances: callers
 * report each failure with handleConnectIssue, ask shouldRetryConnect whether to try again, and
 * pause with waitForConnectRetry. A successful reply resets the failure count.
 */
package com.pridalor.nm.util;

import android.util.Log;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	public enum ConnectionType {
		GET, POST
	};

	/**
	 * Shared by all instances. handleConnectIssue increments it; a successful ConnectGetString,
	 * init and handleConnectCancel reset it to 0.
	 */
	public static int errorRetryCnt = 0;
	final int errorRetry1MaxCnt = 3;
	/**
	 * Once true, shouldRetryConnect refuses retries. Both init and handleConnectCancel set it to
	 * true.
	 */
	public static Boolean pendingCancel = false;
	public String errorMsg = null;

	public HttpUtil() {
	}

	/**
	 * shouldRetryConnect sets this to FAIL when it gives up, and waitForConnectRetry only sleeps
	 * while it is PROGRESS.
	 */
	public Types.SuccessStatus sucessStatus = Types.SuccessStatus.SUCCESS;

	public static JSONObject sendMsgJson(JSONObject jsonObj, String hostStr, String hostUrlStr)
			 throws HttpUtilCannotConnectException, JSONException,
			 HttpUtilResponsePrefixException {

		return ConnectGetJson(ConnectionType.POST, hostStr, hostUrlStr, jsonObj.toString(), null);
	}

	private static JSONObject ConnectGetJson(ConnectionType connType, String host, String urlStr,
			String body, List<String> responsePrefixs)  throws HttpUtilCannotConnectException,
			JSONException, HttpUtilResponsePrefixException {
		String str = ConnectGetString(connType, host, urlStr, body, responsePrefixs);
		return new JSONObject(str);
	}

	private static String ConnectGetString(ConnectionType connType, String host, String urlStr,
			String body, List<String> responsePrefixs) throws HttpUtilCannotConnectException,
			HttpUtilResponsePrefixException {

		String str = "";
		boolean connectSuccess = true;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(host + urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// The body is written before getInputStream is called, which is what sends the request
			// and waits for the reply.
			Connect(connType, host, body, conn);
			Scanner inStream = new Scanner(conn.getInputStream());
			// Lines are joined without separators, so a reply of "a\nb" becomes "ab".
			while (inStream.hasNextLine()){
				str += inStream.nextLine();
			}
			// A status-200 reply with an empty body counts as a failed connection.
			if (str.equals("") && (conn.getResponseCode() == 200)) {
				connectSuccess = false;
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL or a read timeout, is logged here and
			// reported below as a connection failure.
			Log.w("Verify", "Unable to connect to " + host + ": " + e.getMessage());
			connectSuccess = false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		if (!connectSuccess) {
			   Log.w("Verify", "Unable to connect");
			   throw new HttpUtilCannotConnectException(Globals.currentActivity
		               .getString(R.string.NETWORK_ERROR_MSG_TAG));
		}
		// The count is reset only after a non-empty reply has been read.
		errorRetryCnt = 0;
		return str;
	}

	private static void Connect(ConnectionType connType, String host, String body,
			HttpURLConnection conn)  throws HttpUtilCannotConnectException {

		boolean connectSuccess = true;
		try {
			// This system property is process-wide, so it turns off connection reuse for every
			// HttpURLConnection, not only this one.
			System.setProperty("http.keepAlive", "false");
			conn.setConnectTimeout(Constants.HttpTimeout);
			conn.setReadTimeout(Constants.HttpTimeout);

			if (connType == ConnectionType.GET)
				conn.setRequestMethod("GET");
			else {
				conn.setRequestMethod("POST");
				// A POST with a null body sends no body and sets no content headers.
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Accept-Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					OutputStream output = null;
					try {
						output = conn.getOutputStream();
						// A write error fails the connection like any other.
						output.write(body.getBytes());
					} catch (Exception e) {
						// A write failure is only recorded at this point. The stream is still
						// closed, and the exception is thrown after connect.
						connectSuccess = false;
					} finally {
						if (output != null) {
							try {
								output.close();
							} catch (Exception e){}
						}
					}
				}
			}

			conn.setConnectTimeout(Constants.HttpTimeout);
			conn.setReadTimeout(Constants.HttpTimeout);

			// If getOutputStream has already opened the connection, this call has no effect.
			conn.connect();
		} catch (Exception e) {
			connectSuccess = false;
		}

		if (!connectSuccess) {
			Log.w("Verify", "Unable to connect");
			throw new HttpUtilCannotConnectException(Globals.currentActivity
		               .getString(R.string.NETWORK_ERROR_MSG_TAG));
		}
	}

	public static void init() {
		pendingCancel = true;
		errorRetryCnt = 0;
	}

	/**
	 * Counts one failed attempt whatever msgType is; shouldRetryConnect compares the total with
	 * the limit.
	 */
	public void handleConnectIssue(int msgType) {
		errorRetryCnt++;
	}

	/**
	 * Checks run in this order: the two alert-retrieval types never retry; a pending cancel fails;
	 * a limit of 0 allows retries without end; reaching the limit cancels and fails. For example,
	 * with a limit of 3, the third handleConnectIssue gives a count of 3, which is at least 3, so
	 * the call cancels. Because handleConnectCancel sets pendingCancel, later calls stop at the
	 * second check.
	 */
	public Boolean shouldRetryConnect(int msgType)
	{
	  Boolean retry = true;

	  if (msgType == Constants.MsgTypeRetrieveAlertBackground || msgType == Constants.MsgTypeRetrieveAlertReceipt)
	  {
	      retry = false;
	  }
	  else if ( pendingCancel )
	  {
	     sucessStatus = Types.SuccessStatus.FAIL;
	      retry = false;
	  }
	  else if ( Globals.maxConnectTotalRetryCnt == 0)
	  {
	    retry = true;
	  }
	  else if (errorRetryCnt >= Globals.maxConnectTotalRetryCnt)
	  {
	    handleConnectCancel();
	      sucessStatus = Types.SuccessStatus.FAIL;
	      retry = false;
	  }

	  return retry;
	}

	public void waitForConnectRetry()
	{
	  if ( sucessStatus == Types.SuccessStatus.PROGRESS)
	  {
		  try{
			  // The setting is in seconds and is converted to milliseconds for sleep. An interrupt
			  // ends the wait early without any report.
			  Thread.sleep(Globals.connectRetryWaitSec * 1000);
		  }
		  catch (Exception e){

		  }
	  }
	}

	public int getDelay()
	{
		// The value is in seconds, the same unit that waitForConnectRetry multiplies by 1000.
		return Globals.connectRetryWaitSec;
	}

	public static void handleConnectCancel() {
		pendingCancel = true;
		errorRetryCnt = 0;
	}

}
