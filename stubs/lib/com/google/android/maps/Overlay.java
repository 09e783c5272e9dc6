package com.google.android.maps;

/* Compile-only skeleton: the area writes the real class. */
public class Overlay {
}
