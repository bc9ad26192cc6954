/*
 * Keeps a per-device history of played tracks in a MusicHistoryDatabase and reads it back. Every
 * database method builds a new MusicHistoryDatabase, stores it in the shared static field, opens
 * it, runs its queries and closes it. These methods are synchronized on the class, so only one of
 * them uses that field at a time. recordPlayback looks for a row matching path, artist, album id,
 * device and mapped source mode, then either updates that row's play stats or inserts a new row.
 * Failures are printed and swallowed, so the readers return 0 or null instead of throwing.
 */
package com.fennolor.logic.sbxapplogic.MusicHistory;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MusicHistoryManager {
	private static ArrayList<MusicRecentItem> mItemList = new ArrayList<MusicRecentItem>();
	private static MusicHistoryDatabase mMusicHistoryDatabase = null;


	/**
	 * Maps a parent source code and sub-index to a DeviceSourceDefinition.MODES value. SD (0x01)
	 * accepts index 0 to 3 and USB (0x02) accepts 0 to 1. Wi-Fi (0x1c) and 0x04 ignore the index,
	 * and any other pair gives 0, the UNKNOWN value. Example: parentMode 0x02 with mode 1 gives
	 * USB_2, which is 8. Parent 0x1c gives WIFI_AUDIO_1 (0x16), and parent 0x04 gives RADIO
	 * (0x1C).
	 */
	public static int getSourceModeValue(int parentMode, int mode){
		int result = 0;
		switch(parentMode)
		{
			case 0x01: //SD
			{
				switch(mode)
				{
					case 0:
						result = DeviceSourceDefinition.MODES.SD_1.getValue();
						break;
					case 1:
						result = DeviceSourceDefinition.MODES.SD_2.getValue();
						break;
					case 2:
						result = DeviceSourceDefinition.MODES.SD_3.getValue();
						break;
					case 3:
						result = DeviceSourceDefinition.MODES.SD_4.getValue();
						break;
					default:
						result = 0;
						break;
				}
				break;
			}

			case 0x02: //USB
			{
				switch(mode)
				{
					case 0:
						result = DeviceSourceDefinition.MODES.USB_1.getValue();
						break;
					case 1:
						result = DeviceSourceDefinition.MODES.USB_2.getValue();
						break;
					default:
						result = 0;
					break;
				}
				break;
			}

			case 0x1c: //WiFi
			{
				result = DeviceSourceDefinition.MODES.WIFI_AUDIO_1.getValue();
				break;
			}
			case 0x04:
			{
				result = DeviceSourceDefinition.MODES.RADIO.getValue();
				break;
			}
		}

		return result;
	}

    /**
     * Current wall-clock time in milliseconds since the epoch, used as the last-played timestamp.
     */
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns the number of rows countTracks finds for the device and the second argument, which
     * is passed on as given. Stays 0 if opening or counting throws.
     */
    public static final synchronized long getHistoryCount (String deviceName, int playlist , Context context)  {
        long currentCount = 0 ;

        try{
            mMusicHistoryDatabase = new MusicHistoryDatabase(context);
            mMusicHistoryDatabase.open();
            // Count the stored tracks for this device
            currentCount = mMusicHistoryDatabase.countTracks(deviceName, playlist);

            mMusicHistoryDatabase.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return currentCount;
    }

	public static String stripByteOrderMark(String text) {
		// Removes a leading byte order mark (U+FEFF)
		String tempString = text;
		if (text != null && !text.isEmpty()) {
			try {
				int Bytecodepoint = Character.codePointAt(text, 0);
				if (Bytecodepoint == 65279) {
					tempString = text.substring(1, text.length());
				}
				else {
					tempString = text.substring(0, text.length());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			tempString = "";
		}
		return tempString;
	}

	/**
	 * Deletes the history row with this id. The finally block closes the database even when the
	 * delete throws.
	 */
	public static synchronized void removeItem(Context context, int id) {
        try{
            mMusicHistoryDatabase = new MusicHistoryDatabase(context);
            mMusicHistoryDatabase.open();
            mMusicHistoryDatabase.deleteTrack(id);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }finally {
            mMusicHistoryDatabase.close();
        }
    }

	/**
	 * Records one play of a track by either bumping the play count and time of a matching row or
	 * inserting a new row with a device-specific title. fileSize and the mapped source mode are
	 * used in both the lookup and the play count query. playlist is the sub-index given to
	 * getSourceModeValue.
	 */
	public static synchronized void recordPlayback(Context context, String title, String artist, int fileSize, int parentMode, String filePath, String deviceName , String MimeType, String uid, int playlist, String DeviceAddr) {
		try {
			mMusicHistoryDatabase = new MusicHistoryDatabase(context);
			mMusicHistoryDatabase.open();
            Log.debug("SbxAppLogic.MusicHistoryManager","fileName :" + filePath);
            Log.debug("SbxAppLogic.MusicHistoryManager","artist :" + artist);
            Log.debug("SbxAppLogic.MusicHistoryManager","album :" + uid);

            Log.debug("SbxAppLogic.MusicHistoryManager","fileName :" + stripByteOrderMark(filePath));
            Log.debug("SbxAppLogic.MusicHistoryManager","artist :" + stripByteOrderMark(artist));
            Log.debug("SbxAppLogic.MusicHistoryManager","album :" + stripByteOrderMark(uid));

			// The lookup values are BOM-stripped and wrapped in double quotes, so a path a.mp3 is
			// passed with the quote characters included. A result of -1 sends the code to the
			// insert branch below.
			int id = mMusicHistoryDatabase.findTrackId("\"" + stripByteOrderMark(filePath) + "\"", "\"" + stripByteOrderMark(artist) + "\"", "\"" + stripByteOrderMark(uid) + "\"", "\"" + stripByteOrderMark(deviceName) + "\"", getSourceModeValue(parentMode, playlist), fileSize);
			// The play count query takes deviceName in single quotes and without BOM stripping.
			// count is one more than what getPlayCount returns, and it is the value written back
			// for an existing row.
			int count = mMusicHistoryDatabase.getPlayCount(fileSize, getSourceModeValue(parentMode, playlist), "'"+deviceName+"'") + 1;
			Log.debug("SbxAppLogic.MusicHistoryManager","id " + id);
			Log.debug("SbxAppLogic.MusicHistoryManager","count " + count);

			if (id != -1) {
				mMusicHistoryDatabase.updatePlayStats(id, now(), count);
                Log.debug("SbxAppLogic.MusicHistoryManager","[mMusicHistoryDatabase OLD ITEM] " + "id : " + id + " Last Played : " + now() + " active Source : " + getSourceModeValue(parentMode, playlist) + " deviceName : " + deviceName + " artist : " +  artist + " title : " + title + " mimeType : " + MimeType + " album : " + uid + " count : " + count + " fileName " + filePath);
			} else {
				// If no DeviceUtils check matches, the title stays empty. The checks run in order
				// and the first match wins. Chrono uses the given title only for the radio mode
				// and the truncated path otherwise; each other matched family stores either the
				// full path or Utils.truncateName of it.
				String tittleDB = "";
				long now = now();
				if (DeviceUtils.isIroarGo(deviceName)) {
					tittleDB = Utils.truncateName(filePath);
                    Log.debug("SbxAppLogic.MusicHistoryManager","ace2c fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
				} else if (DeviceUtils.isSonicCarrier(deviceName)) {
					tittleDB = filePath;
                    Log.debug("SbxAppLogic.MusicHistoryManager","Avatar fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
				} else if (DeviceUtils.isKatanaOrEdge(deviceName)) {
					tittleDB = filePath;
                    Log.debug("SbxAppLogic.MusicHistoryManager","Avatar fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
	            } else if (DeviceUtils.isMuvo2(deviceName)) {
					tittleDB = Utils.truncateName(filePath);
                    Log.debug("SbxAppLogic.MusicHistoryManager","Skyhawk fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
				} else if (DeviceUtils.isEbtM1OrOutlier(deviceName)) {
					tittleDB = Utils.truncateName(filePath);
                    Log.debug("SbxAppLogic.MusicHistoryManager","Texas fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
	            } else if (DeviceUtils.isChrono(deviceName)) {
					if (getSourceModeValue(parentMode, playlist) == DeviceSourceDefinition.MODES.RADIO.getValue()) {
						tittleDB = title;
					}
					else {
						tittleDB = Utils.truncateName(filePath);
					}
                    Log.debug("SbxAppLogic.MusicHistoryManager","Chronos fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
	            } else if (DeviceUtils.isIroar(deviceName)) {
					tittleDB = filePath;
                    Log.debug("SbxAppLogic.MusicHistoryManager","Megatron fileName : " + filePath + "  tittleDB : " +tittleDB + " title " + title);
	            }

				// The new row gets the raw arguments, not the stripped and quoted forms used in
				// the lookup. deviceName fills two columns, and the timestamp is the one taken
				// above, so the stored time matches the log line below.
				mMusicHistoryDatabase.insertTrack(deviceName, deviceName, getSourceModeValue(parentMode, playlist), "", fileSize, filePath, "", "", MimeType, tittleDB, artist, uid, "", 0, 0, 0, 1, now, DeviceAddr, "", "","","");
				Log.debug("SbxAppLogic.MusicHistoryManager","[mMusicHistoryDatabase NEW ITEM]" +  deviceName + " " + deviceName + " " + getSourceModeValue(parentMode, playlist) + " " + fileSize + " " + filePath + "   " + MimeType + " " + tittleDB + " " + artist + " " + uid  + "  0 0 0 1 " + now + " " + DeviceAddr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMusicHistoryDatabase.close();
		}
	}


	/**
	 * Records a track played through a browser source (Wi-Fi playback). The history readers do not
	 * read the browser, so the entry is recorded as recordPlayback does, with the play URL as
	 * the address column.
	 */
	public static synchronized void addMusicHistory(Context context, String title, String artist, int trackId, int parentMode, String filePath, String deviceName, String mimeType, String album, String browser, String playUrl) {
		// trackId goes into the fileSize position and playlist is 0, so parentMode 0x01 maps to
		// SD_1 and 0x02 maps to USB_1. album becomes the uid used in the lookup.
		recordPlayback(context, title, artist, trackId, parentMode, filePath, deviceName, mimeType, album, 0, playUrl);
	}

	/**
	 * Deletes the rows that getOldestIds returns for the device, with one deleteTrack call per id.
	 * A null result deletes nothing and skips the log line, and the log reports noOfCount rather
	 * than how many ids were deleted.
	 */
	public static synchronized void cleanupOldItems(String deviceName, Context context, int noOfCount) {
        try{
            mMusicHistoryDatabase = new MusicHistoryDatabase(context);
            mMusicHistoryDatabase.open();
            // Retrieve the oldest tracks information from databases
            int[] ids = mMusicHistoryDatabase.getOldestIds(deviceName, noOfCount);
            if (ids != null) {
	            for(int i = 0, count = ids.length; i < count ; i++) {
	            	mMusicHistoryDatabase.deleteTrack(ids[i]);
	            }
				Log.debug("SbxAppLogic.MusicHistoryManager","succesfully HouseKeeping SQLite : " + noOfCount);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            mMusicHistoryDatabase.close();
        }
	}

	/**
	 * Asks getRecentTracks for at most the stored row count. With count 50 and 12 stored rows it
	 * requests 12; with count 5 it requests 5. Returns null when anything throws before a result
	 * is assigned.
	 */
	public static final synchronized String[][] getHistory(String deviceName, Context context, int count, int parentMode)  {
		String[][] id = null;

		try{
			mMusicHistoryDatabase = new MusicHistoryDatabase(context);
			mMusicHistoryDatabase.open();
			// Retrieve the recent tracks information from databases
			final int noOfCount = (int)mMusicHistoryDatabase.countTracks(deviceName, parentMode);

			if (count >= noOfCount) {
				Log.debug("SbxAppLogic.MusicHistoryManager"," noOfCount >= count " + noOfCount);
				id = mMusicHistoryDatabase.getRecentTracks(deviceName, noOfCount, parentMode);
			} else {
				Log.debug("SbxAppLogic.MusicHistoryManager"," noOfCount < count " + count);
				id = mMusicHistoryDatabase.getRecentTracks(deviceName, count, parentMode);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}finally {
			mMusicHistoryDatabase.close();
		}
		return id;
    }

    /**
     * Uses the same bounding as getHistory, but reads its rows from getRecentTracksWithMimetype.
     */
    public static final synchronized String[][] getHistoryDetails (String deviceName, Context context, int count, int parentMode)  {
        String[][] id = null;

        try{
            mMusicHistoryDatabase = new MusicHistoryDatabase(context);
            mMusicHistoryDatabase.open();
            // Retrieve the recent tracks information from databases
            final int noOfCount = (int)mMusicHistoryDatabase.countTracks(deviceName, parentMode);

            if (count >= noOfCount) {
                Log.debug("SbxAppLogic.MusicHistoryManager"," noOfCount >= count " + noOfCount);
                id = mMusicHistoryDatabase.getRecentTracksWithMimetype(deviceName, noOfCount, parentMode);
            } else {
                Log.debug("SbxAppLogic.MusicHistoryManager"," noOfCount < count " + count);
                id = mMusicHistoryDatabase.getRecentTracksWithMimetype(deviceName, count, parentMode);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            mMusicHistoryDatabase.close();
        }
        return id;
    }

}
