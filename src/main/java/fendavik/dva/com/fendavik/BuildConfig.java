package fendavik.dva.com.fendavik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fendavik.dva.com.fendavik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
  public static final String ENVIRONMENT = "PROD";
  public static final String TRACKINGCODE = "UA-00000000-0";
}
