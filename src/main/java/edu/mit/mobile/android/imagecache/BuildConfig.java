package edu.mit.mobile.android.imagecache;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
