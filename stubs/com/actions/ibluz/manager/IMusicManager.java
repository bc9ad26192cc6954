package com.actions.ibluz.manager;

/**
 * Stand-in for the Actions ibluz SDK's music manager: the track list of the speaker's current
 * storage (card or USB drive), its folders, and playback.
 */
public interface IMusicManager {
    int getCurrentPosition();

    int getDuration();

    int getPListSize();

    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void getRemoteMusicFolders(int start, int count, BluzManagerData.OnRemoteMusicFoldersReadyListener listener);

    void getRemoteMusicFoldersStatus(BluzManagerData.OnRemoteMusicFoldersStatusListener listener);

    void play();

    void pause();

    void next();

    void previous();

    void select(int index);

    void setLoopMode(int loopMode);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);
}
