package com.rennerix.spellingreactor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
