package com.lantatix.filemanager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
