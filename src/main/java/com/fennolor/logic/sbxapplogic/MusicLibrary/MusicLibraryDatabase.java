/*
 * Stores a searchable copy of each device's track list in the SQLite table MusicLibrary of the
 * database MusicDB. open() must run before queryItems, saveItems or close, since it creates the
 * helper and the writable handle they use. saveItems replaces one device and source's rows inside
 * a transaction. queryItems matches a keyword against six text columns and turns each row into a
 * MusicPlaylistItem.
 */
package com.fennolor.logic.sbxapplogic.MusicLibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryDatabase {
	private Context context;
    private SQLiteDatabase database;
    private DbHelper dbHelper;

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, "MusicDB", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// saveItems fills only device_name, source_mode, track_id, file_name, title, artist,
			// album, genre and mimetype. The other columns stay NULL for those rows, including
			// folder_name, playlist and last_played_time, which queryItems uses.
			String sql = "CREATE TABLE MusicLibrary ( "
					+
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"device_name TEXT, " +
					"friendly_bt_name TEXT, " +
					"source_mode INTEGER, " +
					"user_profile TEXT, " +
					"track_id INTEGER, " +
					"file_name TEXT, " +
					"folder_name TEXT, " +
					"playlist TEXT, " +
					"mimetype TEXT, " +
					"title TEXT, " +
					"artist TEXT, " +
					"album TEXT, " +
					"genre TEXT, " +
					"album_art LONG, " +
					"elapse_time INTEGER, " +
					"duration INTEGER, " +
					"play_count INTEGER, " +
					"last_played_time LONG, " +
					"extra_1 TEXT, " +
					"extra_2 TEXT, " +
					"extra_3 TEXT, " +
					"extra_4 TEXT, " +
					"extra_5 TEXT " +
					")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and rebuilds it empty, so all stored rows are lost.
			db.execSQL("DROP TABLE IF EXISTS MusicLibrary");
			onCreate(db);
			Log.w("Upgrade", "upgrade");
		}
	}

	public MusicLibraryDatabase(Context c) {
		context = c;
	}

	/**
	 * Each call makes a new helper. Returning this allows new MusicLibraryDatabase(c).open().
	 */
	public MusicLibraryDatabase open() {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns a raw list of MusicPlaylistItem, ordered newest last_played_time first, with one row
	 * per file_name because the query groups on it. The unquoted keyword is the LIKE pattern
	 * itself, so callers supply any % wildcards: '%love%' searches for %love%, while love alone
	 * matches only a whole column value. Errors are printed, and the rows read so far are
	 * returned.
	 */
	public ArrayList queryItems(String keyword){
		ArrayList<MusicPlaylistItem> result = new ArrayList<MusicPlaylistItem>();

		Cursor cursor = null;
		try{
			String pattern = unquoteKeyword(keyword);

            cursor = database.query("MusicLibrary",
					new String[]{"_id", "track_id", "file_name", "folder_name",
							"playlist", "mimetype", "title", "artist", "album",
							"genre", "source_mode", "last_played_time" },
                    "(file_name LIKE ?" +
							" or folder_name LIKE ?" +
							" or playlist LIKE ?" +
							" or title LIKE ?" +
							" or artist LIKE ?" +
							" or album LIKE ?)",
					new String[]{pattern, pattern, pattern, pattern, pattern, pattern},
					"file_name", null, "last_played_time DESC");
			// On an empty result the cursor is already after the last row, so the loop is skipped
			// and an empty list comes back.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int trackID = cursor.getInt(cursor.getColumnIndex("track_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
				String artist = cursor.getString(cursor.getColumnIndex("artist"));
				String album = cursor.getString(cursor.getColumnIndex("album"));
				String genre = cursor.getString(cursor.getColumnIndex("genre"));
				String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
				int sourceMode = cursor.getInt(cursor.getColumnIndex("source_mode"));

				MusicPlaylistItem item = new MusicPlaylistItem();
				// id takes track_id, not the _id row key. source is the decimal text of
				// source_mode, so mode 7 becomes "7".
				item.id = trackID;
				item.title = title;
				item.fileName = fileName;
				item.artist = artist;
				item.album = album;
				item.genre = genre;
				item.mimeType = mimetype;
				item.source = String.valueOf(sourceMode);

				result.add(item);
				cursor.moveToNext();
			}
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

	/**
	 * Replaces the tracks stored for this device and source with the given list, so that search
	 * finds them. Empty slots of a list still loading are skipped.
	 */
	public void saveItems(String deviceName, int sourceMode, List<MusicPlaylistItem> items) {
		// If anything throws, endTransaction runs without setTransactionSuccessful, so the delete
		// is rolled back and the old rows stay. insert returns -1 instead of throwing when a row
		// fails, so that row is simply absent when the transaction commits.
		database.beginTransaction();
		try {
			database.delete("MusicLibrary", "device_name = ? AND source_mode = ?",
					new String[]{deviceName, String.valueOf(sourceMode)});
			for (MusicPlaylistItem item : items) {
				if (item != null) {
					ContentValues values = new ContentValues();
					values.put("device_name", deviceName);
					values.put("source_mode", sourceMode);
					values.put("track_id", item.id);
					values.put("file_name", item.fileName);
					values.put("title", item.title);
					values.put("artist", item.artist);
					values.put("album", item.album);
					values.put("genre", item.genre);
					values.put("mimetype", item.mimeType);
					database.insert("MusicLibrary", null, values);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Drops a matching pair of surrounding single or double quotes and turns each doubled inner
	 * quote into one, so 'it''s' becomes it's. Null, strings shorter than two characters and
	 * unmatched quotes come back unchanged.
	 */
	private static String unquoteKeyword(String keyword) {
		if (keyword != null && keyword.length() >= 2) {
			char q = keyword.charAt(0);
			if ((q == '\'' || q == '"') && keyword.charAt(keyword.length() - 1) == q) {
				String quote = String.valueOf(q);
				return keyword.substring(1, keyword.length() - 1).replace(quote + quote, quote);
			}
		}
		return keyword;
	}

	public void close() {
		// dbHelper is null until open() runs, so close must follow open. Closing the helper also
		// closes the database handle.
		dbHelper.close();
	}
}
