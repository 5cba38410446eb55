package com.fenrenix.demo8;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
