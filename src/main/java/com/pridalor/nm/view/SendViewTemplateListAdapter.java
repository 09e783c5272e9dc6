package com.pridalor.nm.view;

import android.app.Activity;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

/* Compile-only skeleton: the area writes the real class. */
public class SendViewTemplateListAdapter extends ArrayAdapter<JSONObject> {
	public SendViewTemplateListAdapter(Activity activity, SendView view) { super(activity, 0); }
}
