/*
 * Shows the current device's now-playing playlist as a list. The row count comes from a size
 * polled from the remote manager, and row contents are read from the device's shared
 * musicPlaylist. onResume fetches the device, registers the broadcast receiver and calls
 * reloadPlaylist, which replaces any running LoadMusiclistAsyncTask. That task polls the size on a
 * worker thread and publishes it to the adapter on the main thread. Logic-layer broadcasts trigger
 * either a reload or a redraw, and view changes and delayed clicks go through the main-thread
 * handler by message code. onPause cancels the task, unregisters the receiver, saves the scroll
 * position and clears the toolbar menu.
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
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.net.URL;

public class MusicNowPlayingListFragment extends Fragment {
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private boolean receiverRegistered = false;
    /**
     * At most one load runs at a time, because every replacement cancels the previous task first.
     * Setting this to null after cancel also tells onCancelled whether a newer task has taken
     * over.
     */
    private LoadMusiclistAsyncTask loadTask = null;
    /**
     * Captured in onPause, restored from the saved bundle in onActivityCreated, and reset to 0
     * when the device mode changes.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    private TextView emptyView = null;
    private ProgressBar progressBar = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ListView listView = null;
    private MusicListAdapter adapter = null;
    /**
     * Row count the adapter reports. It is written only on the main thread, in onPostExecute and
     * in the empty branches of reloadPlaylist, and 0 puts the view into its empty state.
     */
    private int playlistSize = 0;
    /**
     * Filled by doInBackground on the worker thread and copied into playlistSize in onPostExecute.
     * onPreExecute resets it to 0, so a poll that times out publishes an empty list.
     */
    private int pendingSize = 0;
    private Menu mMenu = null;
    private Toolbar toolbar = null;

    /**
     * Runs on the main thread and dispatches the MSG_ codes declared below. Delayed sends plus
     * removeMessages let callers debounce clicks and hold back the progress spinner.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the clicked list position plus one, and playSong maps it back to a
                // zero-based index.
                case MSG_LIST_CLICKED:
                    playSong(msg.arg1);
                    break;
                case MSG_SHOW_CHECKED:
                    MainActivity.showNowPlaying(getActivity());
                    break;
                case MSG_SHOW_REFRESH:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                case MSG_HIDE_REFRESH:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Sent 1800 ms after a load starts, and removed when the load finishes. The
                // spinner and the toast therefore appear only for loads slower than that.
                case MSG_SHOW_PROGRESS:
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setVisibility(View.INVISIBLE);
                    }
                    if (listView != null) {
                        listView.setVisibility(View.INVISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    String text = getResources().getString(R.string.communicating);
                    showToast(text, Toast.LENGTH_SHORT);
                    break;
                // Restores the list views, then lets updateEmptyState choose between the list and
                // the empty text.
                case MSG_SHOW_RESULT:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    updateEmptyState();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered through the activity with no handler, so every callback runs on the main thread.
     * Each action either reloads the playlist or only redraws rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A mode change may change what is loadable (reloadPlaylist only loads modes 1 and 2),
            // so the scroll is reset before reloading.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_REFRESH_DEVICE_MODE]");
                scrollPosition = 0;
                scrollOffset = 0;
                reloadPlaylist();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_REFRESH_DEVICE]");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_REFRESH_HW_BUTTON]");
                // A reported size that differs from playlistSize means rows were added or removed,
                // so a full reload is needed. For example, 12 against 10 reloads, while 10 against
                // 10 only redraws. While a load is running the event is ignored, because the load
                // will publish the new count.
                if (deviceManager.isRemoteConnected()) {
                    if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        int size = deviceManager.getRemoteManager().getMusicListSize();
                        if (size != playlistSize) {
                            reloadPlaylist();
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                updateEmptyState();
                            }
                        }
                    }
                } else {
                    // When disconnected, reloadPlaylist takes its empty branch, which sets the
                    // count to 0.
                    reloadPlaylist();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_REFRESH_VIEW]");
                // Same size comparison as the hardware-button case above.
                if (deviceManager.isRemoteConnected()) {
                    if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        int size = deviceManager.getRemoteManager().getMusicListSize();
                        if (size != playlistSize) {
                            reloadPlaylist();
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                updateEmptyState();
                            }
                        }
                    }
                } else {
                    reloadPlaylist();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_ON_DEVICE_DISCONNECTED]");
                // Disconnection leads reloadPlaylist to cancel any load and show an empty list.
                reloadPlaylist();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST")) {
                // Only row contents changed, so the count is kept and the visible rows are
                // redrawn.
                Log.debug("SBConnect.MusicNowPlayingListFragment", "[ACTION_REFRESH_SONGLIST]");
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        }
    };

    /**
     * what is one-based: 0 sets play mode 3 and starts playback, and any other value n plays the
     * row at index n - 1.
     */
    private void playSong(int what) {
        try {
            if (deviceManager.isRemoteConnected()) {
                if (what == 0) {
                    deviceManager.getRemoteManager().setPlayMode(3);
                    deviceManager.getRemoteManager().startPlayback();
                } else {
                    if (adapter != null) {
                        int index = what - 1;
                        MusicPlaylistItem item = (MusicPlaylistItem) adapter.getItem(index);
                        int playNumber;

                        // Uses the cached item's id when the row is loaded. Otherwise it asks the
                        // remote manager to map the index to a track number.
                        if (item != null) {
                            playNumber = item.id;
                        } else {
                            playNumber = deviceManager.getRemoteManager().getMusicIndex(index);
                        }

                        // A negative track number is skipped silently, while a playTrack that
                        // returns false shows the failure message.
                        if (playNumber >= 0) {
                            if (!deviceManager.getRemoteManager().playTrack(playNumber, item != null ? item.fileName : null, false)) {
                                MainActivity.showPlaybackFailedMessage(getActivity());
                            }
                        }
                    }
                }
            } else {
                MainActivity.showNotConnected(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag guards against registering twice, because onActivityCreated and onResume both call
     * this. After the first call, later calls do nothing until unregisterReceiver runs.
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
            // The receiver is tied to the activity, so unregisterReceiver must run while the same
            // activity is attached.
            getActivity().registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        // The guard matters because Android throws IllegalArgumentException when a receiver that
        // is not registered gets unregistered.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView. The
     * list and refresh layout stay invisible until a load publishes its result.
     */
    public void bindViews() {
        emptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
        progressBar = (ProgressBar) getView().findViewById(R.id.musiclist_ProgressBar);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.musiclist_MainListRefreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads only when the loaded song index is already at or past the
                    // last row. With loadedSongIndex 9 and 10 rows, posiIndex is 10 and the list
                    // reloads, while with index 4 only the spinner is dismissed. With 0 rows a
                    // pull never reloads.
                    int index = device.loadedSongIndex;
                    int posiIndex = index + 1;
                    int size = playlistSize;
                    if (size > 0) {
                        if (posiIndex >= size) {
                            device.loadedSongIndex = -1;
                            reloadPlaylist();
                        }
                    }
                    if (handler != null) {
                        //dismiss refresh progress bar if it is enabled
                        handler.removeMessages(MSG_HIDE_REFRESH);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_REFRESH, 1000);
                    }
                }
            });
            refreshLayout.setVisibility(View.INVISIBLE);
        }

        listView = (ListView) getView().findViewById(R.id.musiclist_MainList);
        if (listView != null) {
            adapter = new MusicListAdapter();
            listView.setAdapter(adapter);
            getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    public void showToast(final String text, final int length) {
        // Need to dynamically set toast position below toolbar
        final int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getContext().getResources().getDisplayMetrics());

        // The toast is built on the handler's main thread, so showToast can be called from any
        // thread. Any exception while building it is printed rather than thrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Toast toast = Toast.makeText(getContext(), text, length);
                    // Toast.getView returns null for text toasts on newer Android versions, so the
                    // background is applied only when a view exists.
                    if (toast.getView() != null)
                        toast.getView().setBackgroundResource(R.drawable.toast_bg);
                    toast.setGravity(Gravity.TOP, 0, topOffset);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setItemClickListener() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "clicked position " + position);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "song position " + (position + 1));
                    try {
                        if (deviceManager.isRemoteConnected()) {
                            if (handler != null) {
                                // Each tap cancels the pending one and waits 1 s, so several taps
                                // within a second play only the last row tapped.
                                handler.removeMessages(MSG_LIST_CLICKED);
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_LIST_CLICKED, position + 1, 0), 1000);
                            }
                        } else {
                            MainActivity.showNotConnected(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called from onResume and paired with clearToolbarMenu in onPause. inflateMenu adds items, so
     * skipping the clear would duplicate them on every resume.
     */
    public void setupToolbarMenu() {
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.nowplaying_playlist);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
            updatePlaylistMenuItem();
        }
    }

    /**
     * Hides the playlist toolbar item while still giving it the list icon.
     */
    public void updatePlaylistMenuItem() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                MenuItem mi;
                mi = menu.findItem(R.id.nowplaying_playlistItem);
                if (mi != null) {
                    mi.setVisible(false);
                    mi.setIcon(R.drawable.svg_btn_listview);
                }
            }
        }
    }

    public void clearToolbarMenu() {
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(null);
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                menu.clear();
            }
        }
    }

    /**
     * Loads only when connected and musicMode is 1 or 2. Any other mode, or no connection, cancels
     * any load and shows 0 rows; musicMode 0, for example, leaves the list empty.
     */
    public void reloadPlaylist() {
        if (deviceManager.isRemoteConnected()) {
            try {
                if (loadTask != null) {
                    // cancel(true) interrupts the polling thread, whose sleep then throws into
                    // doInBackground's catch. onCancelled, not onPostExecute, runs afterwards.
                    loadTask.cancel(true);
                    loadTask = null;
                }

                int state = device.musicMode;
                if (state == 1 || state == 2) {
                    loadTask = new LoadMusiclistAsyncTask();
                    loadTask.execute(state);
                } else {
                    playlistSize = 0;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                playlistSize = 0;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three states: a running load hides only the empty text, a count of 0 or less shows the empty
     * text and hides the list, and otherwise the list is shown.
     */
    public void updateEmptyState() {
        if (emptyView != null) {
            emptyView.setText(R.string.no_playlist);
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                emptyView.setVisibility(View.GONE);
            } else if (adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.INVISIBLE);
                }

                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // Fetched here so bindViews and the receiver have a device, and fetched again in onResume
        // so later calls use whatever device is current then.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        if (savedInstanceState != null) {
            // Missing keys default to 0, which is the top of the list.
            scrollPosition = savedInstanceState.getInt(BUNDLE_KEY_POS, 0);
            scrollOffset = savedInstanceState.getInt(BUNDLE_KEY_OFS, 0);
        }

        bindViews();
        setItemClickListener();

        // Registering here makes the registerReceiver call in onResume a no-op because of the
        // flag.
        registerReceiver();

        // The toolbar lives in the parent of the fragment's container
        try {
            // Two getParent steps reach the view holding the toolbar. A null parent or a failed
            // cast is caught, leaving toolbar null.
            View view = (View) getView().getParent().getParent();
            if (view != null) {
                toolbar = (Toolbar) view.findViewById(R.id.nowplaying_toolbar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onConfigurationChanged]");
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, null);

        // mMenu keeps the inflated menu, and onPrepareOptionsMenu is called at once so the
        // playlist item starts hidden.
        inflater.inflate(R.menu.nowplaying_playlist, menu);
        mMenu = menu;

        if (mMenu != null) {
            onPrepareOptionsMenu(mMenu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes codes 0 through 6, which covers every MSG_ constant, so no delayed click or
            // spinner fires on a destroyed fragment.
            for (int i = 0; i < NUM_MSGS; i++) {
                handler.removeMessages(i);
            }
        }

        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onDetach]");
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isOK = true;
        switch (item.getItemId()) {
            // The playlist item navigates back through MainActivity. Other items fall through to
            // the default handling and its result.
            case R.id.nowplaying_playlistItem: {
                MainActivity.goBack(getActivity());
            }
            break;
            default:
                isOK = super.onOptionsItemSelected(item);
                break;
        }
        return isOK;
    }

    @Override
    public void onPause() {
        Log.debug("SBConnect.MusicNowPlayingListFragment", "[onPause]");

        super.onPause();

        try {
            // Cancelling here keeps a load from updating views after the fragment leaves the
            // foreground.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterReceiver();

        if (listView != null) {
            // Stores the first visible row and its child's top in pixels. For example, a top of
            // -40 means that row is scrolled 40 px above the list's edge.
            scrollPosition = listView.getFirstVisiblePosition();
            View lastItem = listView.getChildAt(0);
            if (lastItem != null) {
                scrollOffset = lastItem.getTop();
            }
        }

        clearToolbarMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The playlist item is hidden in both cases. When there is no toolbar, its icon is also
        // set, matching updatePlaylistMenuItem.
        if (menu != null) {
            MenuItem mi;
            if (toolbar == null) {
                mi = menu.findItem(R.id.nowplaying_playlistItem);
                if (mi != null) {
                    mi.setVisible(false);
                    mi.setIcon(R.drawable.svg_btn_listview);
                }
            } else {
                mi = menu.findItem(R.id.nowplaying_playlistItem);
                if (mi != null) {
                    mi.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.debug("SBConnect.MusicNowPlayingListFragment", "[onResume]");

        super.onResume();

        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        registerReceiver();

        // The receiver is unregistered while paused, so broadcasts sent then are missed; reloading
        // on every resume brings the list back in line with the device.
        reloadPlaylist();
        setupToolbarMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // update playlist scrolling position
        if (listView != null) {
            // These keys are read back in onActivityCreated. The offset is left out when the list
            // has no child rows, so restoring falls back to 0.
            outState.putInt(BUNDLE_KEY_POS, listView.getFirstVisiblePosition());
            View lastItem = listView.getChildAt(0);
            if (lastItem != null) {
                outState.putInt(BUNDLE_KEY_OFS, lastItem.getTop());
            }
        }

        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onStart]");

        super.onStart();
    }

    @Override
    public void onStop() {
        Log.trace("SBConnect.MusicNowPlayingListFragment", "[onStop]");

        super.onStop();

        // Drops pending delayed messages so a queued click or spinner does not act after the
        // fragment is stopped.
        if (handler != null) {
            for (int i = 0; i < NUM_MSGS; i++) {
                handler.removeMessages(i);
            }
        }
    }

    /**
     * Message codes run from 1 to 6. NUM_MSGS is one past the highest, so the clearing loops in
     * onStop and onDestroy cover all of them.
     */
    final static int MSG_LIST_CLICKED = 1;
    final static int MSG_SHOW_CHECKED = 2;
    final static int MSG_SHOW_REFRESH = 3;
    final static int MSG_HIDE_REFRESH = 4;
    final static int MSG_SHOW_PROGRESS = 5;
    final static int MSG_SHOW_RESULT = 6;
    final static int NUM_MSGS = 7;

    final static private String BUNDLE_KEY_POS = "mScrollPos";
    final static private String BUNDLE_KEY_OFS = "mScrollPosY";

    /**
     * The count comes from playlistSize while items come from device.musicPlaylist, which can hold
     * fewer entries. Rows past its end get a null item and show the loading text.
     */
    private class MusicListAdapter extends BaseAdapter {
        private final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MusicListAdapter() {
        }

        @Override
        public int getCount() {
            return playlistSize;
        }

        @Override
        public Object getItem(int position) {
            Object res = null;
            try {
                // Locks the shared list so the bounds check and the get happen together for any
                // code that also locks it. For example, with 20 rows and 5 entries, positions 5 to
                // 19 return null.
                synchronized (device.musicPlaylist) {
                    if (position >= 0 && position < device.musicPlaylist.size()) {
                        MusicPlaylistItem item = device.musicPlaylist.get(position);
                        res = item;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on position only.
            return 0;
        }

        /**
         * layoutId lets getView confirm that a recycled row was inflated from music_list_item
         * before reusing its cached views.
         */
        class ViewHolder {
            int layoutId = 0;
            TextView trackName = null;
            TextView albumName = null;
            TextView artistName = null;
            ImageView albumArt = null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            try {
                // A recycled row is reused only when its tag holds a ViewHolder for this layout.
                // Otherwise a fresh row is inflated and tagged.
                if ((convertView != null) && (convertView.getTag() != null)
                        && ((ViewHolder) convertView.getTag()).layoutId == R.layout.music_list_item) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.music_list_item, parent, false);

                    holder.layoutId = R.layout.music_list_item;
                    holder.trackName = (TextView) convertView.findViewById(R.id.playlist_TrackName);
                    holder.albumName = (TextView) convertView.findViewById(R.id.playlist_AlbumName);
                    holder.artistName = (TextView) convertView.findViewById(R.id.playlist_ArtistName);
                    holder.albumArt = (ImageView) convertView.findViewById(R.id.playlist_AlbumArt);
                    convertView.setTag(holder);
                }

                // device.playlistPosition is compared with the zero-based adapter position to pick
                // the highlighted row.
                final int selectedPosition = device.playlistPosition;
                if (convertView != null) {
                    // Padding of 15 dp on every side is reapplied on each bind, since recycled
                    // rows may carry other values.
                    convertView.setPadding((int) Utils.dpToPx(15), (int) Utils.dpToPx(15), (int) Utils.dpToPx(15), (int) Utils.dpToPx(15));
                }

                if (holder.trackName != null) {
                    holder.trackName.setVisibility(View.VISIBLE);
                }

                if (holder.albumName != null) {
                    holder.albumName.setVisibility(View.GONE);
                }

                // INVISIBLE keeps the artist line's space in the layout, while GONE on the album
                // and art removes theirs.
                if (holder.artistName != null) {
                    holder.artistName.setVisibility(View.INVISIBLE);
                }

                if (holder.albumArt != null) {
                    holder.albumArt.setVisibility(View.GONE);
                }

                MusicPlaylistItem item = (MusicPlaylistItem) getItem(position);
                // Only rows with a non-empty file name show text from the item, using the title if
                // present and otherwise the file name. Other rows show the loading text but are
                // still highlighted.
                if (item != null && item.fileName != null && !item.fileName.isEmpty()) {
                    if (holder.trackName != null) {
                        if (item.title != null) {
                            holder.trackName.setText(item.title);
                        } else {
                            if (item.fileName != null) {
                                holder.trackName.setText(item.fileName);
                            } else {
                                holder.trackName.setText(R.string.loading);
                            }
                        }

                        // Highlight the song that is currently selected
                        if (position == selectedPosition) {
                            holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
                        }
                    }

                    Log.debug("SBConnect.MusicNowPlayingListFragment", "=== index " + item.id);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "artist " + item.artist);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "album " + item.album);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "filename " + item.fileName);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "title " + item.title);
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "genre " + item.genre);
                } else {
                    if (holder.trackName != null) {
                        holder.trackName.setText(R.string.loading);
                        if (position == selectedPosition) {
                            holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
                        }
                    }
                }
            } catch (Exception e) {
                // Errors during binding are printed, and the row is still returned so the list
                // keeps its count.
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * onPreExecute hides the list and schedules the delayed spinner, doInBackground polls the
     * size, and onPostExecute publishes it and scrolls to the current song.
     */
    private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.trace("SBConnect.MusicNowPlayingListFragment", "[onPreExecute]");

            if (handler != null) {
                handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_RESULT);
                handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_PROGRESS);
                // The 1800 ms delay keeps the spinner and toast from flashing for fast loads.
                // Earlier pending progress or result messages are removed first.
                handler.sendEmptyMessageDelayed(MusicNowPlayingListFragment.MSG_SHOW_PROGRESS, 1800);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.INVISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            pendingSize = 0;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Log.trace("SBConnect.MusicNowPlayingListFragment", "[doInBackground]");

            // The budget is in milliseconds: 60000 with 500 ms per retry allows up to 120 polls.
            // The loop stops at the first size of 0 or more, or on cancel.
            int trial = 60000;
            int size = -1;

            try {
                // Poll the device for the playlist size for up to 60 seconds
                while (!isCancelled() && size < 0 && trial > 0) {
                    boolean done = false;
                    size = deviceManager.getRemoteManager().getMusicListSize();
                    Log.debug("SBConnect.MusicNowPlayingListFragment", "[doInBackground] getMusicListSize " + size);
                    if (size >= 0) {
                        done = true;
                    }

                    if (done) {
                        break;
                    }

                    Thread.sleep(500);
                    trial -= 500;
                }
                // On timeout the task returns false and pendingSize stays 0. onPostExecute does
                // not read the result, so the list shows as empty.
                if (size < 0) {
                    return false;
                }
                pendingSize = size;
                if (isCancelled()) {
                    return false;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.trace("SBConnect.MusicNowPlayingListFragment", "[onProgressUpdate]");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.trace("SBConnect.MusicNowPlayingListFragment", "[onPostExecute]");
            if (handler != null) {
                // Any pending delayed spinner is dropped before the result message is sent, so the
                // spinner cannot appear after the data is shown.
                handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_PROGRESS);
                handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_RESULT);
                handler.sendEmptyMessage(MusicNowPlayingListFragment.MSG_SHOW_RESULT);
            }

            playlistSize = pendingSize;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
                // Scrolls so the current song's row sits 30 dp below the top of the list.
                listView.setSelectionFromTop(device.playlistPosition, (int) Utils.dpToPx(30));
            }
        }

        @Override
        protected void onCancelled() {
            Log.trace("SBConnect.MusicNowPlayingListFragment", "[onCancelled]");
            // A null loadTask means the task was cancelled with no replacement, so the list is
            // restored. If reloadPlaylist already started a newer task, its progress state is left
            // alone.
            if (loadTask == null) {
                if (handler != null) {
                    handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_PROGRESS);
                    handler.removeMessages(MusicNowPlayingListFragment.MSG_SHOW_RESULT);
                    handler.sendEmptyMessage(MusicNowPlayingListFragment.MSG_SHOW_RESULT);
                }
            }
        }
    }

    /**
     * Decodes a bitmap from the first URL on a worker thread and sets it on imageView on the main
     * thread. imageView must be assigned before execute, and a failed download yields null, which
     * clears the image.
     */
    private class DownloadImageTask extends AsyncTask {
        ImageView imageView;

        protected Bitmap downloadBitmap(String... urls) {
            String url = urls[0];
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bm;
        }

        protected void showBitmap(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }
    }
}
