/*
 * Shows a frameless, title-less about dialog that names either the main or the sub app, gives its
 * version with a one-letter server suffix, and offers a privacy-policy link that opens in the
 * browser plus a close button. onCreateDialog inflates the layout, stores its views in the fields
 * and only then calls setupUI, which depends on those fields being set.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

public class AboutDialogView extends DialogFragment
{
	private TextView mTvTitle;
	private TextView mTvVersion;
	private Button mBtnLink;
	private ImageButton mIbClose;
	/**
	 * Picks the main or sub app name in setupUI; the no-argument constructor, which Android uses
	 * when it recreates the fragment, sets it to true.
	 */
	private Boolean isMainView;
	
	public AboutDialogView()
	{
		isMainView = true;
	}
	
	public AboutDialogView(Boolean isMainViewArg)
	{
		isMainView = isMainViewArg;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before setContentView below, otherwise the
		// window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside taps are ignored, so the dialog closes through the close button, the link or
		// Back.
		dialog.setCanceledOnTouchOutside(false);

		View aboutView = View.inflate(getActivity(), R.layout.about_dialog, null);
		dialog.setContentView(aboutView);
		
		mTvTitle = (TextView) aboutView.findViewById(R.id.tv_title);
		mTvVersion = (TextView) aboutView.findViewById(R.id.tv_version);
		mBtnLink = (Button) aboutView.findViewById(R.id.btn_link);
		mIbClose = (ImageButton) aboutView.findViewById(R.id.ib_close);
		
		setupUI();
		
		return dialog;
	}

	private void setupUI()
	{
		String appName;
		
		if(isMainView)
			appName = getString(R.string.about_app_name);
		else
			appName = getString(R.string.about_sub_app_name);

		mTvTitle.setText(getString(R.string.ABOUT_TAG) + " " + appName);
		// With version 2.1 on a dev host this reads as the app name, the version tag, then "2.1d".
		mTvVersion.setText(appName + " " + getString(R.string.VERSION_TAG) + " " + Globals.appVersion + getServerType());
		mBtnLink.setPaintFlags(mBtnLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mBtnLink.setText(getString(R.string.VIEW_PRIVACY_POLICY_STR_TAG));
		mBtnLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String inURL = getString(R.string.app_privacy_link);
				Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( inURL ) );
				startActivity( browse );
				// Dismisses after starting the browser so the dialog is gone when the user
				// returns.
				dismiss();
			}
		});
		
		mIbClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	// Single-letter suffix for the version string: dev, test or release server
	private String getServerType()
	{
		String serverString = Globals.hostStr;
		
		// The dev check runs first, so a host containing both markers yields "d"; a host matching
		// neither counts as release.
		if(serverString.contains(getString(R.string.host_str_dev)))
			return "d";
		else if(serverString.contains(getString(R.string.host_str_test)))
			return "t";
		else
			return "r";
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the window background to transparent so only the inflated layout is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(STYLE_NO_FRAME, android.R.style.Theme);
	}
}
