// Stand-in for the novoda image-loader library, not the real library.
package com.novoda.imageloader.core.model;

/**
 * Stand-in for the novoda image-loader's ImageTag, not the real library. Set as an ImageView's tag,
 * it tells ImageManager's loader which URL to show there; a resource id of 0 means none.
 */
public class ImageTag {

	public final String url;
	public final int loadingResourceId;
	public final int notFoundResourceId;

	/**
	 * Width and height are ignored here, while the library scales the image to them.
	 */
	public ImageTag(String url, int loadingResourceId, int notFoundResourceId, int width, int height) {
		this.url = url;
		this.loadingResourceId = loadingResourceId;
		this.notFoundResourceId = notFoundResourceId;
	}
}
