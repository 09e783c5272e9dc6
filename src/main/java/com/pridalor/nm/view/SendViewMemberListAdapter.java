package com.pridalor.nm.view;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.pridalor.nm.model.MemberSendItem;

/* Compile-only skeleton: the area writes the real class. */
public class SendViewMemberListAdapter extends ArrayAdapter<MemberSendItem> {
	public SendViewMemberListAdapter(Activity activity, SendView view) { super(activity, 0); }
}
