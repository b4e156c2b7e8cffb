package com.belletia.firstcarrental;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
