package com.jalrorex.merge;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrorex.merge";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 82467;
  public static final String VERSION_NAME = "7.10";
}
