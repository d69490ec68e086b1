package de.belvezo.messenger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.belvezo.messenger";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 184;
  public static final String VERSION_NAME = "4.8.1";
}
