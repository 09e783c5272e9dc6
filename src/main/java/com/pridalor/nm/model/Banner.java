/*
 * Parses one banner JSON object into public fields. Width, Height and File are required and throw
 * JSONException when absent; the rest fall back to defaults: type 0, a 10 second slide delay, no
 * borders, an empty Url and ExternalWeb 0.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner of the login reply's banner array. The image is the server file mFile; a tap opens
 * mUrl, outside the app when mExternalWeb is 1. The border colours are [red, green, blue] lists.
 */
public class Banner {

    public int mBannerType;
    public int mAutoSlideDelaySec;
    public int mBannerWidth;
    public int mBannerHeight;
    public int mBorderLineTop;
    public List<Integer> mBorderLineTopColor = new ArrayList<Integer>();
    public int mBorderLineBottom;
    public List<Integer> mBorderLineBottomColor = new ArrayList<Integer>();
    public String mFile;
    public String mUrl;
    public int mExternalWeb;

    public Banner(JSONObject row) throws JSONException {
        mBannerType = row.optInt("BannerType", 0);
        mAutoSlideDelaySec = row.optInt("AutoSlideDelaySec", 10);
        mBannerWidth = row.getInt("Width");
        mBannerHeight = row.getInt("Height");
        mBorderLineTop = row.optInt("BorderLineTop", 0);
        mBorderLineBottom = row.optInt("BorderLineBottom", 0);
        // Only exactly 1 turns a border on. Any other value keeps the empty list set at the field,
        // and the colour key need not be present.
        if (mBorderLineTop == 1)
            mBorderLineTopColor = getColor(row.getJSONArray("BorderLineTopColor"));
        if (mBorderLineBottom == 1)
            mBorderLineBottomColor = getColor(row.getJSONArray("BorderLineBottomColor"));
        mFile = row.getString("File");
        mUrl = row.optString("Url", "");
        mExternalWeb = row.optInt("ExternalWeb", 0);
    }

    /**
     * Copies each element as an int, in order, so [255, 0, 0] gives a three-item list. An array of
     * any other length is kept as it is, and a non-numeric element throws JSONException.
     */
    private static List<Integer> getColor(JSONArray rgb) throws JSONException {
        List<Integer> color = new ArrayList<Integer>();
        for (int i = 0; i < rgb.length(); i++)
            color.add(rgb.getInt(i));
        return color;
    }
}
