/*
 * Carries one sound-experience profile as a mutable bean that can be flattened into an Android
 * Parcel and rebuilt from it. Plain getters and setters reach each field, and a second group of
 * accessors near the end maps other column names onto the same fields. copyFrom pulls most values
 * from another profile. writeToParcel and the private Parcel constructor must list the parcelled
 * fields in one order with matching types. CREATOR is how Android rebuilds an instance from that
 * data. Ints default to UNSET_VALUE, strings to null, flags to false and enums to UNKNOWN.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.os.Parcel;
import android.os.Parcelable;

public class SbxSoundExpProfile implements Parcelable {
    /**
     * UNKNOWN is what getType returns until setType or copyFrom sets it; this field is not carried
     * in the parcel.
     */
    public static enum Type {
        UNKNOWN,
        ALL,
        DEFAULT,
        CUSTOM
    }

    public static enum Storage {
        UNKNOWN,
        LOCAL,
        DEVICE
    }

    /**
     * Values reported by getState and getStatus; a new or unparcelled profile reports UNKNOWN,
     * because state is not parcelled.
     */
    public static enum State {
        UNKNOWN,
        ACTIVATED_NOT_INSTALLED,
        ACTIVATED_AND_INSTALLED,
        INSTALLED,
        NOT_INSTALLED,
        ADDED,
        RENAMED,
        REMOVED
    }

    public static enum Operation {
        UNKNOWN,
        ACTIVATE,
        INSTALL,
        INSTALL_AND_REPLACE,
        UNINSTALL,
        ADD,
        RENAME,
        REMOVE
    }

    public static enum OperationError {
        UNKNOWN,
        OPERATION_NOT_SUPPORTED,
        ARGUMENTS_INCORRECT,
        PROFILE_NOT_FOUND,
        PROFILE_NOT_REMOVABLE,
        PROFILE_NOT_RENAMABLE,
        PROFILE_IS_ALREADY_CREATED,
        PROFILE_IS_ALREADY_INSTALLED,
        DEVICE_ERROR,
        NO_ERROR
    }

    /**
     * Public, static and not final. Every int field below is initialised from it when an object is
     * built, so reassigning it affects only objects created later.
     */
    public static int UNSET_VALUE = -1;
    private int profileId = UNSET_VALUE;
    private String name = null;
    private String description = null;
    private Type type = Type.UNKNOWN;
    private State state = State.UNKNOWN;
    private boolean active = false;
    private int revision = UNSET_VALUE;
    private int gain = UNSET_VALUE;
    private int bassLevel = UNSET_VALUE;
    private int trebleLevel = UNSET_VALUE;
    private String iconName = null;
    private String colourTheme = null;
    private String previewUrl = null;
    private String cacheKey = null;
    private String title = null;
    private String subtitle = null;
    private String summary = null;
    private String tags = null;
    private String origin = null;
    private int sortOrder = UNSET_VALUE;
    private String checksum = null;
    private int versionCode = UNSET_VALUE;
    private int rank = UNSET_VALUE;
    private boolean locked = false;
    /**
     * The four time fields are plain ints with no unit or conversion applied in this class;
     * copyFrom leaves them untouched, while the parcel carries them.
     */
    private int createdAt = UNSET_VALUE;
    private int updatedAt = UNSET_VALUE;
    private int lastUsedAt = UNSET_VALUE;
    private int expiresAt = UNSET_VALUE;

    public int getLastUsedAt() {
        return lastUsedAt;
    }

    public int getExpiresAt() {
        return expiresAt;
    }

    /**
     * Leaves every field at its declared default; CREATOR, through the Parcel constructor, is the
     * other way an instance is built.
     */
    public SbxSoundExpProfile() {
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Copies 21 fields from profile. profileId, sortOrder, locked and the four time fields keep
     * this object's own values. A null argument leaves everything unchanged, and strings are
     * shared by reference.
     */
    public void copyFrom(SbxSoundExpProfile profile) {
        if (profile != null) {
            setGain(profile.getGain());
            setBassLevel(profile.getBassLevel());
            setName(profile.getName());
            setType(profile.getType());
            setState(profile.getState());
            setActive(profile.isActive());
            setRevision(profile.getRevision());
            setDescription(profile.getDescription());
            setTrebleLevel(profile.getTrebleLevel());
            setIconName(profile.getIconName());
            setColourTheme(profile.getColourTheme());
            setPreviewUrl(profile.getPreviewUrl());
            setCacheKey(profile.getCacheKey());
            setTitle(profile.getTitle());
            setSubtitle(profile.getSubtitle());
            setSummary(profile.getSummary());
            setTags(profile.getTags());
            setOrigin(profile.getOrigin());
            setChecksum(profile.getChecksum());
            setVersionCode(profile.getVersionCode());
            setRank(profile.getRank());
        }
}
    public void setName(String name) {
        this.name = name;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public String getName() {
        return name;
    }
    public void setRevision(int revision) {
        this.revision = revision;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public String getDescription() {
        return description;
    }
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
    public void setGain(int gain) {
        this.gain = gain;
    }
    public Type getType() {
        return type;
    }
    public void setColourTheme(String colourTheme) {
        this.colourTheme = colourTheme;
    }
    public void setBassLevel(int bassLevel) {
        this.bassLevel = bassLevel;
    }
    public State getState() {
        return state;
    }
    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
    public void setTrebleLevel(int trebleLevel) {
        this.trebleLevel = trebleLevel;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
    public boolean isActive() {
        return active;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getRevision() {
        return revision;
    }
    public int getGain() {
        return gain;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public int getBassLevel() {
        return bassLevel;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }
    public int getTrebleLevel() {
        return trebleLevel;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }
    public String getIconName() {
        return iconName;
    }
    public void setOrigin(String origin) {
        this.origin = origin;
    }
    public void setLastUsedAt(int lastUsedAt) {
        this.lastUsedAt = lastUsedAt;
    }
    public String getColourTheme() {
        return colourTheme;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    public void setExpiresAt(int expiresAt) {
        this.expiresAt = expiresAt;
    }
    public String getPreviewUrl() {
        return previewUrl;
    }
    public String getCacheKey() {
        return cacheKey;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getSummary() {
        return summary;
    }
    public String getTags() {
        return tags;
    }
    public String getOrigin() {
        return origin;
    }
    public String getChecksum() {
        return checksum;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    public int getRank() {
        return rank;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public boolean isLocked() {
        return locked;
    }
    public int getCreatedAt() {
        return createdAt;
    }
    public int getUpdatedAt() {
        return updatedAt;
    }

    /*
     * The screens' names for the columns held above: short_name, profile_index, profile_slot,
     * profile_is_editable, description_type/_sub_type/_short, image_small, image_background,
     * product_name, creator_name/_profession, _order, _lighting, _enable, _lighting_is_on and
     * _led_index.
     */
    public String getShortName() { return description; }
    /**
     * These accessors read and write the same fields as the plain ones above, so each pair is one
     * value under two names; setShortName("x") makes getDescription() return "x" too.
     */
    public void setShortName(String shortName) { this.description = shortName; }
    /**
     * revision backs getIndex, setIndex and getProfileNumber alike; after setIndex(4), all three
     * and getRevision return 4.
     */
    public int getIndex() { return revision; }
    public void setIndex(int index) { this.revision = index; }
    public int getProfileNumber() { return revision; }
    public State getStatus() { return state; }
    /**
     * trebleLevel backs four slot accessors. setSlotIndex(2) and setAssociatedSlot(2) have the
     * same effect, and getTrebleLevel then returns 2.
     */
    public int getSlot() { return trebleLevel; }
    public int getSlotIndex() { return trebleLevel; }
    public void setSlotIndex(int slot) { this.trebleLevel = slot; }
    public void setAssociatedSlot(int slot) { this.trebleLevel = slot; }
    /**
     * The modifiable flag is the active field, so it is parcelled as active and copied by
     * copyFrom.
     */
    public boolean isModifiable() { return active; }
    public void setModifiable(boolean modifiable) { this.active = modifiable; }
    /**
     * gain and bassLevel hold the description type and sub-type; writeToParcel writes them in the
     * gain and bassLevel positions.
     */
    public int getDescType() { return gain; }
    public void setDescType(int descType) { this.gain = descType; }
    public int getDescSubType() { return bassLevel; }
    public void setDescSubType(int descSubType) { this.bassLevel = descSubType; }
    public String getShortDescription() { return iconName; }
    /**
     * previewUrl backs three names: getImageName, getIcon and setImage.
     */
    public String getImageName() { return previewUrl; }
    public String getIcon() { return previewUrl; }
    public void setImage(String image) { this.previewUrl = image; }
    /**
     * title holds the background image, so copyFrom copies it through setTitle.
     */
    public String getBackgroundImage() { return title; }
    public void setBackgroundImage(String image) { this.title = image; }
    public void setSoundLabel(String label) { this.subtitle = label; }
    public String getCreatorName() { return summary; }
    public String getCreatorProfession() { return tags; }
    public void setCategory(String category) { this.origin = category; }
    public void setLightingProfileName(String name) { this.checksum = name; }
    /**
     * versionCode holds the install flag; copyFrom copies it through setVersionCode.
     */
    public int getInstallFlag() { return versionCode; }
    public void setInstallFlag(int flag) { this.versionCode = flag; }
    public int getLightingMode() { return rank; }
    public void setLightingMode(int mode) { this.rank = mode; }
    /**
     * sortOrder holds the lighting profile id, so copyFrom does not copy it, though the parcel
     * does.
     */
    public int getLightingProfileId() { return sortOrder; }
    public void setLightingProfileId(int id) { this.sortOrder = id; }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors; only ints, strings and bytes are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field and type
        // for type; a change here needs the same change there, or every later value is read from
        // the wrong position. type and state are not written, so a rebuilt profile reports UNKNOWN
        // for both.
        dest.writeInt(this.profileId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Booleans go in as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeInt(this.revision);
        dest.writeInt(this.gain);
        dest.writeInt(this.bassLevel);
        dest.writeInt(this.trebleLevel);
        dest.writeString(this.iconName);
        dest.writeString(this.colourTheme);
        dest.writeString(this.previewUrl);
        dest.writeString(this.cacheKey);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.summary);
        dest.writeString(this.tags);
        dest.writeString(this.origin);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.checksum);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.rank);
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeInt(this.createdAt );
        dest.writeInt(this.updatedAt);
        dest.writeInt(this.lastUsedAt );
        dest.writeInt(this.expiresAt  );
    }

    /**
     * Private; outside code reaches it only through CREATOR. Fields it does not read keep their
     * declared defaults.
     */
    private SbxSoundExpProfile(Parcel in) {
        this.profileId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.active = in.readByte() != 0;
        this.revision = in.readInt();
        this.gain = in.readInt();
        this.bassLevel = in.readInt();
        this.trebleLevel = in.readInt();
        this.iconName = in.readString();
        this.colourTheme = in.readString();
        this.previewUrl = in.readString();
        this.cacheKey = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.summary = in.readString();
        this.tags = in.readString();
        this.origin = in.readString();
        this.sortOrder = in.readInt();
        this.checksum = in.readString();
        this.versionCode = in.readInt();
        this.rank = in.readInt();
        this.locked = in.readByte() != 0;
        this.createdAt = in.readInt();
        this.updatedAt = in.readInt();
        this.lastUsedAt = in.readInt();
        this.expiresAt = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling;
     * createFromParcel hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<SbxSoundExpProfile> CREATOR = new Parcelable.Creator<SbxSoundExpProfile>() {
        @Override
        public SbxSoundExpProfile createFromParcel(Parcel source) {
            return new SbxSoundExpProfile(source);
        }

        // newArray returns an array of the requested size with every slot null.
        @Override
        public SbxSoundExpProfile[] newArray(int size) {
            return new SbxSoundExpProfile[size];
        }
    };
}
