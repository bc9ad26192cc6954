/*
 * Offers import and export of sound profiles for an activity and a database helper, and both
 * methods return false without using their arguments.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.app.Activity;

public class SqliteDatabaseDevice {
    public boolean importProfiles(Activity activity, SbxSoundExpProfileDBHelper mDBHelper)
    {
        return false;
    }

    public boolean exportProfiles(Activity activity, SbxSoundExpProfileDBHelper mDBHelper)
    {
       return false;
    }
}
