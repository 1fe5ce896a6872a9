package com.soltaria.pack;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
