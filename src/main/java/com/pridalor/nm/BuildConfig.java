package com.pridalor.nm;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pridalor.vios";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vios";
  public static final int VERSION_CODE = 5003040;
  public static final String VERSION_NAME = "5.3.4";
}
