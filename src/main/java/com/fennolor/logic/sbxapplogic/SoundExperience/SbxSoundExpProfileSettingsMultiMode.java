/*
 * Holds one mode entry for a multi-mode setting: an index, a name and a weight, plus a source
 * index, each stored exactly as given.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class SbxSoundExpProfileSettingsMultiMode {
    public static int UNSET_VALUE = -1;
    private int index = UNSET_VALUE;
    private String name = null;
    private float weight = UNSET_VALUE;
    /**
     * With no initializer, sourceIndex starts at 0, unlike index (-1) and weight (-1.0f).
     */
    private int sourceIndex;

    public int getIndex() {
        return index;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public float getWeight() {
        return weight;
    }
}
