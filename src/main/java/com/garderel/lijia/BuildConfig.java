package com.garderel.lijia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
