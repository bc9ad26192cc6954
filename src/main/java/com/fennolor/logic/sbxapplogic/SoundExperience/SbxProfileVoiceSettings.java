/*
 * Holds one voice-effect setting as a mutable bean: an id, a preset type, level, label, enabled
 * flag, description and priority. Ints start at UNSET_VALUE (-1), strings at null, the flag at
 * false and the preset type at UNKNOWN. Setters store values without any checks.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class SbxProfileVoiceSettings {
    /**
     * UNKNOWN is what getPresetType returns until setPresetType is called.
     */
    public static enum PresetType {
        UNKNOWN,
        VOICEFX_RECORDING,
        VOICEFX_MEGAPHONE
    }

    public static int UNSET_VALUE = -1;
    private int settingsId = UNSET_VALUE;
    private PresetType presetType = PresetType.UNKNOWN;
    private int level = UNSET_VALUE;
    private String label = null;
    private boolean enabled = false;
    private String description = null;
    private int priority = UNSET_VALUE;

    public PresetType getPresetType() {
        return presetType;
    }

    public void setSettingsId(int settingsId) {
        this.settingsId = settingsId;
    }

    public void setPresetType(PresetType presetType) {
        this.presetType = presetType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }
}
