/*
 * Bridges the music manager's ready callback back to BluzSocket: it marks the socket's music
 * manager ready, then requests folder status, which restores or reloads the lists.
 */
package com.fennolor.logic.sbxapplogic;

import com.actions.ibluz.manager.BluzManagerData;

class MusicManagerReadyListener implements BluzManagerData.OnManagerReadyListener {

    BluzSocket socket;

    MusicManagerReadyListener(BluzSocket socket) {
        this.socket = socket;
    }

    @Override
    public void onReady() {

        Log.d("SbxAppLogic.BluzSocket", "[initMusicManager] onReady !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        socket.isMusicManagerReady = true;
        socket.requestRemoteFoldersStatus();
    }
}
