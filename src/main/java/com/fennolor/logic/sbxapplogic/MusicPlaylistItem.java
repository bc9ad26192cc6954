package com.fennolor.logic.sbxapplogic;

import java.io.Serializable;

/**
 * A track or folder of a music list: the speaker's card/USB playlist, a Wi-Fi speaker's browse
 * list, or a search hit from the music library. Serializable, because playlists are cached in
 * preferences.
 */
public class MusicPlaylistItem implements Serializable
{
	// The track's index on the speaker (or the browse item id)
	public int id;
	public String fileName;
	// The display name of a Wi-Fi speaker's browse item
	public String filename;
	public String title;
	public String artist;
	public String album;
	public String genre;
	public String mimeType;
	// The source mode the track was found in, as a number string
	public String source;
	public boolean isFolder;
	public int favorite;
	public int likeState;
}
