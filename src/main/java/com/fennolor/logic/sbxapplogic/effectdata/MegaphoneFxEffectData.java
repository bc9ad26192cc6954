package com.fennolor.logic.sbxapplogic.effectdata;

/**
 * Class help to save the megaphone effect data variable
 */

public class MegaphoneFxEffectData {
    /**
     * Flag help for search enable or disable the megaphone effect data
     */
    public boolean enabled = false;
    /**
     * help variable for define the megaphone effect level
     */
    public int level = 0;
}
