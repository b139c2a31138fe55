package com.zenranex.nd91.immt_a_chs;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
