/*
 * Holds music manager state for a BluzManager in static fields, so all instances share one
 * manager, ready flag and callback. The constructor only stores its argument in the static field.
 * initMusicManager does nothing while bluzManager is null. Otherwise it clears ready and requests
 * the manager, and onReady sets ready and calls the callback with true. setReadyCallback must run
 * before onReady fires, since the callback is called without a null check.
 */
package com.fennolor.logic.sbxapplogic.MusicHistory;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.fennolor.logic.sbxapplogic.Log;

public class MusicListHelperAvenger {

	public static IMusicManager musicManager;
	public static boolean ready;
    public static BluzManager bluzManager ;
	private static OnMusicManagerReady readyCallback;

    public MusicListHelperAvenger(BluzManager bluzManager ){
        this.bluzManager = bluzManager ;
    }

	public static void initMusicManager() {
        if (bluzManager != null) {
            Log.debug("SbxAppLogic.MusicListHelperAvenger","init Music Manager ********");
			ready = false;
			musicManager = bluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
				@Override
				public void onReady() {
                    Log.debug("SbxAppLogic.MusicListHelperAvenger","[initMusicManager] onReady !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					ready = true;
					readyCallback.onMusicManagerReady(true);
				}
			});
		}
	}

    public static void setReadyCallback(OnMusicManagerReady callback){
		readyCallback = callback;
	}

	public interface OnMusicManagerReady{
		public void onMusicManagerReady(boolean ready);
	}
}
