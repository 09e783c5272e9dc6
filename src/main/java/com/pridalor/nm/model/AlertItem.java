package com.pridalor.nm.model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class AlertItem {
	public int alertId;
	public boolean moreAlertsItem;
	public Types.AlertStatusType status;
	public String title;
	public String text;
	public Date createDate;
	public Calendar expireDate;
	public String bannerFilename;
	public List<Integer> bannerRowColor;
	public int bannerWidth;
	public int bannerHeight;
}
