package com.raltevo.voicebuttonplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltevo.voicebutton2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeButton";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0.1";
}
