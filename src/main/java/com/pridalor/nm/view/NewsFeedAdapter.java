/*
 * Turns the news view's flat newsfeedArticleList into list rows, each inflated fresh: a header row
 * shows only its bold title, and an article row shows its title and date. An article's feed in
 * newsfeedList is found by counting header rows from the top down to the article, which assumes
 * the headers appear in the same order as newsfeedList.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.NewsFeedArticleItem;
import com.pridalor.nm.model.NewsFeedItem;

/**
 * One row per NewsFeedArticleItem in the news view's newsfeedArticleList: a feed's header row
 * (its title) or an article row (title and local date). An article title shows at most its feed's
 * displayLinesPerArticle lines; the feed is the one of the nearest header row above.
 */
public class NewsFeedAdapter extends ArrayAdapter<NewsFeedArticleItem>
{
	Typeface font;
	NewsFeedView newsFeedView;

	public NewsFeedAdapter(NewsFeedView newsFeedViewArg)
	{
		// The adapter is backed by the same list object that the view holds, so getView reads
		// newsfeedArticleList directly.
		super(Globals.currentActivity, R.layout.listrownewsfeed, newsFeedViewArg.newsfeedArticleList);
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),Globals.currentActivity.getString(R.string.DefaultFont));
		newsFeedView = newsFeedViewArg;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored, so hiding views with
		// GONE never carries over to another position.
		View row = inflater.inflate(R.layout.listrownewsfeed, parent, false);

		NewsFeedArticleItem newsFeedArticleItem = newsFeedView.newsfeedArticleList.get(position);

		TextView headerTV = (TextView)row.findViewById(R.id.newsfeedHeaderTV);
		TextView titleTV = (TextView)row.findViewById(R.id.newsfeedArticleTitleTV);
		TextView dateTV = (TextView)row.findViewById(R.id.newsfeedArticleDateTV);
		headerTV.setTypeface(font, Typeface.BOLD);
		titleTV.setTypeface(font);
		dateTV.setTypeface(font);

		if(newsFeedArticleItem.isHeader)
		{
			headerTV.setText(newsFeedArticleItem.title);
			titleTV.setVisibility(View.GONE);
			dateTV.setVisibility(View.GONE);
		}
		else
		{
			headerTV.setVisibility(View.GONE);
			titleTV.setText(newsFeedArticleItem.title);
			dateTV.setText(newsFeedArticleItem.date);

			// Counts the headers at or above position, minus one. Example: rows [H, A, A, H, A] at
			// position 4 see headers at 0 and 3, so feedIndex is 1 and selects the second feed of
			// newsfeedList. The list must begin with a header, or feedIndex stays -1.
			int feedIndex = -1;
			for(int i = 0; i <= position; ++i)
				if(newsFeedView.newsfeedArticleList.get(i).isHeader)
					++feedIndex;
			NewsFeedItem newsFeedItem = newsFeedView.newsfeedList.get(feedIndex);
			// Zero or a negative value leaves the title unlimited; a positive value caps it at
			// that many lines, ending in an ellipsis.
			if(newsFeedItem.displayLinesPerArticle > 0)
			{
				titleTV.setMaxLines(newsFeedItem.displayLinesPerArticle);
				titleTV.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
		return row;
	}
}
