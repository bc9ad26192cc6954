/*
 * Shows a grid of recently played tracks for the current device and hands play requests to an
 * outside music app through a play-from-search intent. onActivityCreated and onResume both fetch
 * the current device from AppServices, send the user home when DeviceUtils.isSonicCarrier rejects
 * its name, and start Libre discovery when Wi-Fi is up. onPause undoes this by unregistering the
 * refresh receiver, stopping discovery and cancelling the last image task. onResume ends with
 * loadHistory, which refills the shared static recentItems list from MusicHistoryManager and
 * installs a fresh QuickPlayAdapter, whose rows each start a LoadImageTask for their album art.
 * loadHistory, the adapter's counting and binding, and each row click all lock recentItems.
 */
package com.fennolor.apps.sbconnect;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class QuickPlayFragment extends Fragment {

    private static final String TAG = "SBConnect.QuickPlayFragment";
    private Button quickPlayButton, saveButton;
    private RecyclerView recyclerView;
    /**
     * Holds only the most recently started image task, because each bind replaces it, so onPause
     * cancels just that one download.
     */
    private LoadImageTask loadImageTask;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards register and unregister so the receiver is added at most once between pauses and
     * unregister is skipped when nothing was registered.
     */
    private boolean receiverRegistered = false;

    private SbxConnectionManager connectionManager = null;
    /**
     * Set true only after startLibreDiscovery returns without throwing, and false after
     * stopLibreDiscovery does.
     */
    private boolean connectionListening = false;
    private QuickPlayAdapter adapter = null;
    private String firstTrackUri="spotify:track:6mttdNysi6hVpZyMxDF6Jp";
    private String secondTrackUri="spotify:track:4iohEcyDqSrl2OKMkH4vtg";
    /**
     * loadHistory reads columns 0 to 7 of each row as title, artist, track ID, source mode, key
     * ID, file name, play URL and album-art URL.
     */
    private String[][] musicHistoryRows = null;

    /**
     * Static, so every instance of this fragment shares one list, and all code here that reads or
     * writes it synchronizes on the list itself because loadHistory clears and refills it while
     * the adapter may be reading.
     */
    public static ArrayList<RecentItemObject> recentItems = new ArrayList<RecentItemObject>();
    private TextView emptyView;

    public QuickPlayFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quickplay, container, false);
        return view;
    }

    /**
     * Runs once the activity exists, so getView and getActivity are usable in initViews; onResume
     * later repeats the device check and the discovery start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        connectionManager = SbxConnectionManager.getInstance(getContext());

        if (deviceManager != null) {
            if (!DeviceUtils.isSonicCarrier(device.name) ) {
                MainActivity.returnToHome(getActivity());
            }
        }
        initViews();

        // Only listen if supported and Wi-Fi connected
        if (DeviceUtils.isSonicCarrier(device.name)) {
            if (Utils.isWifiConnected(getContext())) {
                try {
                    // Any exception is printed and ignored so the screen still opens, and
                    // connectionListening stays false in that case.
                    connectionManager.startLibreDiscovery(this,false);
                    connectionListening = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Undoes the setup done in onResume; a task cancelled with cancel(true) gets onCancelled
     * instead of onPostExecute, so no bitmap is set on a row after the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        unregisterRefreshReceiver();

        if (DeviceUtils.isSonicCarrier(device.name)) {
            // Stop Libre discovery
            try {
                connectionManager.stopLibreDiscovery(this);
                connectionListening = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loadImageTask != null) {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }

    }

    /**
     * Fetches the device again and repeats the home check before registering the receiver,
     * starting discovery and reloading history, so each return to this screen rebuilds the list
     * from stored history.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        connectionManager = SbxConnectionManager.getInstance(getContext());

        if (deviceManager != null) {
            if (!DeviceUtils.isSonicCarrier(device.name) ) {
                MainActivity.returnToHome(getActivity());
            }
        }

        registerRefreshReceiver();

        // Only listen if supported and Wi-Fi connected
        if (DeviceUtils.isSonicCarrier(device.name)) {
            if (Utils.isWifiConnected(getContext())) {
                try {
                    connectionManager.startLibreDiscovery(this,false);
                    connectionListening = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        loadHistory();

    }



    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * The buttons and empty text are looked up in the fragment's own view, but the grid is looked
     * up through the activity, so recyclerView is null when the activity holds no view with that
     * id, which loadHistory checks.
     */
    private void initViews() {

        quickPlayButton = (Button) getView().findViewById(R.id.btn_quickplay);
        saveButton = (Button) getView().findViewById(R.id.btn_save);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_quickplay);
        emptyView = (TextView) getView().findViewById(R.id.quick_play_Empty);
        quickPlayButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    /**
     * Only the quick-play button has a case: it sends a play-from-search intent with a fixed
     * query, limited by setPackage to one app, and NEW_TASK starts it in its own task; a failure
     * such as no matching activity is printed instead of crashing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_quickplay:
                    try {
                        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                        intent.setPackage("com.spotify.music");
                        intent.putExtra(SearchManager.QUERY, "Adele 19 Make You Feel My Love");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // Load the recent history
    private synchronized void loadHistory() {

        // Holds the list lock for the whole reload, so adapter callbacks wait rather than see a
        // half-filled list; the method is also synchronized on the fragment.
        synchronized (recentItems) {
            // Clear the recent items
            recentItems.clear();

            try {
                if((device.name != null)) {
                    // The device name is wrapped in single quotes before it is passed, and the
                    // numbers 30 and 4 are handed to getHistoryDetails as given.
                    musicHistoryRows = MusicHistoryManager.getHistoryDetails("\'" + device.name + "\'", getActivity(),30,4);
                    if (musicHistoryRows != null) {
                        for (int i = 0; i < musicHistoryRows.length; i++) {
                            String title = (musicHistoryRows[i][0]);
                            String artist = (musicHistoryRows[i][1]);
                            String trackID = (musicHistoryRows[i][2]);
                            String sourceMode = (musicHistoryRows[i][3]);
                            String keyID = (musicHistoryRows[i][4]);
                            String fileName = (musicHistoryRows[i][5]);
                            String playUrl = musicHistoryRows[i][6];
                            String albumArtUrl = (musicHistoryRows[i][7]);


                            Log.d(TAG, "title : " + title);
                            Log.d(TAG, "artist : " + artist);
                            Log.d(TAG, "trackID : " + trackID);
                            Log.d(TAG, "sourceMode : " + sourceMode);
                            Log.d(TAG, "keyID : " + keyID);
                            Log.d(TAG, "fileName : " + fileName);
                            Log.d(TAG, "PlayUrl : " + playUrl);
                            Log.d(TAG, "albumArtUrl : " + albumArtUrl);

                            // Track ID, key ID and source mode must parse as integers; a row where
                            // one does not throws NumberFormatException, which the outer catch
                            // prints, keeping the rows added so far and skipping both the
                            // empty-view step and the adapter setup.
                            recentItems.add(new RecentItemObject(title, artist, albumArtUrl, 0, 0, Integer.parseInt(trackID), 0, 0, Integer.parseInt(keyID), fileName, playUrl, Integer.parseInt(sourceMode)));
                        }

                    }

                    // A device with zero history rows, or a null result, shows the empty text; any
                    // row at all hides it.
                    if (musicHistoryRows == null || musicHistoryRows.length == 0) {
                        emptyView.setVisibility(View.VISIBLE);

                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                }

                // A new three-column grid and a new adapter are installed on each load instead of
                // notifying an old one; the adapter reads recentItems directly, so no data is
                // passed to it.
                if (recyclerView != null) {
                    GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(mLayoutManager);
                    adapter = new QuickPlayAdapter(getActivity());
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Register for refresh receiver
    private void registerRefreshReceiver() {
        // The receiver is registered on the activity, so onPause must unregister it from the same
        // activity.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP");

            getActivity().registerReceiver(refreshReceiver, filter);
        }
        receiverRegistered = true;
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        receiverRegistered = false;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

        }
    };

    /**
     * Reads rows straight from the static recentItems list under its lock, one grid cell per
     * entry, all with view type 0.
     */
    public class QuickPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public QuickPlayAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quickplay_item, parent, false);
            return new QuickPlayItem(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Sets title and artist text and starts a new background download of the row's album
            // art into its image view; a null field makes toString throw, which is printed and
            // leaves the row partly bound.
            synchronized (recentItems) {
                try {
                    if (holder instanceof  QuickPlayItem) {
                        ((QuickPlayItem)holder).titleView.setText(recentItems.get(position).getTitle().toString());
                        ((QuickPlayItem)holder).artistView.setText(recentItems.get(position).getArtist().toString());

                        ImageView albumview = ((QuickPlayItem)holder).albumArtView;
                        loadImageTask = new LoadImageTask(albumview);
                        loadImageTask.execute(((recentItems.get(position).getAlbumArtUrl()).toString()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (recentItems) {
                return 0;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            // Counts under the same lock that loadHistory holds, so it waits while the list is
            // being refilled.
            synchronized (recentItems) {
                int count = 0;

                try {
                    count = recentItems.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return count;
            }
        }

    }

    /**
     * Row holder that is also its own click listener, so tapping anywhere on the row searches for
     * that row's track.
     */
    public class QuickPlayItem extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titleView, artistView;
        public ImageView albumArtView;
        public View cardView;



        public QuickPlayItem(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.quick_music_name);
            artistView = (TextView) itemView.findViewById(R.id.quick_music_artist);
            albumArtView = (ImageView) itemView.findViewById(R.id.quick_music_album_art);
            cardView= itemView.findViewById(R.id.quick_card_view);
        }

        /**
         * Acts only while the device manager reports a remote connection: the query is the trimmed
         * artist, a space and the trimmed title, so artist "A " and title " B" give "A B", and the
         * item is marked played after startActivity returns. Without a connection it shows the
         * not-connected message, and with no device manager it does nothing.
         */
        @Override
        public void onClick(View v) {
            synchronized (recentItems) {
                try {
                    if (deviceManager!=null) {
                        // Only perform actions while the remote device is connected
                        if (deviceManager.isRemoteConnected()) {
                            String artist = recentItems.get(this.getPosition()).getArtist().toString().trim();
                            String title = recentItems.get(this.getPosition()).getTitle().toString().trim();
                            Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                            intent.setPackage("com.spotify.music");
                            intent.putExtra(SearchManager.QUERY, artist + " " + title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            recentItems.get(this.getPosition()).markPlayed();


                        } else {
                            MainActivity.showNotConnected(getActivity());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Fetches one image URL off the main thread in doInBackground and sets the result on the view
     * given at construction in onPostExecute.
     */
    public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Opens the URL's content as a stream and decodes it; returns null for a null URL, an
         * IOException, or data that BitmapFactory cannot decode.
         */
        protected Bitmap loadBitmap(String... urls) {
            String albumArtUrl = urls[0];
            if(albumArtUrl != null) {
                try {
                    // Download Image from URL
                    InputStream input = (InputStream) new URL(albumArtUrl).getContent();
                    // Decode Bitmap
                    return BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Both target sides are set from the original width, so a 200 by 100 image gives a width
         * factor of 200/200 = 1 and a height factor of 200/100 = 2, producing a 200 by 200 bitmap
         * that is then shown with CENTER_CROP; a null result leaves the view unchanged.
         */
        protected void showBitmap(Bitmap result) {
            super.onPostExecute(result);
            if(result != null) {
                int origImgHeight = result.getHeight();
                int origImgWidth = result.getWidth();
                int scaledImgHeight = origImgWidth;
                int scaledImgWidth = origImgWidth;
                float scaledImgHeightFactor = ((float) scaledImgHeight) / origImgHeight;
                float scaledImgWidthFactor = ((float) scaledImgWidth) / origImgWidth;
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(scaledImgWidthFactor, scaledImgHeightFactor);
                Bitmap scaledAlbumArtBitmap = Bitmap.createBitmap(result, 0, 0, origImgWidth, origImgHeight, scaleMatrix, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledAlbumArtBitmap);
                imageView.setImageDrawable(bitmapDrawable);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return loadBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }
    }
}
