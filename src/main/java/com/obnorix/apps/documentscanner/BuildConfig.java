package com.obnorix.apps.documentscanner;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.camscan.scannerapp";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.12.6";
}
