package ar.com.talmedex.akoko;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ar.com.example.akoko";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 30018;
  public static final String VERSION_NAME = "3.2.2";
  public static final boolean DONATED = false;
}
