/*
 * Supplies one row per member of memberListView.filteredMemberList. Each row shows an icon and
 * role label picked from the member's role, the full name and the member history text, all in the
 * app's default font.
 */
package com.pridalor.nm.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.Lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MemberListAdapter extends ArrayAdapter<MemberItem>
{
	Typeface font;
	MemberListView memberListView;
	int displayWidth;
	SimpleDateFormat mdyFormat;
	
	public MemberListAdapter(MemberListView memberListViewArg)
	{
		super(Globals.currentActivity, R.layout.listrowalert, memberListViewArg.filteredMemberList);
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),Globals.currentActivity.getString(R.string.DefaultFont));
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay(); 
		displayWidth = Lib.getWidth(display);
		memberListView = memberListViewArg;
		// Only a default locale whose string form equals en_US gets month-first dates. Any other
		// locale, such as en_GB, gets "dd-MM-yyyy", and both patterns use US symbols.
		if(Locale.getDefault().toString().equals(Locale.US.toString()))
			mdyFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
		else
			mdyFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	}

	/**
	 * Every row is reported as enabled, so each member row can be selected.
	 */
	public boolean areAllItemsEnabled()
	{
	    return true;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		View row = null;
       try
		{
       // Rows use the memberlistrow layout, not the one given to the base constructor. If
       // inflating throws, row stays null and null is returned.
       row = inflater.inflate(R.layout.memberlistrow, parent, false);

       MemberItem memberItem = memberListView.filteredMemberList.get(position);
 
       TextView nameTV = (TextView)row.findViewById(R.id.memberListNameTV);
       ImageView iv = (ImageView)row.findViewById(R.id.memberListIconIV);
       TextView roleTV = (TextView)row.findViewById(R.id.memberListRoleTV);
       
       TextView interestTV = (TextView)row.findViewById(R.id.memberListInterestTV);

       TextView videoViewedTV = (TextView)row.findViewById(R.id.videoViewedTV);
       
        // PROSPECT and CUSTOMER get their own icon and label. Every other role value, including
        // unknown ones, falls through to the distributor icon and label.
        if(memberItem.role == Types.RoleType.PROSPECT.getValue())
        {
           iv.setImageResource(R.drawable.member_prospect);
           roleTV.setText(memberListView.getString(R.string.MEMBER_PROSPECT_LBL_TAG));
        }
        else if(memberItem.role == Types.RoleType.CUSTOMER.getValue())
        {
           iv.setImageResource(R.drawable.member_customer);
           roleTV.setText(memberListView.getString(R.string.CUSTOMER2_LBL_TAG));
        }
        else
        {
           iv.setImageResource(R.drawable.member_rep);
           roleTV.setText(memberListView.getString(R.string.DISTRIBUTOR_LBL_TAG));
        }
        
       nameTV.setTypeface(font);
       nameTV.setText(memberItem.firstName + " " + memberItem.lastName);
       
        videoViewedTV.setTypeface(font);
    	videoViewedTV.setText(memberItem.memberHistoryText);
    	
       interestTV.setTypeface(font);
       // The interest field only gets styling here; its text is left as the layout defines it.
       interestTV.setTextColor(Color.BLACK);
        } catch(Throwable ex)
	    {
	   }
       return row;
     }
}
