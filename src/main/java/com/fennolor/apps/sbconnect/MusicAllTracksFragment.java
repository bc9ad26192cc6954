/*
 * Shows the tracks stored on the connected device's selected source as a scrolling list with a
 * shuffle row on top, and starts playback when a row is tapped. refreshList cancels any running
 * LoadMusiclistAsyncTask and starts a new one, which polls the remote manager in the background
 * for the track count. On the main thread that count is copied into musicListSize, which sets the
 * adapter's row count, and the first batch of entries is requested. Rows read their data from the
 * device's shared musicPlaylist and show a loading text until an entry arrives. Broadcasts from
 * the device logic and delayed Handler messages decide when to reload, redraw, show the progress
 * bar or return home.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.InputStream;
import java.net.URL;

public class MusicAllTracksFragment extends Fragment {
    /**
     * Both are set in onActivityCreated and again in onResume, and most methods dereference them
     * without a null check, so they must be set before any list or receiver work runs.
     */
    private SbxDeviceManager sbxDeviceManager = null;
    private SbxDevice sbxDevice = null;
    /**
     * Guards against registering the receiver twice, because onActivityCreated and onResume both
     * call registerBroadcastReceiver.
     */
    private boolean receiverRegistered = false;
    private LoadMusiclistAsyncTask loadTask = null;
    /**
     * Source this screen lists; isMusicSourceAvailable treats 1 as the SD card slot and 2 as the
     * USB drive. When it differs from the device's musicMode, the list is emptied and the screen
     * returns home.
     */
    private int sourceMode = 1;
    /**
     * In playlist mode, a finished load scrolls to the device's playlistPosition instead of the
     * saved scroll position, and the root view's bottom padding is set to 0.
     */
    private boolean playlistMode = false;
    /**
     * Scroll state saved in onPause and in the instance state: scrollPos is the ListView's first
     * visible position, counting the shuffle header as 0, and scrollPosY is that row's top offset
     * in pixels.
     */
    private int scrollPos = 0;
    private int scrollPosY = 0;
    private TextView emptyText = null;
    private ImageView emptyImage = null;
    private ProgressBar progressBar = null;
    private SwipeRefreshLayout refreshLayout = null;
    private View shuffleHeader = null;
    private ListView listView = null;
    private MusicListAdapter adapter = null;
    /**
     * Row count the adapter reports. It is written only on the main thread: from loadedListSize in
     * handleResult, or set to 0 when the list is cleared.
     */
    private int musicListSize = 0;
    /**
     * Written by the background load and reset in onPreExecute, so a failed or cancelled load
     * leaves it at 0.
     */
    private int loadedListSize = 0;
    /**
     * Runs delayed UI work on the main thread, keyed by msg.what: 1 plays the row in arg1, 2
     * returns to home, 3 and 4 start and stop the swipe spinner, 5 shows the progress bar, 6 shows
     * the list. Senders remove pending copies first, so only the latest request of a kind runs.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playItem(msg.arg1);
                    break;
                case 2:
                    MainActivity.returnToHome(getActivity());
                    break;
                case 3:
                    if(refreshLayout != null)
                        refreshLayout.setRefreshing(true);
                    break;
                case 4:
                    if(refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    break;
                // Sent 800 ms after a load starts. The delay means a load that ends sooner removes
                // this message and the progress bar never appears.
                case 5:
                    if(emptyText != null && emptyImage != null) {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                    }
                    if(refreshLayout != null)
                        refreshLayout.setVisibility(View.INVISIBLE);
                    if(listView != null)
                        listView.setVisibility(View.INVISIBLE);
                    if(progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                    break;
                // updateEmptyView then decides whether the empty hint hides the list again when
                // there are no rows.
                case 6:
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if(refreshLayout != null)
                        refreshLayout.setVisibility(View.VISIBLE);
                    if(listView != null)
                        listView.setVisibility(View.VISIBLE);
                    updateEmptyView();
                    break;
            }
        }
    };
    /**
     * Reacts to the device logic's broadcasts while the fragment is resumed: a source change
     * leaves or reloads, a count change reloads, other changes only redraw the rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_REFRESH_DEVICE_MODE]");
                // The device switched to another source. Returning home waits one second and is
                // cancelled if a matching mode arrives first.
                if(sbxDevice.musicMode != sourceMode) {
                    if(handler != null) {
                        handler.removeMessages(2);//WHAT_POP_OUT_TO_MAIN
                        handler.sendEmptyMessageDelayed(2, 1000L);//WHAT_POP_OUT_TO_MAIN
                    }
                }
                else {
                    if(handler != null)
                        handler.removeMessages(2);//WHAT_POP_OUT_TO_MAIN
                    // A fresh list for this source starts at the top, not at the old scroll
                    // position.
                    scrollPos = 0;
                    scrollPosY = 0;
                    refreshList();
                }
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_REFRESH_DEVICE]");
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_REFRESH_HW_BUTTON]");
                // A load already in progress is left alone. Otherwise the list reloads only when
                // the device reports a different count than is shown; an equal count just redraws
                // rows whose entries may have arrived.
                if(sbxDeviceManager.isRemoteConnected()) {
                    if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if(sbxDeviceManager.getRemoteManager().getMusicListSize() != musicListSize)
                            refreshList();
                        else if(adapter != null) {
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                }
                else
                    refreshList();
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_REFRESH_VIEW]");
                // Same rule as the hardware button case: reload on a count change, else redraw.
                if(sbxDeviceManager.isRemoteConnected()) {
                    if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if(sbxDeviceManager.getRemoteManager().getMusicListSize() != musicListSize)
                            refreshList();
                        else if(adapter != null) {
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                }
                else
                    refreshList();
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_ON_DEVICE_DISCONNECTED]");
                // While disconnected, refreshList clears the list to zero rows.
                refreshList();
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
                Log.info("SBConnect.MusicAllTracksFragment", "[ACTION_REFRESH_SONGLIST]");
                // New entries arrived in the shared playlist; the row count is unchanged, so a
                // redraw is enough.
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        }
    };
    
    /**
     * Adapter over the device's shared musicPlaylist. It reports musicListSize rows even before
     * their entries exist, and rows without data show the loading text until REFRESH_SONGLIST
     * triggers a redraw.
     */
    private class MusicListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        class ViewHolder {
            int layoutId = 0;
            TextView trackName = null;
            TextView albumName = null;
            TextView artistName = null;
            ImageView albumArt = null;
        }
        
        MusicListAdapter() { }
        
        @Override
        public int getCount() {
            // This is the count from the last load, not the playlist's current size, so getItem
            // can be asked for positions the playlist does not hold yet.
            return musicListSize;
        }
        
        @Override
        public Object getItem(int position) {
            MusicPlaylistItem musicPlaylistItem = null;
            try {
                // The playlist is shared with the device logic, so it is locked while checked and
                // read. Out-of-range positions or errors give null, which getView shows as a
                // loading row.
                synchronized(sbxDevice.musicPlaylist) {
                    if(position >= 0 && position < sbxDevice.musicPlaylist.size())
                        musicPlaylistItem = sbxDevice.musicPlaylist.get(position);
                }
            }
            catch(Exception e) { e.printStackTrace(); }
            return musicPlaylistItem;
        }
        
        @Override
        public long getItemId(int position) {
            // All rows report id 0; callers use positions, not ids.
            return 0;
        }
        
        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            try {
                // A recycled view is reused only if its tag holds a ViewHolder for this same
                // layout; any other view is replaced by a fresh inflation.
                if(convertView == null || convertView.getTag() == null
                        || ((ViewHolder)convertView.getTag()).layoutId != R.layout.music_list_item) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.music_list_item, parent, false);
                    viewHolder.layoutId = R.layout.music_list_item;
                    viewHolder.trackName = (TextView)view.findViewById(R.id.playlist_TrackName);
                    viewHolder.albumName = (TextView)view.findViewById(R.id.playlist_AlbumName);
                    viewHolder.artistName = (TextView)view.findViewById(R.id.playlist_ArtistName);
                    viewHolder.albumArt = (ImageView)view.findViewById(R.id.playlist_AlbumArt);
                    view.setTag(viewHolder);
                }
                else {
                    view = convertView;
                    viewHolder = (ViewHolder)view.getTag();
                }
                
                MusicPlaylistItem musicPlaylistItem = (MusicPlaylistItem)getItem(position);
                // An entry without a file name counts as not loaded yet: the title shows the
                // loading text and the other fields are cleared and hidden.
                if(musicPlaylistItem == null || musicPlaylistItem.fileName == null || musicPlaylistItem.fileName.isEmpty()) {
                    if(viewHolder.trackName != null)
                        viewHolder.trackName.setText(R.string.loading);
                    if(viewHolder.albumName != null) {
                        viewHolder.albumName.setText(null);
                        viewHolder.albumName.setVisibility(View.GONE);
                    }
                    if(viewHolder.artistName != null) {
                        viewHolder.artistName.setText(null);
                        viewHolder.artistName.setVisibility(View.GONE);
                    }
                    if(viewHolder.albumArt != null) {
                        viewHolder.albumArt.setVisibility(View.GONE);
                    }
                }
                else {
                    if(viewHolder.trackName != null) {
                        // Title is preferred, then the file name, which the outer check has
                        // already ensured is present.
                        if(musicPlaylistItem.title != null)
                            viewHolder.trackName.setText(musicPlaylistItem.title);
                        else if(musicPlaylistItem.fileName != null)
                            viewHolder.trackName.setText(musicPlaylistItem.fileName);
                        else viewHolder.trackName.setText(R.string.loading);
                    }
                    if(viewHolder.albumName != null) {
                        if(musicPlaylistItem.album != null)
                            viewHolder.albumName.setText(musicPlaylistItem.album);
                        else viewHolder.albumName.setText(R.string.unknown_album);
                        viewHolder.albumName.setVisibility(View.GONE);
                    }
                    if(viewHolder.artistName != null) {
                        if(musicPlaylistItem.artist != null)
                            viewHolder.artistName.setText(musicPlaylistItem.artist);
                        else viewHolder.artistName.setText(R.string.unknown_artist);
                        viewHolder.artistName.setVisibility(View.GONE);
                    }
                    if(viewHolder.albumArt != null) {
                        viewHolder.albumArt.setVisibility(View.GONE);
                    }
                    Log.info("SBConnect.MusicAllTracksFragment", "=== index " + musicPlaylistItem.id);
                    Log.info("SBConnect.MusicAllTracksFragment", "artist " + musicPlaylistItem.artist);
                    Log.info("SBConnect.MusicAllTracksFragment", "album " + musicPlaylistItem.album);
                    Log.info("SBConnect.MusicAllTracksFragment", "filename " + musicPlaylistItem.fileName);
                    Log.info("SBConnect.MusicAllTracksFragment", "title " + musicPlaylistItem.title);
                    Log.info("SBConnect.MusicAllTracksFragment", "genre " + musicPlaylistItem.genre);
                }
            }
            catch (Exception e) { e.printStackTrace(); }
            return view;
        }
    }
    
    /**
     * Downloads one image on a background thread and sets it on imageView, which must be assigned
     * before execute is called.
     */
    private class DownloadImageTask extends AsyncTask {
        ImageView imageView;
        
        protected Bitmap downloadBitmap(String... urls) {
            // Only the first URL is used. A failed download or decode yields a null bitmap, which
            // clears the image.
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }
        
        protected void showBitmap(Bitmap result) {
            imageView.setImageBitmap(result);
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap resultNew = (Bitmap)result;
            showBitmap(resultNew);
        }
    }
    
    /**
     * Takes a ListView position, where 0 is the shuffle header and track rows start at 1.
     */
    private void playItem(int mainListIndex) {
        try {
            if(sbxDeviceManager.isRemoteConnected()) {
                // position 0 is the shuffle header
                if(mainListIndex == 0) {
                    // Play mode 3 is set before playAll so that playing everything starts in that
                    // mode.
                    sbxDeviceManager.getRemoteManager().setPlayMode(3);
                    sbxDeviceManager.getRemoteManager().playAll();
                }
                else if(adapter != null) {
                    // Removes the header offset: a tap at list position 4 reads adapter item 3.
                    int realListIndex = mainListIndex - 1;
                    MusicPlaylistItem item = (MusicPlaylistItem)adapter.getItem(realListIndex);
                    int index = -1;
                    // A loaded entry supplies its own track id. Otherwise the remote manager maps
                    // the list position to a track index, and a negative result plays nothing.
                    if(item != null)
                        index = item.id;
                    else index = sbxDeviceManager.getRemoteManager().getMusicIndex(realListIndex);
                    
                    if(index >= 0) {
                        // item is null when the index came from the controller lookup, so no file
                        // name is passed then.
                        if(!sbxDeviceManager.getRemoteManager().playTrack(index, item != null ? item.fileName : null, false))
                            MainActivity.showPlaybackFailedMessage(getActivity());
                    }
                }
            }
            else MainActivity.showNotConnected(getActivity());
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Loads the track count for the current source. Only the count is fetched here; entries are
     * requested in batches after it finishes.
     */
    private class LoadMusiclistAsyncTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            Log.debug("SBConnect.MusicAllTracksFragment", "[onPreExecute]");
            
            if(handler != null) {
                // Cancels UI steps left from an earlier task, so an older show-list message cannot
                // reveal the list during this load.
                handler.removeMessages(6);//WHAT_SHOW_LIST_VIEW
                handler.removeMessages(5);//WHAT_SHOW_PROGRESS_BAR
                handler.sendEmptyMessageDelayed(5, 800L);
            }
            
            if(emptyText != null && emptyImage != null) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            
            if(refreshLayout != null)
                refreshLayout.setVisibility(View.INVISIBLE);
            if(listView != null)
                listView.setVisibility(View.INVISIBLE);
            
            // Reset so a load that fails or is cancelled publishes a count of 0.
            loadedListSize = 0;
        }
        
        protected Boolean loadMusicListSize(Integer... params) {
            Log.debug("SBConnect.MusicAllTracksFragment", "[doInBackground]");
            int size = -1;
            
            try {
                // poll the list size every 500 ms for up to 60 s
                int timeout = 60000;
                // A negative size means the count is not known yet. The loop asks at most 120
                // times: 60000 ms divided by 500 ms per round.
                while(!isCancelled() && size < 0 && timeout > 0) {
                    size = sbxDeviceManager.getRemoteManager().getMusicListSize();
                    Log.info("SBConnect.MusicAllTracksFragment", "[doInBackground] getMusicListSize " + size);
                    if(size >= 0)
                        break;
                    Thread.sleep(500L);
                    timeout -= 500;
                }
                
                // Still unknown after the time limit, so the task reports failure and
                // loadedListSize stays 0.
                if(size < 0)
                    return false;
                // Written on the background thread and read by handleResult on the main thread
                // after the task completes.
                loadedListSize = size;
                
                if(isCancelled())
                    return false;
            }
            catch(Throwable e) { e.printStackTrace(); }
            
            // Reached after success and also after a caught error, so the result alone does not
            // prove a count was read.
            return true;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return loadMusicListSize((Integer[])params);
        }
        
        protected void reportProgress(Integer... values) {
            Log.debug("SBConnect.MusicAllTracksFragment", "[onProgressUpdate]");
        }
        
        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[])values);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }
        
        @Override
        protected void onCancelled() {
            // Cancellation is reached from refreshList or onPause, which both clear loadTask right
            // after calling cancel.
            Log.debug("SBConnect.MusicAllTracksFragment", "[onCancelled]");
            // only when no newer load task has been started
            if(loadTask == null) {
                // Shows the list again, so a cancelled load does not leave it hidden behind a
                // progress bar.
                if (handler != null) {
                    handler.removeMessages(5);//WHAT_SHOW_PROGRESS_BAR
                    handler.removeMessages(6);//WHAT_SHOW_LIST_VIEW
                    handler.sendEmptyMessage(6);//WHAT_SHOW_LIST_VIEW
                }
            }
        }
        
        /**
         * The Boolean is not examined. Both outcomes publish loadedListSize, which is 0 after a
         * failure.
         */
        protected void handleResult(Boolean successful) {
            Log.debug("SBConnect.MusicAllTracksFragment", "[onPostExecute]");
            
            // The progress bar message is dropped before it fires, and the list is shown in its
            // place.
            if(handler != null) {
                handler.removeMessages(5);//WHAT_SHOW_PROGRESS_BAR
                handler.removeMessages(6);//WHAT_SHOW_LIST_VIEW
                handler.sendEmptyMessage(6);//WHAT_SHOW_LIST_VIEW
            }
            
            // From here on getCount returns the new size, so notifyDataSetChanged creates that
            // many rows, unloaded ones showing the loading text.
            musicListSize = loadedListSize;
            
            if(adapter != null) {
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
            
            if(refreshLayout != null)
                refreshLayout.setVisibility(View.VISIBLE);
            if(listView != null) {
                listView.setVisibility(View.VISIBLE);
                // Playlist mode scrolls to the device's playlist position 30 dp below the top;
                // otherwise the saved position and pixel offset are restored.
                if(playlistMode)
                    listView.setSelectionFromTop(sbxDevice.playlistPosition, (int)Utils.dpToPx(30.0F));
                else listView.setSelectionFromTop(scrollPos, scrollPosY);
            }
            
            // songOnQueue below 0 means no entries have been requested yet. Then, or when the
            // device says its list changed, the cached list is reset to the new size and fetching
            // starts over.
            if(sbxDevice.songOnQueue < 0 || sbxDeviceManager.getRemoteManager().isMusicListChanged()) {
                sbxDeviceManager.getRemoteManager().resetMusicList(loadedListSize);
                
                int nextIndex = sbxDevice.songOnQueue;
                // Requests the next 5 entries after songOnQueue. With songOnQueue at -1 and 20
                // tracks this asks for entries 0 to 4; with no tracks nothing is requested.
                if(nextIndex+1 < musicListSize) {
                    int fromNextList = nextIndex + 1;
                    sbxDeviceManager.getRemoteManager().requestMusicList(fromNextList, 5);
                }
            }
        }
    }

    /**
     * Needs the view from onCreateView, so it runs in onActivityCreated. The list and refresh
     * layout start invisible until a load finishes.
     */
    public void initViews() {
        emptyText = (TextView)getView().findViewById(R.id.musiclist_Empty);
        emptyImage = (ImageView)getView().findViewById(R.id.musiclist_Empty_img);
        progressBar = (ProgressBar)getView().findViewById(R.id.musiclist_ProgressBar);
        refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.musiclist_MainListRefreshLayout);
        if(refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh reloads only when every entry has been requested. With 20
                    // tracks and songOnQueue at 19, nextIndex is 20, so songOnQueue is set back to
                    // -1 and the list reloads from the top.
                    int nextIndex = sbxDevice.songOnQueue + 1;
                    int currentMusicListSize = musicListSize;
                    if(currentMusicListSize > 0 && nextIndex >= currentMusicListSize) {
                        scrollPos = 0;
                        scrollPosY = 0;
                        sbxDevice.songOnQueue = -1;
                        refreshList();
                    }
                    // The spinner always stops one second later, whether or not a reload started.
                    if(handler != null) {
                        handler.removeMessages(4);//WHAT_COMPLETED_LIST_REFRESH
                        handler.sendEmptyMessageDelayed(4, 1000L);//WHAT_COMPLETED_LIST_REFRESH
                    }
                }
            });
            refreshLayout.setVisibility(View.INVISIBLE);
        }
        
        // The header is added before setAdapter and sits at list position 0, which is why playItem
        // and the saved scroll positions treat every track as shifted by one.
        shuffleHeader = getActivity().getLayoutInflater().inflate(R.layout.music_shuffle_item, null);
        listView = (ListView)getView().findViewById(R.id.musiclist_MainList);
        if(listView != null) {
            listView.addHeaderView(shuffleHeader);
            adapter = new MusicListAdapter();
            listView.setAdapter(adapter);
            if(playlistMode)
                getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
            listView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void initListeners() {
        if(listView != null) {
            // Taps are delayed one second and a new tap replaces a pending one, so quick repeated
            // taps play only the last row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.info("SBConnect.MusicAllTracksFragment", "position " + position);
                    try {
                        if(sbxDeviceManager.isRemoteConnected()) {
                            if(handler != null) {
                                handler.removeMessages(1);//WHAT_DOWNLOAD_TRACK
                                // The list position is carried in arg1 and still includes the
                                // header offset.
                                handler.sendMessageDelayed(handler.obtainMessage(1, position, 0), 1000L);//WHAT_DOWNLOAD_TRACK
                            }
                        }
                        else MainActivity.showNotConnected(getActivity());
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
        }
    }
     
    /**
     * Reads the device's per-source flags. Only mode 1 with an SD card or mode 2 with a USB drive
     * counts as available; any other mode returns false.
     */
    public boolean isMusicSourceAvailable() {
        boolean sdCardInserted = false;
        boolean usbStorageDevice = false;
        // [0] SD card present, [1] USB drive present
        boolean[] source = sbxDeviceManager.getRemoteManager().getModeAvailability();
        sdCardInserted = source[0];
        usbStorageDevice = source[1];
        if((sourceMode == 1 && sdCardInserted) ||
           (sourceMode == 2 && usbStorageDevice))
            return true;
        return false;
    }
    
    public void refreshList() {
        if(sbxDeviceManager.isRemoteConnected()) {
            try {
                if(loadTask != null) {
                    // loadTask is cleared here, so the cancelled task's onCancelled finds it null
                    // unless a new task has been started first.
                    loadTask.cancel(true);//the onCancelled() is caught from cancel() called here
                    loadTask = null;
                }
                
                // Loads only while the device plays from this screen's source. Otherwise the list
                // is emptied, and updateEmptyView schedules the return home.
                if(sbxDevice.musicMode == sourceMode) {
                    loadTask = new LoadMusiclistAsyncTask();
                    loadTask.execute(new Integer[]{Integer.valueOf(sbxDevice.musicMode)});
                }
                else {
                    musicListSize = 0;
                    
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        else {
            try {
                if(loadTask != null) {
                    loadTask.cancel(true);//the onCancelled() is caught from cancel() called here
                    loadTask = null;
                }
                
                // Disconnected: no load is started and the list is emptied.
                musicListSize = 0;
                
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Chooses the empty hint from the connection, source and mode, then shows either the list or
     * the hint from the current row count.
     */
    public void updateEmptyView() {
        if(emptyText != null && emptyImage != null) {
            if(sbxDeviceManager.isRemoteConnected()) {
                // A missing card or drive is reported before a mode mismatch, so the user is asked
                // to insert media first.
                if(sourceMode == 1 && !isMusicSourceAvailable()) {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_icon_insert_sd_card);
                    emptyText.setText(R.string.no_music_insert_sdcard);
                }
                else if(sourceMode == 2 && !isMusicSourceAvailable()) {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_icon_insert_usb_drive);
                    emptyText.setText(R.string.no_music_insert_usb);
                }
                else if(sbxDevice.musicMode != sourceMode) {
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setText("");//just blank text
                    
                    if(handler != null) {
                        handler.removeMessages(2);//WHAT_POP_OUT_TO_MAIN
                        handler.sendEmptyMessageDelayed(2, 1000L);//WHAT_POP_OUT_TO_MAIN
                    }
                }
                else {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_icon_speaker);
                    emptyText.setText(R.string.no_music);
                }
            }
            else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.ic_icon_speaker);
                emptyText.setText(R.string.no_music);
            }
            
            // During a load the hint stays hidden and the progress bar messages control what is
            // shown.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            else {
                // With no rows, the list is hidden behind the hint. emptyImage keeps the
                // visibility chosen above, so it stays hidden in the mode mismatch case.
                if(adapter.getCount() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    if(refreshLayout != null)
                        refreshLayout.setVisibility(View.INVISIBLE);
                    if(listView != null)
                        listView.setVisibility(View.INVISIBLE);
                }
                else {
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    if(refreshLayout != null)
                        refreshLayout.setVisibility(View.VISIBLE);
                    if(listView != null)
                        listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        
        // Fetched before initViews and the receiver, since both use the device and its manager.
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        sbxDevice = sbxDeviceManager.getCurrentDevice();
        
        // Restores what onSaveInstanceState wrote, under the same keys and with the same defaults
        // as the field initialisers.
        if(savedInstanceState != null) {
            sourceMode = savedInstanceState.getInt("mSourceMode", 1);
            playlistMode = savedInstanceState.getBoolean("mIsPlaylistMode", false);
            scrollPos = savedInstanceState.getInt("mScrollPos", 0);
            scrollPosY = savedInstanceState.getInt("mScrollPosY", 0);
        }
        
        initViews();
        initListeners();
        
        // The list itself is loaded in onResume, which runs after this.
        registerBroadcastReceiver();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        // All pending Handler messages are removed, so none runs after the fragment is destroyed.
        if(handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);//WHAT_DOWNLOAD_TRACK
            handler.removeMessages(2);//WHAT_POP_OUT_TO_MAIN
            handler.removeMessages(3);//WHAT_REFRESHER
            handler.removeMessages(4);//WHAT_COMPLETED_LIST_REFRESH
            handler.removeMessages(5);//WHAT_SHOW_PROGRESS_BAR
            handler.removeMessages(6);//WHAT_SHOW_LIST_VIEW
        }
        Log.debug("SBConnect.MusicAllTracksFragment", "[onDestroy]");
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onDestroyView]");
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onDetach]");
        super.onDetach();
    }
    
    /**
     * Registered on the activity, so getActivity must not be null. Broadcasts are received only
     * between this call and unregisterBroadcastReceiver.
     */
    private void registerBroadcastReceiver() {
        if(!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
            getActivity().registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }
    
    private void unregisterBroadcastReceiver() {
        // onPause calls this and onResume registers again, so no broadcasts are handled while the
        // fragment is paused.
        if(receiverRegistered)
            getActivity().unregisterReceiver(receiver);
        receiverRegistered = false;
    }
    
    @Override
    public void onPause() {
        Log.info("SBConnect.MusicAllTracksFragment", "[onPause]");
        super.onPause();
        try {
            // Cancelling first means a background result cannot publish into a paused screen.
            if(loadTask != null) {
                loadTask.cancel(true);//the onCancelled() is caught from cancel() called here
                loadTask = null;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        unregisterBroadcastReceiver();
        
        //save states
        if(listView != null) {
            // Remembers the first visible row and its pixel offset; handleResult restores them
            // after the next load.
            scrollPos = listView.getFirstVisiblePosition();
            View childView = listView.getChildAt(0);
            if(childView != null)
                scrollPosY = childView.getTop();
        }
    }
    
    @Override
    public void onResume() {
        Log.info("SBConnect.MusicAllTracksFragment", "[onResume]");
        super.onResume();
        
        // Taken again on every resume because the current device may have changed while paused.
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        sbxDevice = sbxDeviceManager.getCurrentDevice();
        
        registerBroadcastReceiver();
        // Loads at once when disconnected, when the source is missing, or when the device already
        // uses this source, so the empty hint can show. Otherwise the device is told to switch,
        // and the REFRESH_DEVICE_MODE broadcast reloads once the modes match.
        if(!sbxDeviceManager.isRemoteConnected() || !isMusicSourceAvailable() || sbxDevice.musicMode == sourceMode) {
            refreshList();
        }
        else sbxDeviceManager.getRemoteManager().setSourceMode(sourceMode);
        
        try {
            // Screen usage is reported only for source modes 1 and 2; any failure here is printed
            // and ignored.
            if (sourceMode == 2) {
                AnalyticsUtils.sendScreenUsage((SbxApplication)getActivity().getApplicationContext(), "USB Drive");
            }
            else if (sourceMode == 1) {
                AnalyticsUtils.sendScreenUsage((SbxApplication)getActivity().getApplicationContext(), "SD Card");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save states
        outState.putInt("mSourceMode", sourceMode);
        outState.putBoolean("mIsPlaylistMode", playlistMode);
        if(listView != null) {
            // Same values that onPause stores, written into the bundle that onActivityCreated
            // reads back.
            outState.putInt("mScrollPos", listView.getFirstVisiblePosition());
            View childView = listView.getChildAt(0);
            if(childView != null)
                outState.putInt("mScrollPosY", childView.getTop());
        }
        
        Log.debug("SBConnect.MusicAllTracksFragment", "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onStart]");
        super.onStart();
    }
    
    @Override
    public void onStop() {
        Log.debug("SBConnect.MusicAllTracksFragment", "[onStop]");
        super.onStop();
        // Pending plays, returns home and view changes are dropped, so none fires while the
        // fragment is stopped.
        if(handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);//WHAT_DOWNLOAD_TRACK
            handler.removeMessages(2);//WHAT_POP_OUT_TO_MAIN
            handler.removeMessages(3);//WHAT_REFRESHER
            handler.removeMessages(4);//WHAT_COMPLETED_LIST_REFRESH
            handler.removeMessages(5);//WHAT_SHOW_PROGRESS_BAR
            handler.removeMessages(6);//WHAT_SHOW_LIST_VIEW
        }
    }
}
