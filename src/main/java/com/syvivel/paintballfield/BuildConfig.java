package com.syvivel.paintballfield;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
