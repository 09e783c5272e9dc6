// Stand-in for the novoda image-loader library, not the real library.
package com.novoda.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.novoda.imageloader.core.model.ImageTag;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the novoda image-loader's ImageManager, not the real library.
 * getLoader().load(imageView) fetches the URL of the view's ImageTag in the background and shows
 * it, unless the view has been given another tag meanwhile (recycled list rows). Images fetched
 * once are kept in memory.
 */
public class ImageManager {

	/**
	 * An unbounded in-memory map with no disk cache, while the novoda library also keeps fetched
	 * images on disk.
	 */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Loader loader = new Loader();

	public Loader getLoader() {
		return loader;
	}

	public class Loader {

		public void load(final ImageView imageView) {
			final ImageTag tag = (ImageTag) imageView.getTag();
			Bitmap cached = cache.get(tag.url);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
			if (tag.loadingResourceId != 0) {
				imageView.setImageResource(tag.loadingResourceId);
			} else {
				imageView.setImageBitmap(null);
			}
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						InputStream in = new URL(tag.url).openStream();
						try {
							return BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						cache.put(tag.url, bitmap);
					}
					if (imageView.getTag() != tag) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else if (tag.notFoundResourceId != 0) {
						imageView.setImageResource(tag.notFoundResourceId);
					}
				}
			}.execute();
		}
	}
}
