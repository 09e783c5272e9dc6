/*
 * A Button whose typeface is loaded from the asset file named by R.string.DefaultFont each time
 * one is built in code.
 */
package com.pridalor.nm;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * A button in the app's own font (R.string.DefaultFont).
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.DefaultFont)));
	}
}
