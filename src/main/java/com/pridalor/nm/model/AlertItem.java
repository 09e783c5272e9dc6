/*
 * A plain data holder with public fields filled by the code that builds the alert list; nothing is
 * computed here.
 */
package com.pridalor.nm.model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One alert row of the alert list. A moreAlertsItem row stands for the older alerts not loaded yet
 * and carries no alert data.
 */
public class AlertItem {

    public int alertId;
    public Types.AlertStatusType status;
    public String title;
    public String text;
    public Date createDate;
    /**
     * expireDate, bannerFilename and bannerRowColor stay null unless set, and the int fields start
     * at 0.
     */
    public Calendar expireDate = null;
    public boolean moreAlertsItem = false;
    public String bannerFilename = null;
    public List<Integer> bannerRowColor = null;
    public int bannerWidth;
    public int bannerHeight;

    public AlertItem() {

    }
}
