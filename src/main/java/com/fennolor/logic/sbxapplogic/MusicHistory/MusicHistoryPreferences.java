/*
 * Declares a single shared preference key constant, whose value is null.
 */
package com.fennolor.logic.sbxapplogic.MusicHistory;

public class MusicHistoryPreferences {

	public static final String preferencesKey = null;
}
