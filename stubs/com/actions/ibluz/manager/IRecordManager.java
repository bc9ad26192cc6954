package com.actions.ibluz.manager;

/**
 * Stand-in for the Actions ibluz SDK's record manager: records the speaker's input onto its card
 * or USB drive (state 1 recording, 2 paused, 0 stopped).
 */
public interface IRecordManager {
    void start();

    void pause();

    void stop();

    /** Milliseconds recorded so far. */
    int getCurrentPosition();

    void setOnRecordUIChangedListener(BluzManagerData.OnRecordUIChangedListener listener);
}
