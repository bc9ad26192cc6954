package com.fennolor.lib.utility;

public final class BuildConfig {
}
