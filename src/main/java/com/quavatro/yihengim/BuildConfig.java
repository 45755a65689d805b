package com.quavatro.yihengim;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
