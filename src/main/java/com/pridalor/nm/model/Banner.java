package com.pridalor.nm.model;

import org.json.JSONObject;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class Banner {
	public int mBannerType, mAutoSlideDelaySec, mBannerWidth, mBannerHeight, mBorderLineTop, mBorderLineBottom, mExternalWeb;
	public List<Integer> mBorderLineTopColor, mBorderLineBottomColor;
	public String mFile, mUrl;
	public Banner(JSONObject row) {}
}
