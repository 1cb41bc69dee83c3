package com.aldemex.plaza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
