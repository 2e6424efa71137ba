package com.normenix.alabmed;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
