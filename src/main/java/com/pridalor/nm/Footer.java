/*
 * Builds a footer bar whose single button is made in code from three XML attributes: label, hide
 * and mainMenu. The constructor reads those attributes and sets the bar's background colour. It
 * then creates a CustomButton with a fixed id, wraps it in a LinearLayout with dp-based height and
 * margins, and adds the wrapper to this RelativeLayout.
 */
package com.pridalor.nm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.util.Lib;

public class Footer extends RelativeLayout {

	
	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		boolean buttonHide = false;
		String buttonLabel = null;
		boolean mainMenu = false;
    	
		// Only attributes actually set in XML are visited, so unset ones keep the defaults above:
		// no label, visible, not main menu.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Footer);
	    final int N = a.getIndexCount();
	    for (int i = 0; i < N; ++i)
	    {
	        int attr = a.getIndex(i);
	        switch (attr)
	        {
	            case R.styleable.Footer_label:
	            	buttonLabel = a.getString(attr);
	            	break;
	            case R.styleable.Footer_hide:
	            	buttonHide = a.getBoolean(attr, false);
	                break;
	            case R.styleable.Footer_mainMenu:
	            	mainMenu = a.getBoolean(attr, false);
	                break;
	        }
	    }
	    // recycle() hands the TypedArray back for reuse, so it must not be read after this call.
	    a.recycle();

		// set background color
		setBackgroundColor(getResources().getColor(R.color.mainViewBottomToolbar));
		
		// The height is 30dp normally and 15dp for the main menu; it later overwrites the 30dp
		// passed to the LayoutParams constructor.
		int buttonHeight = Lib.convertDpToPixel(context, 30);
		
		if (mainMenu) {
			buttonHeight = Lib.convertDpToPixel(context, 15);
		}
		
		// The fixed id Constants.footerBtnId lets other code find this button by id.
		CustomButton btn = new CustomButton(context);
		// set background color
	    btn.setBackgroundResource(R.drawable.custombuttonselectorsecondcolor);
	    // set text color
	    btn.setTextColor(Color.BLACK);
	    // set id
	    btn.setId(Constants.footerBtnId);
	    // set padding
	    btn.setPadding(Lib.convertDpToPixel(context, 5),0,Lib.convertDpToPixel(context, 5),0); 
	    
	    if (buttonLabel == null) {
	    	btn.setText(getContext().getString(R.string.MAINVIEW3_MENU_LBL_TAG));
	    } else {
	    	btn.setText(buttonLabel);
	    }
	    
	    if (buttonHide) {
	    	btn.setVisibility(View.INVISIBLE); // still takes space but cannot interact
	    }
	    
	    LinearLayout btnLayout = new LinearLayout(context);
	    
	    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, Lib
                        .convertDpToPixel(context, 30));
	    
		btnLayoutParams.height = buttonHeight;
		btnLayoutParams.setMargins(Lib.convertDpToPixel(context, 5), Lib
                .convertDpToPixel(context, 4), Lib.convertDpToPixel(context, 5), Lib
                .convertDpToPixel(context, 4));

		btnLayout.addView(btn, btnLayoutParams); 
	    
		// The wrapper is added without layout params, so RelativeLayout applies its defaults of
		// wrap-content size with no positioning rules, which places it at the top-left.
		this.addView(btnLayout);
		
	}

	
}
