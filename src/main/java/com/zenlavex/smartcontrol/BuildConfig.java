package com.zenlavex.smartcontrol;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
