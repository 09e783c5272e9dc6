package com.pridalor.nm.view;

import android.support.v4.app.Fragment;

/* Compile-only skeleton: the area writes the real class. */
public class BannerImageFragment extends Fragment {
	public static BannerImageFragment newInstance(String file, String url, int ext, int width, int height) { return new BannerImageFragment(); }
}
