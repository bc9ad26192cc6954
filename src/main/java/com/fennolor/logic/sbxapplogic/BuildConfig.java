package com.fennolor.logic.sbxapplogic;

public final class BuildConfig {
}
