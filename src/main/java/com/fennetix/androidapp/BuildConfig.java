package com.fennetix.androidapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.v9.androidapp.chromebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chromebook";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final boolean IS_CHROMEBOOK = true;
}
