package com.solriria.passenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solriria.passenger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Cheoa";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "1.0.7";
  public static final String HOST_NAME = "https://api.service.example/interface?method=";
  public static final String PSG_NAME = "https://psg.service.example/#/";
}
