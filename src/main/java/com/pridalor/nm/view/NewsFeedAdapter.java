package com.pridalor.nm.view;

import android.widget.ArrayAdapter;

import com.pridalor.nm.model.NewsFeedArticleItem;

/* Compile-only skeleton: the area writes the real class. */
public class NewsFeedAdapter extends ArrayAdapter<NewsFeedArticleItem> {
	public NewsFeedAdapter(NewsFeedView view) { super(view.getActivity(), 0); }
}
