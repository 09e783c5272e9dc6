/*
 * Builds one banner page. newInstance packs the file name, link and ext flag into the arguments,
 * and onCreateView reads them back, wires the tap and starts an AsyncTask. That task downloads the
 * image from hostStr plus the file name and decodes it off the main thread. The image appears only
 * if both steps succeed; otherwise the view stays as the layout left it.
 */
package com.pridalor.nm.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One page of the home screen's banner pager: the banner image, fetched from the server by its
 * file name. A tap opens the banner's url, in the outside browser when ext is 1, else in a
 * WebPageView.
 */
public class BannerImageFragment extends Fragment
{
	ImageView imageView;

	public static BannerImageFragment newInstance(String file, String url, int ext, int width, int height)
	{
		BannerImageFragment f = new BannerImageFragment();
		Bundle args = new Bundle();
		args.putString("file", file);
		args.putString("url", url);
		args.putInt("ext", ext);
		f.setArguments(args);
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.bannerimage, container, false);
		imageView = (ImageView)view.findViewById(R.id.bannerIV);

		// Read once here so that the click handler can use final copies.
		final String url = getArguments().getString("url");
		final int ext = getArguments().getInt("ext");
		imageView.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				// A banner without a link ignores taps.
				if (url == null || url.length() == 0)
					return;
				if (ext == 1)
				{
					// Any ext other than 1 opens inside the app instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else
				{
					Bundle b = new Bundle();
					b.putString("webScreenLoadUrl", url);
					b.putBoolean("webViewFooter", true);
					Fragment newFragment = new WebPageView();
					newFragment.setArguments(b);
					FragmentUtil.add(newFragment);
				}
			}
		});

		new AsyncTask<String, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(String... params)
			{
				try
				{
					// Both timeouts use Constants.HttpTimeout, so a stalled server ends the task
					// with null rather than leaving it waiting.
					HttpURLConnection conn = (HttpURLConnection)new URL(params[0]).openConnection();
					conn.setConnectTimeout(Constants.HttpTimeout);
					conn.setReadTimeout(Constants.HttpTimeout);
					InputStream in = conn.getInputStream();
					// decodeStream returns null for data it can't decode, and onPostExecute treats
					// that the same as a failed download.
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					return bmp;
				} catch (Exception e)
				{
					Log.e("Banner", "" + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bmp)
			{
				// On null nothing is set, and the image view keeps what its layout gives it.
				if (bmp != null)
					imageView.setImageBitmap(bmp);
			}
		}.execute(Globals.hostStr + getArguments().getString("file"));

		return view;
	}
}
