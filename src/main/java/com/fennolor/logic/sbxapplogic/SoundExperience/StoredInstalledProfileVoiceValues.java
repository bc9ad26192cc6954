/*
 * Holds one stored voice profile entry as three ints, index, status and version, and two strings,
 * name and path, with -1 marking index and status as not set. The alias accessors at the end
 * expose those five fields under the database column names. Several names share one field, so the
 * last write through any of them wins.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class StoredInstalledProfileVoiceValues {
    /**
     * This is not final, so new instances take whatever value it holds at construction time;
     * version has no initializer and starts at 0.
     */
    public static int   DEFAULT_VALUE  = -1;
    private int         index  = DEFAULT_VALUE,
                        status = DEFAULT_VALUE,
                        version;

    private String  name = null,
                    path = null;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /*
     * The VoiceSettingsValues columns under the callers' names: _id_voice_values, the profile
     * name, voice_preset_type (the voice morph preset), voice_noise_reduction_value (the voice
     * values: noise reduction on/off, -1 for none)
     * and voice_noise_reduction_output_type (the output mode).
     */
    public void setId(int id) { this.index = id; }
    public String getProfileName() { return name; }
    public void setProfileName(String profileName) { this.name = profileName; }
    public String getPresetType() { return path; }
    public void setPresetType(String presetType) { this.path = presetType; }
    public String getPresetName() { return path; }
    public void setPresetName(String presetName) { this.path = presetName; }
    public String getVoiceMorph() { return path; }
    /**
     * Voice values come from the int status, while setValues stores its String in path, so a value
     * set through setValues reads back from getPresetType, getPresetName or getVoiceMorph, not
     * from getVoiceValues.
     */
    public int getVoiceValues() { return status; }
    public void setValues(String values) { this.path = values; }
    public int getNoiseReductionValue() { return status; }
    public void setNoiseReductionValue(int value) { this.status = value; }
    public int getNoiseReduction() { return status; }
    public void setNoiseReduction(int value) { this.status = value; }
    /**
     * The lighting index also writes status, replacing any noise reduction value stored before.
     */
    public void setLightingIndex(int value) { this.status = value; }
    /**
     * Output type, mode and profile mode all share version, so setVersion and these setters
     * overwrite one another.
     */
    public int getOutputType() { return version; }
    public void setOutputType(int outputType) { this.version = outputType; }
    public void setMode(int mode) { this.version = mode; }
    public void setProfileMode(int mode) { this.version = mode; }
}
