package com.pridalor.nm.view;

/* Compile-only skeleton: the area writes the real class. */
public class Route {
}
