/*
 * Holds one sound setting of a profile as a mutable Parcelable bean: its type, value range, label,
 * flags, indices and optional nested equalizer, voice and multi-mode data. A second set of
 * accessors near the end maps caller names onto the same fields, and copyFrom copies most values
 * from another instance. writeToParcel and the Parcel constructor carry only the scalar fields, in
 * one shared order. The setting type and the nested objects are not parcelled.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SbxSoundExpProfileSettings implements Parcelable  {
    /**
     * UNKNOWN is the starting type; it changes through setSettingType, setType or copyFrom.
     */
    public static enum SbxSoundSettingType {
        UNKNOWN,
        EQUALIZER,
        IMMERSION,
        CRYSTALIZER,
        CRYSTALIZER_ENABLE,
        BASS,
        SVM,
        DIALOGPLUS,
        VOICEFX,
        IMMERSION_MODE,
        SVMPLUS_MODE,
        DIALOGPLUS_MODE,
        DOLBY,
        ALL
    }

    /**
     * The float fields below start at -1.0f through widening of this int.
     */
    public static int UNSET_VALUE = -1;
    private int profileKey = UNSET_VALUE;
    private SbxSoundSettingType settingType = SbxSoundSettingType.UNKNOWN;
    private boolean enabled = false;
    private String label = null;
    private float strength = UNSET_VALUE;
    private float clarity = UNSET_VALUE;
    private boolean bypassed = false;
    private float depth = UNSET_VALUE;
    private float width = UNSET_VALUE;
    private float intensity = UNSET_VALUE;
    private int modeIndex = UNSET_VALUE;
    private int presetIndex = UNSET_VALUE;
    private int balanceIndex = UNSET_VALUE;
    private int tempoIndex = UNSET_VALUE;
    private int extraIndex = UNSET_VALUE;
    private int volumeIndex = UNSET_VALUE;
    /**
     * The nested objects start as null and stay null unless set, and their getters return them as
     * stored.
     */
    private SbxSoundProfileEqualizerSettings equalizerSettings = null;
    private SbxProfileVoiceSettings voiceSettings = null;
    private SbxSoundExpProfileSettingsMultiMode[] multiModes = null;


    public int getProfileKey() {
        return profileKey;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setProfileKey(int mProfileKey) {
        this.profileKey = mProfileKey;
    }

    public void setVoiceSettings(SbxProfileVoiceSettings voiceSettings) {
        this.voiceSettings = voiceSettings;
    }

    public void setSettingType(SbxSoundSettingType settingType) {
        this.settingType = settingType;
    }

    /**
     * Copies the type, flags, label, float fields, volumeIndex, modeIndex and the nested objects.
     * profileKey, presetIndex, balanceIndex, tempoIndex, extraIndex, switchable and centerValue
     * keep this object's values. A null argument changes nothing.
     */
    public void copyFrom(SbxSoundExpProfileSettings profileSettings) {
        if (profileSettings != null) {
            setSettingType(profileSettings.getSettingType());
            setEnabled(profileSettings.isEnabled());
            setLabel(profileSettings.getLabel());
            setStrength(profileSettings.getStrength());
            setClarity(profileSettings.getClarity());
            setBypassed(profileSettings.isBypassed());
            setDepth(profileSettings.getDepth());
            setWidth(profileSettings.getWidth());
            setIntensity(profileSettings.getIntensity());
            setVolumeIndex(profileSettings.getVolumeIndex());
            // The equalizer and voice objects are shared by reference, so both settings then point
            // at the same instances.
            setEqualizerSettings(profileSettings.getEqualizerSettings());
            setVoiceSettings(profileSettings.getVoiceSettings());
            // Goes through setMultiModes, which makes a new array but keeps the same MultiMode
            // elements, so a change to one element shows in both objects.
            setMultiModes(profileSettings.getMultiModes());
            setModeIndex(profileSettings.getModeIndex());
        }
    }

    public void setEqualizerSettings(SbxSoundProfileEqualizerSettings equalizerSettings) {
        this.equalizerSettings = equalizerSettings;
    }

    public void setLabel(String name) {
        this.label = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMultiModes(SbxSoundExpProfileSettingsMultiMode[] multiModes) {
        // Arrays.copyOf gives this object its own array of the same length; the elements
        // themselves are not copied, and null is stored as null.
        this.multiModes = multiModes != null ? Arrays.copyOf(multiModes, multiModes.length) : null;
    }

    public SbxSoundSettingType getSettingType() {
        return settingType;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    public void setVolumeIndex(int volumeIndex) {
        this.volumeIndex = volumeIndex;
    }

    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPresetIndex(int presetIndex) {
        this.presetIndex = presetIndex;
    }

    public float getStrength() {
        return strength;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setBalanceIndex(int balanceIndex) {
        this.balanceIndex = balanceIndex;
    }

    public float getClarity() {
        return clarity;
    }

    public void setTempoIndex(int tempoIndex) {
        this.tempoIndex = tempoIndex;
    }

    public boolean isBypassed() {
        return bypassed;
    }

    public void setExtraIndex(int extraIndex) {
        this.extraIndex = extraIndex;
    }

    public SbxSoundProfileEqualizerSettings getEqualizerSettings() {
        return equalizerSettings;
    }

    public SbxProfileVoiceSettings getVoiceSettings() {
        return voiceSettings;
    }

    public SbxSoundExpProfileSettingsMultiMode[] getMultiModes() {
        return multiModes;
    }

    public float getDepth() {
        return depth;
    }

    public float getWidth() {
        return width;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getVolumeIndex() {
        return volumeIndex;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public int getBalanceIndex() {
        return balanceIndex;
    }

    public int getTempoIndex() {
        return tempoIndex;
    }

    public int getExtraIndex() {
        return extraIndex;
    }

    /*
     * The callers' names for the columns held above: profile_settings_type, _value,
     * _default_value, _is_multimode, _min_value, _max_value, _step_value, _description,
     * output_type (the device mode the setting belongs to) and profile_id.
     */
    private boolean switchable = false;
    /**
     * switchable and centerValue are set here, but neither is parcelled or copied by copyFrom;
     * centerValue starts at -1.0f.
     */
    private float centerValue = UNSET_VALUE;

    public SbxSoundSettingType getType() { return settingType; }
    public void setType(SbxSoundSettingType type) { this.settingType = type; }
    /**
     * The value lives in strength and the initial value in clarity, so setValue(0.5f) makes
     * getStrength() return 0.5.
     */
    public float getValue() { return strength; }
    public void setValue(float value) { this.strength = value; }
    public void setInitialValue(float value) { this.clarity = value; }
    /**
     * The multi-mode flag is the bypassed field, so setMultiMode(true) makes isBypassed() true.
     */
    public boolean isMultiMode() { return bypassed; }
    public void setMultiMode(boolean multiMode) { this.bypassed = multiMode; }
    /**
     * min, max and step map to depth, width and intensity: setMinValue(-6), setMaxValue(6) and
     * setStepSize(1) make getDepth, getWidth and getIntensity return -6.0, 6.0 and 1.0.
     */
    public float getMinValue() { return depth; }
    public void setMinValue(float value) { this.depth = value; }
    public float getMaxValue() { return width; }
    public void setMaxValue(float value) { this.width = value; }
    public float getStepSize() { return intensity; }
    public void setStepSize(float value) { this.intensity = value; }
    public void setCenterValue(float value) { this.centerValue = value; }
    /**
     * Name and description share label, so whichever of setName, setDescription or setLabel ran
     * last decides what all three getters return.
     */
    public String getName() { return label; }
    public void setName(String name) { this.label = name; }
    public String getDescription() { return label; }
    public void setDescription(String description) { this.label = description; }
    /**
     * getProfileMode and getDeviceMode both read modeIndex.
     */
    public int getProfileMode() { return modeIndex; }
    public int getDeviceMode() { return modeIndex; }
    public void setDeviceMode(int mode) { this.modeIndex = mode; }
    /**
     * The profile id goes into volumeIndex, not profileKey: setProfileId(7) makes getVolumeIndex()
     * return 7 and leaves getProfileKey() as it was.
     */
    public void setProfileId(int profileId) { this.volumeIndex = profileId; }
    public SbxSoundExpProfileSettingsMultiMode[] getModes() { return multiModes; }
    /**
     * setModes stores the given array as is, unlike setMultiModes, which copies it first; after
     * setModes, later writes to the caller's array show here.
     */
    public void setModes(SbxSoundExpProfileSettingsMultiMode[] modes) { this.multiModes = modes; }
    public void setSwitchable(boolean switchable) { this.switchable = switchable; }

    /**
     * Starts with every field at its declared default.
     */
    public SbxSoundExpProfileSettings() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor read for read. settingType, the nested
        // objects, switchable and centerValue are not written, so a rebuilt instance has them at
        // their defaults.
        dest.writeInt(this.profileKey);
        // Booleans travel as one byte: 1 or 0 is written, and any non-zero byte reads back as
        // true.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.label);
        dest.writeFloat(this.strength);
        dest.writeFloat(this.clarity);
        dest.writeByte((byte) (this.bypassed ? 1 : 0));
        dest.writeFloat(this.depth);
        dest.writeFloat(this.width);
        dest.writeFloat(this.intensity);
        dest.writeInt(this.modeIndex);
        dest.writeInt(this.presetIndex);
        dest.writeInt(this.balanceIndex);
        dest.writeInt(this.tempoIndex);
        dest.writeInt(this.extraIndex);
        dest.writeInt(this.volumeIndex);
    }

    /**
     * Protected, so subclasses can chain to it; it reads the fields in the same order
     * writeToParcel writes them.
     */
    protected SbxSoundExpProfileSettings(Parcel in) {
        this.profileKey = in.readInt();
        this.enabled = in.readByte() != 0;
        this.label = in.readString();
        this.strength = in.readFloat();
        this.clarity = in.readFloat();
        this.bypassed = in.readByte() != 0;
        this.depth = in.readFloat();
        this.width = in.readFloat();
        this.intensity = in.readFloat();
        this.modeIndex = in.readInt();
        this.presetIndex = in.readInt();
        this.balanceIndex = in.readInt();
        this.tempoIndex = in.readInt();
        this.extraIndex = in.readInt();
        this.volumeIndex = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances; newArray
     * gives an array whose slots are all null.
     */
    public static final Creator<SbxSoundExpProfileSettings> CREATOR = new Creator<SbxSoundExpProfileSettings>() {
        @Override
        public SbxSoundExpProfileSettings createFromParcel(Parcel source) {
            return new SbxSoundExpProfileSettings(source);
        }

        @Override
        public SbxSoundExpProfileSettings[] newArray(int size) {
            return new SbxSoundExpProfileSettings[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means nothing in the parcel is a file descriptor.
        return 0;
    }
}
