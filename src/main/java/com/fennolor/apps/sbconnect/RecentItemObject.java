package com.fennolor.apps.sbconnect;

/**
 * One card of the home list or one track of the quick play list. The type tells headers, tracks,
 * source cards, profile cards and the shuffle card apart; the state tells how the card is shown
 * (1 shown, 2 hidden, 3 dimmed, 4 gone).
 */
public class RecentItemObject {
    /**
     * Every field but played is set once in the constructor and has no setter.
     */
    private String title;
    private String artist;
    // A track's album-art URL, or for a card the short text shown in place of the art
    private String albumArt;
    private int albumArtRes;
    private int sourceIconRes;
    private int index;
    private int state;
    private int type;
    private int historyId;
    private String folderPath;
    private String urlPath;
    private int source;
    /**
     * Starts false and only markPlayed changes it; nothing resets it.
     */
    private boolean played = false;

    /**
     * Values are stored as given without checks, so null strings pass straight through.
     */
    public RecentItemObject(String title, String artist, String albumArt, int albumArtRes, int sourceIconRes,
                            int index, int state, int type, int historyId, String folderPath, String urlPath,
                            int source) {
        this.title = title;
        this.artist = artist;
        this.albumArt = albumArt;
        this.albumArtRes = albumArtRes;
        this.sourceIconRes = sourceIconRes;
        this.index = index;
        this.state = state;
        this.type = type;
        this.historyId = historyId;
        this.folderPath = folderPath;
        this.urlPath = urlPath;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Only a URL for track items; for cards the same field holds display text, so check the type
     * first.
     */
    public String getAlbumArtUrl() {
        return albumArt;
    }

    /**
     * Returns the same field as getAlbumArtUrl, read as the card's short text.
     */
    public String getAlphabet() {
        return albumArt;
    }

    public int getAlbumArtRes() {
        return albumArtRes;
    }

    public int getSourceIconRes() {
        return sourceIconRes;
    }

    public int getIndex() {
        return index;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public int getSource() {
        return source;
    }

    /**
     * Marks the track as started from the list.
     */
    public void markPlayed() {
        played = true;
    }
}
