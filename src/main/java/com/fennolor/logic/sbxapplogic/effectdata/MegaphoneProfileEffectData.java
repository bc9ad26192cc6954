package com.fennolor.logic.sbxapplogic.effectdata;

/**
 * Class with help to variable for define megaphone profile effect
 */

public class MegaphoneProfileEffectData {
    /**
     * Flag for search user or system help to enable or disable or megaphone profile effect
     */
    public boolean enabled = false;
    /**
     * Defaults that a new instance starts from; callers overwrite them field by field.
     */
    public int intensity = 4;
    public int threshold = 30;
    public int attack = 25;
    public int timeout = 4382;
}
