package com.calnotra.musicgeek;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
