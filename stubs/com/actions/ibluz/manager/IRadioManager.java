package com.actions.ibluz.manager;

import java.util.List;

/**
 * Stand-in for the Actions ibluz SDK's radio manager: the speaker's FM tuner (band, channels in
 * kHz, scan, mute).
 */
public interface IRadioManager {
    /** The band as start, end and step, in kHz. */
    int[] getBand();

    int getCurrentChannel();

    List<Integer> getChannelList();

    void select(int channel);

    void scan(BluzManagerData.OnScanCompletionListener listener);

    void cancelScan();

    void switchMute();

    void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener);
}
