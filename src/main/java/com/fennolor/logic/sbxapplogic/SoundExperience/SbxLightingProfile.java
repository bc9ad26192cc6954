/*
 * Holds the settings of one lighting profile as a plain mutable bean: identity, names, speed,
 * brightness, LED mode and direction, two colours and a sound reference. Numeric fields start at
 * UNSET_VALUE (-1), strings at null and both enums at UNKNOWN. Reading back one of these values
 * means the field was never set, unless a setter stored it. Setters store values exactly as given,
 * with no checks.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class SbxLightingProfile {
    /**
     * UNKNOWN is what getLedMode returns on a new profile until setLedMode is called.
     */
    public static enum LEDMode {
        UNKNOWN,
        COLOUR_CYCLE,
        SPECTRUM_ANALYZER,
        STATIC,
        WAVE,
        PULSATE,
        BLINK,
        MORPH,
        AURORA
    };
    /**
     * UNKNOWN is likewise the starting value returned by getLedDirection.
     */
    public static enum LEDDirection {
        UNKNOWN,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        UP_TO_DOWN,
        DOWN_TO_UP
    };

    /**
     * Public, static and not final, so the value is shared by every instance. It is read only when
     * fields are initialised, so changing it affects only objects created afterwards.
     */
    public static int UNSET_VALUE = -1;
    private int profileId = UNSET_VALUE;
    private String name = null;
    private String displayName = null;
    private int speed = UNSET_VALUE;
    private int brightness = UNSET_VALUE;
    private LEDMode ledMode = LEDMode.UNKNOWN;
    private LEDDirection ledDirection = LEDDirection.UNKNOWN;
    /**
     * Colours are plain ints stored unchanged; no format or conversion is applied here.
     */
    private int primaryColour = UNSET_VALUE;
    private int secondaryColour = UNSET_VALUE;
    private String soundFile = null;
    private String soundName = null;
    public LEDMode getLedMode() {
        return ledMode;
    }
    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
    public void setLedDirection(LEDDirection ledDirection) {
        this.ledDirection = ledDirection;
    }
    public void setLedMode(LEDMode ledMode) {
        this.ledMode = ledMode;
    }
    public void setName(String name) {
        this.name = name;
    }
    public LEDDirection getLedDirection() {
        return ledDirection;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getName() {
        return name;
    }
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setPrimaryColour(int primaryColour) {
        this.primaryColour = primaryColour;
    }
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }
    public int getSpeed() {
        return speed;
    }
    public void setSecondaryColour(int secondaryColour) {
        this.secondaryColour = secondaryColour;
    }
    public int getBrightness() {
        return brightness;
    }
    public int getPrimaryColour() {
        return primaryColour;
    }
    public int getSecondaryColour() {
        return secondaryColour;
    }
    public String getSoundFile() {
        return soundFile;
    }
    public String getSoundName() {
        return soundName;
    }
}
