package com.fennolor.logic.sbxapplogic.SoundExperience;

/**
 * index and status start at DEFAULT_VALUE; version starts at 0.
 */
public class StoredInstalledProfileVoiceValues {
    /**
     * Not final, so reassigning it changes the default seen by instances created afterwards.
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

    /**
     * index has a setter but no getter in this class.
     */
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
}
