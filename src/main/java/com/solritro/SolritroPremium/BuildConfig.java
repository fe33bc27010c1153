package com.solritro.SolritroPremium;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
