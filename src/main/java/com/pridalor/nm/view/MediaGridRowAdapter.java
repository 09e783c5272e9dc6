package com.pridalor.nm.view;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

/* Compile-only skeleton: the area writes the real class. */
public class MediaGridRowAdapter extends RecyclerView.Adapter<MediaGridRowAdapter.CustomViewHolder> {
	public Animator audioPdfLoadingA;
	public MediaGridRowAdapter(MediaGridView view, HashMap<Integer, RecyclerView> recyclerVM, int position) {}
	public static String getPdfFilenameFromUrl(Context context, String url) { return null; }
	public void cleanup() {}
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
	public void onBindViewHolder(CustomViewHolder holder, int position) {}
	public int getItemCount() { return 0; }
	public class CustomViewHolder extends RecyclerView.ViewHolder {
		public ImageView audioPdfLoadingIV;
		public CustomViewHolder(View view) { super(view); }
	}
}
