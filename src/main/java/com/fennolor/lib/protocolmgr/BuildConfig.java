package com.fennolor.lib.protocolmgr;

public final class BuildConfig {
}
