package com.welvito.inm;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( "true" );
}
