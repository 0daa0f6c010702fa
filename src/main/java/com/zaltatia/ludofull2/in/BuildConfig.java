package com.zaltatia.ludofull2.in;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zaltatia.ludofull2.in";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.0";
}
