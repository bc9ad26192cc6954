package com.fennolor.logic.sbxapplogic.MusicHistory;

/**
 * An entry of the listening history kept in memory by MusicHistoryManager; the history itself
 * lives in MusicHistoryDatabase.
 */
public class MusicRecentItem
{
}
