/*
 * Holds one equalizer profile's values: preset id, band index, bass, treble and mid gains, volume,
 * two custom band arrays, a name, two levels and two ids, with -1 marking a value not set yet. The
 * nested EQPreset enum converts between numeric preset ids and their string names, and
 * PRESET_NAMES lists those names in id order. copyFrom duplicates most of another instance's
 * values and clones its arrays. The alias accessors at the end read and write the same fields
 * under the names the database and screens use, so for example setMaxGain changes what
 * getSortOrder returns.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.util.SparseArray;

public class SbxSoundProfileEqualizerSettings {
    /**
     * This is not final, so each new instance's defaults take whatever value it holds at
     * construction time; changing it later does not touch existing instances.
     */
    public static int UNSET_VALUE = -1;
    /**
     * Entry i is the name of the EQPreset whose id is i, for 0 to 20. The case differs from toName
     * in places, but fromName ignores case, so PRESET_NAMES[6], PUBG, maps to PLAYER_UNKNOWN and
     * PRESET_NAMES[14], HIP_HOP, maps to HIP_HOP.
     */
    public static final String[] PRESET_NAMES = new String[]{"Gaming", "Battlefield1", "CALL_OF_DUTY", "COUNTERSTRIKE","DOTA2", "Overwatch", "PUBG", "arena_of_valor_eq",  "acoustic", "cinemania", "classical", "country", "dance", "flat", "HIP_HOP", "Jazz", "Pop",  "rnb", "Rock", "Vocal", "custom_eq"};

    /**
     * sortOrder and variant have no initializer, so they start at 0 rather than UNSET_VALUE.
     */
    private int presetId = UNSET_VALUE,
                bandIndex = UNSET_VALUE,
                sortOrder;

    private int variant;

    private float bassGain = UNSET_VALUE,
                  trebleGain = UNSET_VALUE,
                  midGain = UNSET_VALUE,
                  volume = UNSET_VALUE;

    /**
     * Both arrays are cloned on the way in by their setters and by copyFrom, but the getters
     * return them directly.
     */
    private float[] customBands = null,
                      customBandsAlt = null;

    private String customName = null;

    private float minLevel = UNSET_VALUE,
                  centerLevel = UNSET_VALUE;

    private int settingsId = UNSET_VALUE,
                outputType = UNSET_VALUE;

    /**
     * The middle (1 kHz) band of the ten graphic EQ bands, the one the EQ code leaves as loaded.
     */
    public static final int MID_INDEX = 5;

    /**
     * Each preset carries its own numeric id from 0 to 20, and UNKNOWN uses -1 to stand for any id
     * or name that matches none of them.
     */
    public enum EQPreset {
        UNKNOWN(-1),
        GAMING(0),
        BATTLEFIELD1(1),
        CALL_OF_DUTY(2),
        COUNTERSTRIKE(3),
        DOTA2(4),
        OVERWATCH(5),
        PLAYER_UNKNOWN(6),
        ARENA_OF_VALOR(7),
        ACOUSTIC(8),
        CINEMANIA(9),
        CLASSICAL(10),
        COUNTRY(11),
        DANCE(12),
        FLAT(13),
        HIP_HOP(14),
        JAZZ(15),
        POP(16),
        R_AND_B(17),
        ROCK(18),
        VOCAL(19),
        CUSTOM(20);

        /**
         * The map is keyed by id, including -1 for UNKNOWN; the static block below can fill it
         * because enum constants are initialized before later static initializers run.
         */
        static final SparseArray<EQPreset> idMap = new SparseArray<>();

        static {
            for (EQPreset e : EQPreset.values()) {
                idMap.put(e.id, e);
            }
        }

        private final int id;

        EQPreset(int id) {
            this.id = id;
        }

        /**
         * An id absent from the map gives UNKNOWN, so fromId(21) returns UNKNOWN, and fromId(-1)
         * returns it too through its own map entry.
         */
        public static EQPreset fromId(int id) {
            return idMap.get(id) == null ? UNKNOWN : idMap.get(id);
        }

        /**
         * Compares case-insensitively against the same spellings toName produces, so
         * fromName(toName(p)) returns p for every preset; null, an empty string or any other text
         * gives UNKNOWN.
         */
        public static EQPreset fromName(String name) {
            if (name != null) {
                if (name.equalsIgnoreCase("acoustic")) {
                    return ACOUSTIC;
                } else if (name.equalsIgnoreCase("cinemania")) {
                    return CINEMANIA;
                } else if (name.equalsIgnoreCase("classical")) {
                    return CLASSICAL;
                } else if (name.equalsIgnoreCase("country")) {
                    return COUNTRY;
                } else if (name.equalsIgnoreCase("dance")) {
                    return DANCE;
                } else if (name.equalsIgnoreCase("flat")) {
                    return FLAT;
                } else if (name.equalsIgnoreCase("hip_hop")) {
                    return HIP_HOP;
                } else if (name.equalsIgnoreCase("jazz")) {
                    return JAZZ;
                } else if (name.equalsIgnoreCase("pop")) {
                    return POP;
                } else if (name.equalsIgnoreCase("rnb")) {
                    return R_AND_B;
                } else if (name.equalsIgnoreCase("rock")) {
                    return ROCK;
                } else if (name.equalsIgnoreCase("vocal")) {
                    return VOCAL;
                } else if (name.equalsIgnoreCase("custom_eq")) {
                    return CUSTOM;
                } else if (name.equalsIgnoreCase("gaming")) {
                    return GAMING;
                } else if (name.equalsIgnoreCase("battlefield1")) {
                    return BATTLEFIELD1;
                } else if (name.equalsIgnoreCase("call_of_duty")) {
                    return CALL_OF_DUTY;
                } else if (name.equalsIgnoreCase("counterstrike")) {
                    return COUNTERSTRIKE;
                } else if (name.equalsIgnoreCase("dota2")) {
                    return DOTA2;
                } else if (name.equalsIgnoreCase("overwatch")) {
                    return OVERWATCH;
                } else if (name.equalsIgnoreCase("PUBG")) {
                    return PLAYER_UNKNOWN;
                } else if (name.equalsIgnoreCase("arena_of_valor_eq")) {
                    return ARENA_OF_VALOR;
                }
            }

            return UNKNOWN;
        }

        public static String toName(EQPreset preset) {
            final String name;

            // Switching on a null preset throws NullPointerException; UNKNOWN falls to the default
            // branch and yields an empty string.
            switch (preset) {
                case ACOUSTIC:
                    name = "acoustic"; break;
                case CINEMANIA:
                    name = "cinemania"; break;
                case CLASSICAL:
                    name = "classical"; break;
                case COUNTRY:
                    name = "country"; break;
                case DANCE:
                    name = "dance"; break;
                case FLAT:
                    name = "flat"; break;
                case HIP_HOP:
                    name = "hip_hop"; break;
                case JAZZ:
                    name = "jazz"; break;
                case POP:
                    name = "pop"; break;
                case R_AND_B:
                    name = "rnb"; break;
                case ROCK:
                    name = "rock"; break;
                case VOCAL:
                    name = "vocal"; break;
                case CUSTOM:
                    name = "custom_eq"; break;
                case GAMING:
                    name = "gaming"; break;
                case BATTLEFIELD1:
                    name = "battlefield1"; break;
                case CALL_OF_DUTY:
                    name = "call_of_duty"; break;
                case COUNTERSTRIKE:
                    name = "counterstrike"; break;
                case DOTA2:
                    name = "dota2"; break;
                case OVERWATCH:
                    name = "overwatch"; break;
                case PLAYER_UNKNOWN:
                    name = "PUBG"; break;
                case ARENA_OF_VALOR:
                    name = "arena_of_valor_eq"; break;
                default:
                    name = "";
            }

            return name;
        }

        public int getId() {
            return id;
        }

        /**
         * Equivalent to toName(this), since each id maps back to its own constant; for POP, id 16
         * gives pop.
         */
        public String getPresetName() {
            return toName(fromId(id));
        }
    }

    public int getPresetId() {
        return presetId;
    }

    public void setBassGain(float bassGain) {
        this.bassGain = bassGain;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    /**
     * A null argument leaves this object unchanged. Arrays are cloned so the two instances do not
     * share them, and a null array in the source keeps this object's current array rather than
     * clearing it. minLevel, centerLevel, settingsId and outputType are not copied.
     */
    public void copyFrom(SbxSoundProfileEqualizerSettings settings)
    {
        if (settings != null) {
            this.presetId             = settings.getPresetId();
            this.bandIndex            = settings.getBandIndex();

            this.bassGain             = settings.getBassGain();
            this.trebleGain           = settings.getTrebleGain();
            this.midGain              = settings.getMidGain();
            this.volume               = settings.getVolume();

            this.customName           = settings.getCustomName();
            this.sortOrder            = settings.getSortOrder();
            this.variant              = settings.getVariant();

            this.customBands          = settings.getCustomBands()    != null ? settings.getCustomBands().clone()    : this.customBands;
            this.customBandsAlt       = settings.getCustomBandsAlt() != null ? settings.getCustomBandsAlt().clone() : this.customBandsAlt;
        }
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Stores a clone, so later changes to the caller's array do not reach this object; a null
     * argument throws NullPointerException at clone.
     */
    public void setCustomBands(float[] bands) {
        this.customBands = bands.clone();
    }

    public int getBandIndex() {
        return bandIndex;
    }

    public void setTrebleGain(float trebleGain) {
        this.trebleGain = trebleGain;
    }

    public void setBandIndex(int bandIndex) {
        this.bandIndex = bandIndex;
    }

    /**
     * Clones in the same way as setCustomBands, with the same result for a null argument.
     */
    public void setCustomBandsAlt(float[] customBandsAlt) {
        this.customBandsAlt = customBandsAlt.clone();
    }

    public float getBassGain() {
        return bassGain;
    }

    public void setMidGain(float midGain) {
        this.midGain = midGain;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public float getTrebleGain() {
        return trebleGain;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public float getMidGain() {
        return midGain;
    }

    public float getVolume() {
        return volume;
    }

    public String getCustomName() {
        return customName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getVariant() {
        return variant;
    }

    public float[] getCustomBands() {
        return customBands;
    }

    public float[] getCustomBandsAlt() {
        return customBandsAlt;
    }

    /*
     * The names the database and the screens use for the values above: the id, band count, max
     * gain, step size, bass and treble values, preset name, gains, band frequencies, preamp and
     * output gains.
     */
    public int getId() { return presetId; }
    public void setId(int id) { this.presetId = id; }
    /**
     * getBandNum, getBandCount and their setters all use the bandIndex field, so setting one
     * changes what the others and getBandIndex return.
     */
    public int getBandNum() { return bandIndex; }
    public void setBandNum(int bandNum) { this.bandIndex = bandNum; }
    public int getBandCount() { return bandIndex; }
    public void setBandCount(int bandCount) { this.bandIndex = bandCount; }
    /**
     * Max gain is stored in sortOrder and step size in variant, so these setters overwrite what
     * setSortOrder and setVariant stored.
     */
    public int getMaxGain() { return sortOrder; }
    public void setMaxGain(int maxGain) { this.sortOrder = maxGain; }
    public int getStepSize() { return variant; }
    public void setStepSize(int stepSize) { this.variant = stepSize; }
    public float getBassValue() { return bassGain; }
    /**
     * Takes an int and widens it to float, so a bass or treble value set here is always a whole
     * number, while setBassGain and setTrebleGain accept fractions.
     */
    public void setBassValue(int bassValue) { this.bassGain = bassValue; }
    public float getTrebleValue() { return trebleGain; }
    public void setTrebleValue(int trebleValue) { this.trebleGain = trebleValue; }
    /**
     * The preamp gain is kept in midGain and the output gain in volume, so these share values with
     * setMidGain and setVolume.
     */
    public float getPreampGain() { return midGain; }
    public void setPreampGain(float preampGain) { this.midGain = preampGain; }
    public float getOutputGain() { return volume; }
    public void setOutputGain(float outputGain) { this.volume = outputGain; }
    /**
     * The preset name and the resource name both come from customName, not from EQPreset.toName.
     */
    public String getPresetName() { return customName; }
    public void setPresetName(String presetName) { this.customName = presetName; }
    public String getResourceName() { return customName; }
    /**
     * Gains, EQ gains and band values all live in customBands, and their setters clone through
     * setCustomBands; getBands and setBands use customBandsAlt.
     */
    public float[] getGains() { return customBands; }
    public void setGains(float[] gains) { setCustomBands(gains); }
    public float[] getEQGains() { return customBands; }
    public void setEQGains(float[] gains) { setCustomBands(gains); }
    public float[] getBandValues() { return customBands; }
    public void setBandValues(float[] values) { setCustomBands(values); }
    public float[] getBands() { return customBandsAlt; }
    public void setBands(float[] bands) { setCustomBandsAlt(bands); }
    public float getMinLevel() { return minLevel; }
    public void setMinLevel(float minLevel) { this.minLevel = minLevel; }
    public float getCenterLevel() { return centerLevel; }
    public void setCenterLevel(float centerLevel) { this.centerLevel = centerLevel; }
    public void setSettingsId(int settingsId) { this.settingsId = settingsId; }
    /**
     * Output type, profile mode and device mode share outputType, so whichever of these setters
     * runs last sets the value all three return.
     */
    public int getOutputType() { return outputType; }
    public void setOutputType(int outputType) { this.outputType = outputType; }
    public int getProfileMode() { return outputType; }
    public void setProfileMode(int mode) { this.outputType = mode; }
    public void setDeviceMode(int mode) { this.outputType = mode; }
}
