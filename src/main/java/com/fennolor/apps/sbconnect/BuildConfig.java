package com.fennolor.apps.sbconnect;

public final class BuildConfig {
}
