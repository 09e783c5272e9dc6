package com.pridalor.nm.model;

import android.widget.Button;
import android.widget.ImageView;

/**
 * One send method with its views, images, label, server tag and sequence, sortable by sequence.
 */
public class SendByMethodType implements Comparable<SendByMethodType>{
	public int tag;
	public Boolean exists;
	public Boolean askFor;
	public Boolean enabled;
	public int btnImg;
	public Button btn;
	public ImageView btnIV;
	public ImageView checkIV;
	public int sequence;
	public String label;
	public int checkImg;	
	public int serverTag;

	/**
	 * Sets the given values, resets the three flags to false and clears the view references. Until
	 * this runs, the Boolean flags are null.
	 */
	public void init(int tagArg, String labelArg, int btnImgArg, int checkImgArg, int serverTagArg, int sequenceArg){
		exists = false;
		askFor = false;
		enabled = false;
		btn = null;
		tag = tagArg;
		btnImg = btnImgArg;
		sequence = sequenceArg;
		serverTag = serverTagArg;
		label = labelArg;
		checkImg = checkImgArg;
		checkIV = null;
		btnIV = null;
	}

	/**
	 * Sorts ascending by sequence: 1 compared with 3 gives -2, so 1 comes first.
	 */
	@Override
	public int compareTo(SendByMethodType other) {
		return sequence - other.sequence;
	}
}
