package com.zalbevan.android.app.sportsnews;

/**
 * Logging switches read by the app's classes.
 */
public final class Config {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean INFO = BuildConfig.DEBUG;
}
