package com.pridalor.nm.view;

import com.novoda.imageloader.core.ImageManager;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.model.AlertItem;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class AlertListView extends ExtFragment {
	public List<AlertItem> filteredAlertList;
	public boolean editModeB;
	public boolean[] editModeSelectL;
	public ImageManager imageManager;
}
