/*
 * Builds one list row per media group. Each row can show a master-category heading and a category
 * heading, then a horizontal RecyclerView filled by a MediaGridRowAdapter made for that position.
 * Rows read their data from mediaGridView.filteredMediaList, the same list handed to the
 * ArrayAdapter base. Every RecyclerView and row adapter created is stored in two maps keyed by
 * position, and the RecyclerView map is passed into each row adapter. cleanup() releases all saved
 * row adapters and then sets both maps to null.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.util.Lib;

import java.util.HashMap;
import java.util.Iterator;

public class MediaGridAdapter extends ArrayAdapter<MediasItem>
{
	MediaGridView mediaGridView;
	/**
	 * getView overwrites mPosition, currentViewIndex and maxViewCnt on every call, so they only
	 * describe the row built most recently.
	 */
	int displayWidth, maxViewCnt, currentViewIndex, mPosition;
	boolean onFirstOrLastView;
	/**
	 * A second getView for the same position replaces both map entries, so cleanup reaches only
	 * the latest row adapter for each position.
	 */
	public HashMap<Integer, RecyclerView> recyclerVM;				// Saved for use by cleanup
	public HashMap<Integer, MediaGridRowAdapter> mediaGridRowAdapterM;		// Saved for use by cleanup
	Typeface font;
	
	public MediaGridAdapter(MediaGridView arg)
	{
		super(Globals.currentActivity, R.layout.medialistrow, arg.filteredMediaList);
		mediaGridView = arg;
		currentViewIndex = 0;
		onFirstOrLastView = false;
		recyclerVM = new HashMap<Integer, RecyclerView>();
		mediaGridRowAdapterM = new HashMap<Integer, MediaGridRowAdapter>();
		// The typeface is loaded once, from the asset named by the DefaultFont string, and shared
		// by every row.
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),Globals.currentActivity.getString(R.string.DefaultFont));
	}

	   public void cleanup()
	   {
		   	Iterator iter = mediaGridRowAdapterM.values().iterator();
		   	while (iter.hasNext()) 
		   	{
		   		MediaGridRowAdapter mediaGridRowAdapter = (MediaGridRowAdapter)iter.next();
		   		mediaGridRowAdapter.cleanup();
		   	}
	    	// Each row adapter's own cleanup runs first. The maps are then emptied and dropped, so
	    	// a later getView fails at its first map access inside its try and returns a row with
	    	// no row adapter.
	    	mediaGridRowAdapterM.clear();
	    	recyclerVM.clear();
   			mediaGridRowAdapterM = null;
   			recyclerVM = null;
	   }
	
   public View getView(int position, View convertView, ViewGroup parent) 
   {
	  LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
      // The row is inflated against parent without attaching it, so the list view adds the row
      // itself.
      View row = inflater.inflate(R.layout.medialistrow, parent, false);
      try
	   {
            mPosition = position;
            currentViewIndex = 0;
    	    MediasItem mediasItem = mediaGridView.filteredMediaList.get(mPosition);

    	    View masterCategoryNameV = row.findViewById(R.id.masterCategoryNameV);
    	    TextView masterCategoryNameTV = (TextView)row.findViewById(R.id.masterCategoryNameTV);
    	    View masterCategoryNameBelowV = row.findViewById(R.id.masterCategoryNameBelowV);
    	    TextView categoryNameTV = (TextView)row.findViewById(R.id.categoryNameTV);
    	    ImageView iv = (ImageView)row.findViewById(R.id.mediaGridCategoryArrowIV);

    	    if(mediasItem != null)
    	    {
        	    maxViewCnt = mediasItem.mediasArray.size();

	        	masterCategoryNameTV.setTypeface(font, Typeface.BOLD);
	        	masterCategoryNameTV.setTextSize(16);
	    		categoryNameTV.setTextSize(16);
	        	categoryNameTV.setTypeface(font, Typeface.BOLD_ITALIC);
				// All heading views start collapsed to zero height. Only the category loop below
				// reopens the ones it fills, so a group with no titled category shows just its
				// media strip.
				masterCategoryNameV.getLayoutParams().height = 0;
				masterCategoryNameTV.getLayoutParams().height = 0;
				iv.getLayoutParams().height = 0;
				categoryNameTV.getLayoutParams().height = 0;
				masterCategoryNameBelowV.getLayoutParams().height = 0;
				
				for( MediaCategoryItem item: mediasItem.mediaCategories)
				{
	        		String str = item.title;
	        		if(str.equals("") == false)
	        		{
	        			// A category with a nonzero categoryId and a zero masterCategoryId fills
	        			// the master heading. One with both ids nonzero fills the category
	        			// heading, and categoryId 0 is ignored, as are empty titles. With several
	        			// of one kind the last title wins: master-level categories "A" then "B"
	        			// show "B".
	        			if(item.categoryId != 0 && item.masterCategoryId == 0)	// Is Master category
	        			{
	 		        	    masterCategoryNameTV.setText(str);
							masterCategoryNameTV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 30);
							masterCategoryNameV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 5);
	        			}
	        			else if(item.categoryId != 0 && item.masterCategoryId != 0)
	        			{
	 		        	    categoryNameTV.setText(str);
							categoryNameTV.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 25);
							iv.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 12);
							masterCategoryNameBelowV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 5);
	        			}
	        		}
				}			

	    	    RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.mediaListRowRL);
	  	      	RecyclerView recyclerView = (RecyclerView)rl.findViewById(R.id.mediaRowRV);
		  	 	recyclerView.getLayoutParams().height = mediaGridView.cellHeight;
		  	 	// The RecyclerView is stored before the row adapter is built, so the map handed to
		  	 	// the adapter's constructor already holds this row's RecyclerView.
		  	 	recyclerVM.put(new Integer(position), recyclerView);

		  	    recyclerView.setHasFixedSize(true);
		  	    
	  	 	// use a linear layout manager
		  	    LinearLayoutManager layoutManager = new LinearLayoutManager(mediaGridView.getActivity(), LinearLayoutManager.HORIZONTAL, false);
		  	    recyclerView.setLayoutManager(layoutManager);
  	    

		  	  
		  	// create an adapter
				MediaGridRowAdapter adapter = new MediaGridRowAdapter(mediaGridView, recyclerVM, position);

			// set adapter
		  	    recyclerView.setAdapter(adapter);
		  	    mediaGridRowAdapterM.put(new Integer(position), adapter);
			    
			    adapter.notifyDataSetChanged();
    	    }
    	   }
        catch(Exception ex)
	  	{
	    }
        catch(Throwable ex)
        {
	    }
      // The row is returned even when setup threw partway, carrying whatever was applied before
      // the failure.
      return row;
   }
}
