package com.rallario;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
