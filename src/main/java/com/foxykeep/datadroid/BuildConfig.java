package com.foxykeep.datadroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
