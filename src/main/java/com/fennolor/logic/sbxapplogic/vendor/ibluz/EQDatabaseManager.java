/*
 * Wraps the SQLite database PEQDB_v2 with one table, PEQ_Table_v2, whose rows map a frequency
 * band, gain, channel type and type to a hex value. Callers must call open first, which creates
 * the helper and a writable database. Only then may they call insertBand or queryHexValue, and
 * they call close when finished.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.logic.sbxapplogic.Log;

public class EQDatabaseManager {

	private DbHelper dbHelper;
	private Context context;
	private SQLiteDatabase database;

	public EQDatabaseManager(Context context) {
		this.context = context;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) 
		{
			// Schema version 1; raising this number makes the helper run onUpgrade on an existing
			// database.
			super(context, "PEQDB_v2", null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			String sql = "CREATE TABLE PEQ_Table_v2" 
			+" ( "
			+" _id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+" frequency_band TEXT,"
			+" gain_value TEXT,"
			+" channel_type TEXT,"			
			+" hex_value TEXT,"
			+" type TEXT, "
			+" temp2 TEXT,"
			+" temp3 TEXT,"
			+" temp4 TEXT,"
			+" temp5 TEXT"
			+" )";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) 
		{
			// Any version change drops the table with all its stored rows and recreates it empty.
			arg0.execSQL("DROP TABLE IF EXISTS PEQ_Table_v2");
			onCreate(arg0);
			Log.d("Upgrade","upgrade");
		}

	}

	// insert a record into the database
	public long insertBand(String frequency_band, String gain_value, String channel_type, String hex_value, String type, 
							String temp2,String temp3,String temp4, String temp5)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("frequency_band", frequency_band);
		initialValues.put("gain_value", gain_value);
		initialValues.put("channel_type", channel_type);
		initialValues.put("hex_value", hex_value);
		initialValues.put("type", type);
		initialValues.put("temp2", temp2);
		initialValues.put("temp3", temp3);
		initialValues.put("temp4", temp4);
		initialValues.put("temp5", temp5);
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("PEQ_Table_v2", null, initialValues);
	}

	// open the database
	public EQDatabaseManager open()
	{
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// get hex_value of frequency band
	public String queryHexValue(String frequency_band, String gain_value, String channel_type, String type)
	{
		String temp = null;
		String[] column = { "_id", "frequency_band", "gain_value", "channel_type",
							"hex_value", "type", "temp2", "temp3","temp4", "temp5" };

		// All four fields must match as text; when several rows match, only the first row's value
		// is used.
		Cursor c = database.query("PEQ_Table_v2", column,
				                  "frequency_band=? and gain_value=? and channel_type=? and type=?", 
				                  new String[] { frequency_band, gain_value, channel_type, type }, null,null, null);
		if (c != null) 
		{
			if (c.moveToFirst())
			{
				// Index 4 is hex_value in the column array above; with no match, temp stays null
				// and null is returned.
				temp = c.getString(4);
			}
			c.close();
		}
		
		return temp;

	}

	// close database
	public void close() 
	{
		// Closes the database opened through this helper; open must run again before further
		// inserts or queries.
		dbHelper.close();
	}

}
