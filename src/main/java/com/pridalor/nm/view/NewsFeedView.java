/*
 * Shows a list of news feeds and their latest articles. On the first resume after its view is
 * created, it sends a NewsFeedMessage and shows progress; when the one-time info panel is due,
 * this waits until the panel is dismissed. The reply arrives as a local broadcast. handleMsg turns
 * it into newsfeedList, installs a NewsFeedAdapter and hands the feed URLs to an RSSUtil, whose
 * callback displayFeeds flattens the fetched articles into newsfeedArticleList for the adapter.
 * Tapping a list entry opens its URL in a WebPageView, and the three broadcast receivers are
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.RSSListener;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.NewsFeedArticleItem;
import com.pridalor.nm.model.NewsFeedItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.NewsFeedMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.RSSUtil;

import java.util.ArrayList;
import java.util.List;

import nl.matshofman.saxrssreader.RssItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedView extends ExtListFragment
{
	/**
	 * Feeds are kept in reply order. displayFeeds pairs the n-th RSS result with the n-th entry
	 * here, so this order must match the URL order given to rssUtil.
	 */
	public ArrayList<NewsFeedItem> newsfeedList = new ArrayList<NewsFeedItem>();
	/**
	 * Flat list shown by the adapter: one header entry per feed, followed by that feed's articles.
	 * List positions index straight into it.
	 */
	public ArrayList<NewsFeedArticleItem> newsfeedArticleList = new ArrayList<NewsFeedArticleItem>();
	Typeface font;				// Font for the view texts
	/**
	 * Created on the first successful reply and then kept, so its listener is set only once per
	 * view.
	 */
	RSSUtil rssUtil;
	/**
	 * Set in onCreateView so the feed request goes out once per created view, not on every resume.
	 */
	boolean firstOnResume;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.listviewnewsfeed, container, false);

		firstOnResume = true;
		// Cleared with each new view, so the first successful reply after it creates a fresh
		// RSSUtil.
		rssUtil = null;

		font = Typeface.createFromAsset(getActivity().getAssets(),getActivity().getString(R.string.DefaultFont));
		Globals.currentActivity.analyticLog("VID start");

      	TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
      	emptyText.setTypeface(font, Typeface.NORMAL);
      	emptyText.setTextSize(18);
      	
       	final Button backBtn = (Button)parentView.findViewById(R.id.newsfeedButtonMainMenuSubMainList);
       	// Touch down shows the pressed background. Touch up restores the normal one and runs
       	// backBtnCB, and returning true consumes both events.
       	backBtn.setOnTouchListener(new OnOneTouchListener()
       	{
       		@Override
       		public boolean onOneTouchDown(View v, final MotionEvent event)
       		{
       			backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
       			return(true);
       		}

       		public boolean onOneTouchUp(View v, final MotionEvent event)
       		{
       			backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
       			backBtnCB();
       			return(true);
       		}
       	});       	
       	
      	TextView tv = (TextView)parentView.findViewById(R.id.newsfeednameSubMainListTV);
      	tv.setText(getString(R.string.NEWS_TAG));
      	tv.setTypeface(font);
      	ImageView iv = (ImageView)parentView.findViewById(R.id.newsfeednameSubMainListIV);
      	iv.setImageResource(R.drawable.icon_profile);

        // Message intent listeners
        IntentFilter iff= new IntentFilter("messageReceiveIntent");
        // Each receiver acts only when the intent's msgType extra equals MsgTypeNewsFeedMessage,
        // and it ignores all other messages on these actions.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
        IntentFilter iff1= new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
        IntentFilter iff2= new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

        return parentView;
 	}

	@Override
	public void onDestroyView() 
	{
	        super.onDestroyView();

	        // Unregistering here pairs with registering in onCreateView, so a recreated view does
	        // not add a second set of receivers.
	        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
	        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	public void onResume()
	{
		super.onResume();
		if(firstOnResume == true)
		{
			firstOnResume = false;			
			// When the info panel is due, the request is held back until its continue button is
			// tapped; otherwise it is sent at once.
			if(Globals.firstTimeNewsFeedView && !Globals.hideInfoPage)
	   		{
	   		 	final Button btn;
	   			final LayoutInflater inflater = getActivity().getLayoutInflater();
	   		 	final RelativeLayout firstTimeRL = (RelativeLayout)parentView.findViewById(R.id.newsfeedViewSubMainListRL);
	   		 	final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
	   		 	TextView tv = (TextView)firstTimeV.findViewById(R.id.infoLblId);
	   		 	tv.setTypeface(font, Typeface.BOLD);
	   		 	tv.setTextSize(18);
	   		 	tv.setText(getString(R.string.INFO_VIEW_NEWSFEED_MSG_TAG));
	   		 	firstTimeRL.addView(firstTimeV);
	   		 	
	       		btn = (Button)firstTimeV.findViewById(R.id.continueId);
	       		btn.setOnClickListener(new OnOneClickListener()
	       		{
	       			@Override
	       			public void onOneClick(View v)
	       			{
	       				// The flag is cleared both in preferences and in Globals, so the panel
	       				// does not show again in this run or in later ones. commit writes
	       				// synchronously, before the panel is removed.
	       				SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	       				SharedPreferences.Editor editor = settings.edit();
	       				editor.putBoolean("SharedPreferencesFirstTimeNewsFeedView", false);
	       				Globals.firstTimeNewsFeedView = false;
	       				editor.commit();
	       				firstTimeRL.removeView(firstTimeV);
	       				// After the panel is dismissed, the same request and progress view start
	       				// as in the direct path.
	       				NewsFeedMessage.send();
	       				Lib.ShowProgress(getActivity());
	       			}
	       		});
       		}
			else
			{
				NewsFeedMessage.send();
				Lib.ShowProgress(getActivity());
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
        super.onListItemClick(l, v, position, id);
        
 		Bundle b = new Bundle();
 		if(b != null)
 		{
 			// Header entries carry their feed's TitleURL and article entries carry their own link.
 			// Feed A with two articles gives position 0 for A's header and positions 1 and 2 for
 			// its articles, so tapping position 0 opens A's title URL.
 			NewsFeedArticleItem newsFeedArticleItem = newsfeedArticleList.get(position);
 			if(newsFeedArticleItem != null)
 			{
 	 	        	b.putString("webScreenLoadUrl", newsFeedArticleItem.url);
 	 	        	b.putInt("webScreenType", Types.WebViewType.NO_TYPE.getValue());
 	 	        	b.putBoolean("webViewFooter", true);
 	 	        	b.putBoolean("webViewFragmentDetach", true);
 			}
 		}
		Fragment newFragment = new WebPageView();
		newFragment.setArguments(b);
        FragmentUtil.add(newFragment);
    }

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            // Intents without a msgType extra read as MsgTypeUnknown and are ignored.
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            if (msgType == Constants.MsgTypeNewsFeedMessage)
            {
            	 try
                 {
                 // Check for valid JSON
                 String jsonStr = intent.getStringExtra("msgMsg");
                 // Progress is removed before the null check, so even a reply without a body
                 // clears the spinner. Malformed JSON ends in the catch.
                 Lib.RemoveProgress();
                 if(jsonStr != null)
                 {
                 	JSONObject jsonObj = new JSONObject(jsonStr);
 	                handleMsg(msgType, jsonObj);
                 }
                 }catch(Exception e){};
                 return;
              }
        }
    };

    private BroadcastReceiver  onMsgProgress = new BroadcastReceiver()
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            final int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
          	 	try {
           	 		if (msgType == Constants.MsgTypeNewsFeedMessage)
                		{
                        	// A missing progress type defaults to PROGRESS_RETRY2, and every type
                        	// other than PROGRESS_RETRY1 shows the second retry view.
                        	Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
                        	if(progressType == Types.ProgressViewType.PROGRESS_RETRY1)
                        		Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                        	else
                        		Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
           	 		}
          	 	} catch(Exception ex)
        	 	{}
        }
    };

    // Network error
    private BroadcastReceiver  onMsgError = new BroadcastReceiver()
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            final int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
          	 	try {
           	 		if (msgType == Constants.MsgTypeNewsFeedMessage)
                		{
           	 			// Only show popup if activity is currently visible, otherwise mark it as pending
                		if(NmApplication.isActivityVisible())
                		{
                			Lib.RemoveProgress();
                    		Lib.ShowErrorAlertDialog(null, false);
                		}
                		else
                			pendingPop = true;
           	 	}
          	 	} catch(Exception ex)
        	 	{}
        }
    };
    
    /**
     * Status is required: without it the generic network error alert shows and nothing else
     * happens. Text is optional. Any status other than 1 ends with an alert that uses Text when
     * present, so {"Status":0,"Text":"Busy"} shows Busy and {"Status":0} shows the generic
     * message.
     */
    private void handleMsg(final int msgType, final JSONObject responseObj)
	{
			if(responseObj != null)
			{
				int status = -1;
				String text = null;
				try {
				 status = responseObj.getInt("Status");
				 
			} catch(JSONException e)
			{
		    	Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG), getActivity().getString(R.string.OK_LBL_TAG));
				 return;
			}
				try {
				 text = responseObj.getString("Text");
			} catch(JSONException e) 
			{
			}
			
			 if(status != 1)
			 {
				if(text != null)
					Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), text, getActivity().getString(R.string.OK_LBL_TAG));
				else
			    	Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG), getActivity().getString(R.string.OK_LBL_TAG));
				return;
			 }
			
			// Success
			 if(msgType == Constants.MsgTypeNewsFeedMessage)
			 {
				 try {
					
					// The RSSUtil is built on the first success only, and its listener forwards
					// each fetched batch to displayFeeds.
					if(rssUtil == null)
					{
						rssUtil = new RSSUtil();
						rssUtil.setRSSListener(new RSSListener()
						{
							public void onNewFeed(List<List<RssItem>> rssItemsList)
							{
								displayFeeds(rssItemsList);
							}
						});					

					}
					
					// A reply without a Newsfeeds array lands in the JSONException handler below
					// and shows the generic network error alert.
					JSONArray jArray = responseObj.getJSONArray("Newsfeeds");
					// Each reply carries the whole feed list, so it replaces the feeds held.
					newsfeedList.clear();
					for(int i=0; i<jArray.length();++i)
					{
						 final JSONObject row = jArray.getJSONObject(i);	
	   			        NewsFeedItem newsFeedItem = new NewsFeedItem();
	   			        newsFeedItem.init();
	   			        // The item is added before its fields are read. A missing key throws, ends
	   			        // processing, and leaves that item partly filled in the list until the next
	   			        // reply.
	   			        newsfeedList.add(newsFeedItem);
		   			 newsFeedItem.newsFeedId = row.getInt("NewsFeedId");
		   			 newsFeedItem.title = row.getString("Title");
		   			 newsFeedItem.URL = row.getString("URL");
		   			 newsFeedItem.titleURL = row.getString("TitleURL");
		   			 newsFeedItem.refreshIntervalInSec = row.getInt("RefreshIntervalInSec");
		   			 newsFeedItem.displayArticlesPerFeed = row.getInt("DisplayArticlesPerFeed");
		   			 newsFeedItem.displayLinesPerArticle = row.getInt("DisplayLinesPerArticle");
		   			 newsFeedItem.sequence = row.getInt("Sequence");
		   			 // Only the first feed's refresh interval is given to rssUtil; the intervals
		   			 // of later feeds are stored but not applied here.
		   			 if(i==0)
		   				 rssUtil.setRefreshIntervalInSec(newsFeedItem.refreshIntervalInSec);
					}

					// Articles from earlier fetches are dropped and a new adapter is installed.
					// The list shows no articles until displayFeeds runs.
					newsfeedArticleList.clear();
					setListAdapter(new NewsFeedAdapter(this));

					// An empty feed list reveals emptyListTV and starts no fetch. Otherwise the
					// URLs go to rssUtil in newsfeedList order.
					if(newsfeedList.size() == 0)
						 parentView.findViewById(R.id.emptyListTV).setVisibility(TextView.VISIBLE);
					else
					{
				    	 List<String> urls = new ArrayList<String>();
				    	 for(NewsFeedItem feed:newsfeedList)
				    		 urls.add(feed.URL);   		 
							rssUtil.addNewsFeeds(urls);
					}
				 } catch(JSONException e) 
				 {
				    Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG), getActivity().getString(R.string.OK_LBL_TAG));
				    return;
				 }
			 }
		}
	}

    /**
     * Rebuilds newsfeedArticleList from one list of RSS items per feed, in newsfeedList order.
     * rssItemsList must not have more entries than newsfeedList, or the get below throws. Each
     * feed's article titles, dates and links are also stored on its NewsFeedItem.
     */
    public void displayFeeds(List<List<RssItem>> rssItemsList)
    {
    	Lib.RemoveProgress();
    	int index = 0;
    	newsfeedArticleList.clear();

    	for(List<RssItem> rssItems: rssItemsList)
    	{
    		NewsFeedItem newsFeedItem = newsfeedList.get(index);
	        NewsFeedArticleItem newsFeedArticleItem = new NewsFeedArticleItem();
	        newsFeedArticleItem.init();
	        newsfeedArticleList.add(newsFeedArticleItem);
    		newsFeedArticleItem.title = new String(newsFeedItem.title);
    		newsFeedArticleItem.url = new String(newsFeedItem.titleURL);
    		// The header entry reuses the feed's title and TitleURL, so tapping it opens TitleURL.
    		newsFeedArticleItem.isHeader = true;

    		// Fresh lists are made on each call, so a refresh replaces the feed's articles rather
    		// than appending to them.
    		newsFeedItem.articleTitles = new ArrayList<String>();
    		newsFeedItem.articleDates = new ArrayList<String>();
    		newsFeedItem.articleURLs = new ArrayList<String>();

			int articleIndex = 0;
			for(RssItem rssItem : rssItems)
			{
				newsFeedItem.articleTitles.add(new String(rssItem.getTitle()));
				newsFeedItem.articleDates.add(new String(Lib.DateTimeToLocalPrintable(rssItem.getPubDate())));
				newsFeedItem.articleURLs.add(new String(rssItem.getLink()));
		        NewsFeedArticleItem newsFeedArticleItem1 = new NewsFeedArticleItem();
		        newsFeedArticleItem1.init();
		        newsfeedArticleList.add(newsFeedArticleItem1);
				newsFeedArticleItem1.title = new String(rssItem.getTitle());
				newsFeedArticleItem1.date = new String(Lib.DateTimeToLocalPrintable(rssItem.getPubDate()));
				newsFeedArticleItem1.url = new String(rssItem.getLink());
				newsFeedArticleItem1.isHeader = false;
				
				++articleIndex;
				// The count is checked after an article is added. With displayArticlesPerFeed 3
				// and five items, three are kept, and a value of 0 still keeps one.
				if(articleIndex >= newsFeedItem.displayArticlesPerFeed)
					break;
			}
			++index;
    	}
		// The adapter installed by handleMsg is told to redraw from the rebuilt list.
		ArrayAdapter<NewsFeedArticleItem> adapter = (ArrayAdapter<NewsFeedArticleItem>) getListAdapter();
		adapter.notifyDataSetChanged();
    }
}
