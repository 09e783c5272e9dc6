package com.pridalor.nm.task;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;

/* Compile-only skeleton: the area writes the real class. */
public class SendSmsTask extends AsyncTask<Void, Void, Void> {
	public SendSmsTask(Context context, JSONArray sms, String firstTimeMsg, String text) {}
	protected Void doInBackground(Void... params) { return null; }
}
