package com.pridalor.nm.view;

import com.pridalor.nm.ExtFragment;

/* Compile-only skeleton: the area writes the real class. */
public class ReportView extends ExtFragment {
}
