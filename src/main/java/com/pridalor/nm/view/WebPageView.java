package com.pridalor.nm.view;

import android.support.v4.app.Fragment;

/* Compile-only skeleton: the area writes the real class. */
public class WebPageView extends Fragment {
}
