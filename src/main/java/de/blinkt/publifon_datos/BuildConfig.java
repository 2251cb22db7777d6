package de.blinkt.publifon_datos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.cordova.publifon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 21010235;
  public static final String VERSION_NAME = "1.1.98";
  public static final boolean openvpn3 = true;
}
