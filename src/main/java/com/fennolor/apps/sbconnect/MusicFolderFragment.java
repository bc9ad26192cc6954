/*
 * Lets the user browse the music folders of the current device's SD card and USB sources and pick
 * tracks from them. A horizontal source picker sits in a parallax header above a folder list. Taps
 * on either list send mode or folder requests through the device manager's remote manager. Results
 * come back as broadcasts to refreshReceiver, which rebuilds the title list. Delayed UI work
 * (progress bar, scroll to top, header text, mode check, mode restore, return home) goes through
 * mHandler as what-codes 0 to 7. The static breadcrumb folderentry and the depth counter
 * mFolderLevelCount are shared across instances and must be changed together. onActivityCreated
 * must bind views before buildSourceList and setUpRecycler run; onResume registers the receiver
 * and onPause unregisters it.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.ParallaxRecyclerview.ParallaxRecyclerAdapter;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class MusicFolderFragment extends Fragment
{
    /**
     * Folder depth below the source root. Entering a folder adds one. A header tap takes one away
     * only while it is above zero. Switching source resets it to 0. Being static, it outlives a
     * recreated fragment, and onSaveInstanceState writes it out.
     */
    public static int mFolderLevelCount = 0;
    /**
     * Rebuilt in both onActivityCreated and onResume with the current manager and device; the rest
     * of the fragment calls MusicFolderHelper's static members rather than this instance.
     */
    private static MusicFolderHelper musicfolderhelper;
    private static final String TAG = "SBConnect.MusicFolderFragment";
    /**
     * Breadcrumb of folder names entered from the current source root, pushed on folder taps and
     * popped on header taps. The header row shows its last two entries. It is handed to
     * putStringArrayList, so every element must be a String even though the list is raw.
     */
    public static ArrayList folderentry = new ArrayList();
    private SbxDeviceManager mSbxDeviceManager = null;
    private SbxDevice mSbXDevice = null;
    private static int folder_all = 0;
    private static int folder_favourite = 1;
    private int lastMode = 4;
    /**
     * Guards registerRefreshReceiver and unregisterRefreshReceiver so the receiver is never
     * registered or unregistered twice.
     */
    private boolean receiverRegesistered = false;
    /**
     * Items of the folder currently shown; mTitles mirrors their filenames index for index.
     * onPause sets it to null and onResume replaces it with a new list.
     */
    private ArrayList<MusicPlaylistItem> mAllArrayList = null;
    /**
     * Refreshed on every non-null song list, so a later null result from the helper can fall back
     * to the last good list instead of blanking the view.
     */
    private ArrayList<MusicPlaylistItem> mFirstWaysave = null; // backup copy of the song list
    private Menu menu = null;
    private Toolbar mToolbar = null;
    private boolean checkbox = false;
    /**
     * The three refresh kinds understood by refreshAdapters; any value other than REFRESH_SOURCE
     * or REFRESH_LIST is handled like REFRESH_ALL.
     */
    private static int REFRESH_SOURCE = 0;
    private static int REFRESH_LIST = 1;
    private static int REFRESH_ALL = 2;
    private int mDefaultSource = 1;
    private static Context mcontext = null;
    /**
     * Index into mSourceNames and mSourceTag of the highlighted source. updateSourceSelection sets
     * it with indexOf, which gives -1 when the tag is not in the list.
     */
    int selected = 0;
    private RecyclerView mRecyclerSource;
    private View headerView;
    private View mRootView = null;
    /**
     * True when buildSourceList finds at most one source. In that case setUpRecycler attaches no
     * parallax header and the header source text stays hidden.
     */
    private boolean isSingleFolder = false;
    /**
     * Handler what-codes 0 to 7. onDestroy clears queued messages by looping over exactly these
     * values, so any new code must fit that range or be removed separately.
     */
    private static final int HANDLER_DEVICE_MODE_CHANGE = 0;
    private static final int HANDLER_PROGRESS_BAR_SHOW = 1;
    private static final int HANDLER_PROGRESS_BAR_HIDE = 2;
    private static final int HANDLER_HIDE_SOURCE_TEXT = 3;
    private static final int HANDLER_SCROLL_TO_FIRST = 4;
    private static final int WAITING_SCROLL_TO_FIRST = 5;
    private static final int HANDLER_RESTORE_MODE = 6;
    private static final int HANDLER_BACK_HOME = 7;
    /**
     * Mode and slot index last read from the device; updateSourceSelection maps them to a source
     * tag.
     */
    private int lastDeviceMode = -1;
    private int lastDeviceModedIndex = -1;
    public ProgressBar mProgressBar;
    private TextView mEmptyView = null;
    private LinearLayoutManager mSourceLayoutManager;
    /**
     * Set when the show-progress message runs and cleared when the hide-progress message runs.
     * While it is true, taps on the folder list are only logged.
     */
    private boolean isWaitingReponseFromLuci = false;
    private MusicPlaylistItem selectedItem = null;
    private MenuItem mfavouriteItem;
    private RecyclerView mRecyclerFolder;
    /**
     * Parallel lists built by buildSourceList: the same index holds a display name here and its
     * card_* tag in mSourceTag.
     */
    private ArrayList mSourceNames;
    private ArrayList mSourceTag;
    /**
     * Filenames shown by the parallax adapter. refreshAdapters clears and refills this same
     * instance so the adapter keeps seeing it.
     */
    private ArrayList<String> mTitles;
    private ParallaxRecyclerAdapter<String> mAdapter;
    private TextView mMusicHeaderSource;
    private SourceAdapter mRecyclerSloted;
    private AlertDialog mAlertDialog;
    private SbxConnectionManager mSbxConnectionManager = null;
    private boolean connectionBound = false;
    private boolean scrollDown = false;
    /**
     * Last percentage reported by the parallax scroll callback. The scroll-to-top messages use it
     * to choose between a full rebuild and a plain scroll.
     */
    private float mPercentage = 0.0F;

    /**
     * Runs for each action added in registerRefreshReceiver and picks a branch by comparing the
     * action string. Every exception is caught and printed, so a broadcast that fails halfway
     * leaves the views as far as they got.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                final String action = intent.getAction();
                if (action
                        .equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_HW_BUTTON");
                    // A hardware button may have changed the active source, so the highlight is
                    // re-read from the device before both lists are redrawn.
                    updateSourceSelection();
                    refreshAdapters(REFRESH_ALL);
                }
                else if (action
                        .equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_DEVICE_MODE");
                    // Rebuilds sources for the new mode, then asks for the top-level folder list:
                    // at once when connected, otherwise after 2000 ms to give the connection time
                    // to come up.
                    buildSourceList();
                    if (mSbxConnectionManager != null)
                    {
                        if(mSbxConnectionManager.isLuciConnected())
    					{
    						postDeviceModeCheck(0);
    					}
    					else
    					{
    						// not connected yet, check the device mode later
    						postDeviceModeCheck(2000);
    					}
                    }
                    updateSourceSelection();
                    refreshAdapters(REFRESH_ALL);
                }
                else if (action
                        .equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_SONGLIST");
                    String callBackMessage;
                    if (intent != null)
                    {
                        callBackMessage = intent
                                .getStringExtra("LUCI_MSG_ACK");

                        if (mSbXDevice != null)
                        {
                            // A non-null list replaces both the shown items and the snapshot. A
                            // null result restores the shown items from the snapshot, if one
                            // exists, so the view keeps the last good list.
                            mAllArrayList = MusicFolderHelper
                                    .getPlaylistItems();
                            if (mAllArrayList != null)
                            {
                            	if(mEmptyView != null)
								{
									mEmptyView.setVisibility(View.INVISIBLE);
								}
                                // Copies the element references into a new list, so later changes
                                // to mAllArrayList's membership do not alter the snapshot.
                                mFirstWaysave = new ArrayList<MusicPlaylistItem>(
                                        mAllArrayList);
                                refreshAdapters(REFRESH_LIST);
                            }
                            else
                            {
                                if (mFirstWaysave != null)
                                {
                                    mAllArrayList = new ArrayList<MusicPlaylistItem>(
                                            mFirstWaysave);
                                    refreshAdapters(REFRESH_LIST);
                                }
                            }

                            // hide progress bar after getting song content
                            postHideProgress(0);
                        }
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_ERROR");
                    String callBackMessage;
                    if (intent != null)
                    {
                        // Without a LUCI_MSG_CALLBACK extra, only FOLDER_IS_EMPTY equal to 0 does
                        // anything. A missing extra yields the default -1 and the broadcast is
                        // ignored.
                        callBackMessage = intent
                                .getStringExtra("LUCI_MSG_CALLBACK");
                        if(callBackMessage == null)
                        {
                        	int checkFolderEmpty = -1;
                            checkFolderEmpty = intent.getIntExtra("FOLDER_IS_EMPTY", -1);
                            
                            // An opened folder turned out empty. Each step is posted with zero
                            // delay, so it runs on the handler after this receiver returns.
                            if(checkFolderEmpty == 0)
                            {
                            	//empty view
                            	if(mEmptyView != null)
                            	{
                            		mEmptyView.setVisibility(View.VISIBLE);
                            	}
                           
                            	//scroll to top in case Folder Level > 1 folder is empty
                            	postScrollToTopInstant(0);
                   	
                            	//hide the source indicator as it indicates the previous source
                            	postHideHeaderIndicator(0);
                            	postHideProgress(0);
                            }
                            
                        }
                        else if (mSbXDevice != null)
                        {
                            if (callBackMessage
                                    .contains("error_playfail"))
                            {
                                showErrorDialog("error_playfail");
                                postHideProgress(0);
                                refreshAdapters(REFRESH_LIST);
                            }
                            else if (callBackMessage
                                    .contains("success"))
                            {
                                // Success only redraws the list; the progress bar is left as it
                                // is.
                                refreshAdapters(REFRESH_LIST);
                            }
                            else if (callBackMessage
                                    .contains("error_deviceBusy"))
                            {
                                // Device busy shows a dialog and hides the progress bar, which
                                // re-enables list taps, but leaves the list unchanged.
                                showErrorDialog("error_deviceBusy");
                                postHideProgress(0);
                                
                            }
                        }
                    }
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_DEVICE");
                    // These two actions only redraw both lists from the data already held; nothing
                    // new is requested.
                    refreshAdapters(REFRESH_ALL);
                    
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
                {
                    Log.d(TAG,
                            "ACTION_REFRESH_VIEW");
                    refreshAdapters(REFRESH_ALL);
                }
                else if (action
                        .equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
                {
                    // A disconnect is only logged; the views keep their last content.
                    Log.d(TAG,
                            "ACTION_ON_DEVICE_DISCONNECTED");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    /**
     * Runs 3000 ms after onResume through HANDLER_RESTORE_MODE. If the active mode is neither 1
     * nor 2, the two modes updateSourceSelection treats as SD and USB, it re-selects the source
     * stored in preferences. A stored source that is unknown or not enabled on the device falls
     * through to USB slot index 1.
     */
    private void restoreLastUsedMode()
    {
        Log.d(TAG,
                "[setLastUsedMusicMode]");
        try
        {
            if (mSbxDeviceManager != null)
            {
                // Writes the same fields updateSourceSelection uses, so the last seen mode stays
                // current even when no change is sent.
                lastDeviceMode = mSbXDevice.activeDeviceMode;
                lastDeviceModedIndex = mSbXDevice.activeDeviceModeIndex;

                if (lastDeviceMode != 1
                        && lastDeviceMode != 2)
                {
                    Log.d(TAG,
                            "[setLastUsedMusicMode] need to change mode");

                    // The stored value is a card_* tag written by the source click handler, so it
                    // matches the tags below.
                    String defaultSource = PreferencesUtils.getLastMusicSourceMode(getActivity());

                    // Example: stored "card_sdcard_2" with sdcard2ModeEnabled true sends
                    // SD_PLAYBACK with slot 1. The same tag with that flag false skips every case
                    // and reaches the USB fallback.
                    if (defaultSource
                            .equalsIgnoreCase("card_sdcard_1")
                        && mSbXDevice.sdcard1ModeEnabled)
                    {
                        mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.SD_PLAYBACK.getValue(), 0);
                    }
                    else if(defaultSource
                            .equalsIgnoreCase("card_sdcard_2")
                            && mSbXDevice.sdcard2ModeEnabled)
                    {
                    	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.SD_PLAYBACK.getValue(), 1);
                    }
                    else if(defaultSource
                            .equalsIgnoreCase("card_sdcard_3")
                            && mSbXDevice.sdcard3ModeEnabled)
                    {
                    	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.SD_PLAYBACK.getValue(), 2);
                    }
                    else if(defaultSource
                            .equalsIgnoreCase("card_sdcard_4")
                            && mSbXDevice.sdcard4ModeEnabled)
                    {
                    	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.SD_PLAYBACK.getValue(), 3);
                    }
                    else if (defaultSource
                            .equalsIgnoreCase("card_usb_1")
                            && mSbXDevice.usb1ModeEnabled)
                    {
                        mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                                        .getValue(), 0);
                    }
                    else if (defaultSource
                            .equalsIgnoreCase("card_usb_2")
                            && mSbXDevice.usb2ModeEnabled)
                    {
                        mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                                        .getValue(), 1);
                    }
                    else
                    {
                        mSbxDeviceManager.getRemoteManager().setDeviceMode(
                                DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                                        .getValue(), 1);
                    }
                }
                else
                {
                    Log.d(TAG,
                            "[setLastUsedMusicMode] No need to change mode");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removing any pending copy before sending collapses repeated calls into one message with the
     * latest delay. The other post helpers follow the same pattern.
     */
    private void postScrollToTopInstant(int delay)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(WAITING_SCROLL_TO_FIRST);
            mHandler.sendEmptyMessageDelayed(WAITING_SCROLL_TO_FIRST, delay);
        }
    }

    private void postRestoreMode(int delay)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(HANDLER_RESTORE_MODE);
            mHandler.sendEmptyMessageDelayed(HANDLER_RESTORE_MODE, delay);
        }
    }


    /**
     * Adapter for the horizontal source picker in the header. It reads mSourceNames, mSourceTag
     * and selected straight from the fragment, so buildSourceList must have filled them before it
     * is bound.
     */
    private class SourceAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The inflater is fetched from the activity when the adapter is constructed, so it has to
         * be created while the fragment is attached.
         */
        private LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SourceAdapter()
        {
        }

        /**
         * Item ids are plain positions; they are not tied to a source and change when the list is
         * rebuilt.
         */
        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType)
        {
            return createSourceViewHolder(parent, viewType);

        }

        @Override
        public int getItemCount()
        {
            return mSourceNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                final int position)
        {
            Log.i(TAG,
                    "[onBindViewHolder]");
            final ViewHolder holder2 = (ViewHolder) holder;

            // The whole item shows as selected only at the highlighted index; rebinding after
            // notifyDataSetChanged moves the highlight.
            holder.itemView.setSelected(selected == position);

            if (holder2 == null)
            {
                Log.d(TAG,
                        "holder is null");
            }
            if (holder2.cardView == null)
            {
                Log.d(TAG,
                        "holder card is null");
            }

            if (holder2.iconView == null)
            {
                Log.d(TAG,
                        "holder image is null");
            }
          
            if (holder2.sourceText == null)
            {
                Log.d(TAG,
                        "holder text is null");
            }

           	if (holder2 != null && holder2.cardView != null)
            {
                // The listener is set again on every bind and captures this bind's position. A tap
                // sets the highlight first, even when the device is not connected, and only then
                // checks the connection.
                holder2.cardView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        Log.d(TAG,
                                "[onClick] " + position
                                        + " SOURCE : "
                                        + mSourceNames.get(position).toString());
                        selected = position;

                        if (mSbxDeviceManager != null)
                        {
                            if (mSbxDeviceManager.isRemoteConnected())
                            {
                                switchSource(position);
                                if (holder2 != null && holder2.iconView != null)
                                {
                                    if (selected == position)
                                    {
                                        holder2.iconView.setSelected(true);
                                    }
                                    else
                                    {
                                        holder2.iconView.setSelected(false);
                                    }
                                }

                                // A new source starts at its root, so the breadcrumb and depth are
                                // reset together and the picker is redrawn to move the highlight.
                                folderentry.clear(); // clear folder entry in UI
                                mFolderLevelCount = 0;
                                mRecyclerSloted.notifyDataSetChanged();
                                // Stores the tag that restoreLastUsedMode reads back later to pick
                                // the source to restore.
                                PreferencesUtils.setLastMusicSourceMode(getActivity(), mSourceTag.get(position)
                                        .toString());
                            }
                            else
                            {

                                MainActivity.showNotConnected(getActivity());
                            }
                        
                        }
                    }
                });

            }

            // Keeps the icon's selected state in step with the highlight for rows that were not
            // tapped.
            if (holder2 != null && holder2.iconView != null)
            {

                if (selected == position)
                {
                    holder2.iconView.setSelected(true);
                }

                else
                {
                    holder2.iconView.setSelected(false);
                }

            }
         
           
            if (holder2 != null && holder2.iconView != null)
            {
                try
                {
                    // Chooses the icon by tag substring: any card_sdcard_ tag gets the SD drawable
                    // and any card_usb_ tag gets the USB drawable. Any other tag leaves whatever
                    // image the recycled view already had.
                    synchronized (mSourceTag)
                    {
                        if (mSourceTag.get(position).toString()
                                .contains("card_sdcard_"))
                        {
                            holder2.iconView.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.btn_ic_sd_circular));
                        }
                        else if (mSourceTag.get(position).toString()
                                .contains("card_usb_"))
                        {
                            holder2.iconView
                                    .setImageDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.btn_ic_usb_circular));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (holder2 != null && holder2.sourceText != null)
            {
                holder2.sourceText.setText(mSourceNames.get(position)
                        .toString());
            }

        }

        /**
         * Holds the three views of one source item; any of them is null if the layout lacks that
         * id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public View cardView = null;
            public ImageView iconView = null;
            public TextView sourceText = null;

            public ViewHolder(View v)
            {
                super(v);
                cardView = v.findViewById(R.id.card_view_sources);
                iconView = (ImageView) v.findViewById(R.id.item_icon_grid);
                sourceText = (TextView) v.findViewById(R.id.item_source);

            }
        }

        /**
         * Inflates without attaching to the parent; RecyclerView attaches the view itself.
         */
        public ViewHolder createSourceViewHolder(ViewGroup parent, int viewType)
        {
            Log.i(TAG,
                    "[onCreateViewHolder]");
            View layoutview = inflater.inflate(R.layout.musicsource_item,
                    parent, false);
            ViewHolder viewHolder = new ViewHolder(layoutview);
            return viewHolder;
        }

    }

    /**
     * Position is an index into mAllArrayList; the row holder subtracts one for the header before
     * calling. The menu's like/unlike title follows likeState, where 0 shows "like" and anything
     * else shows "unlike". Every exception is caught and printed.
     */
    private void showOverflowMenu(final int position, View v)
    {
        try
        {
            if (mAllArrayList != null)
            {
				Log.d(TAG, " [arrayListItemUI.GETpOST]");
				// When mAllArrayList is null, selectedItem keeps the item from the previous call
				// and the menu acts on that one.
				selectedItem = mAllArrayList.get(position);
			}
            PopupMenu popup = new PopupMenu(mcontext, v);
            MenuInflater popupinflater = popup.getMenuInflater();
            popupinflater.inflate(R.menu.music_folder_overflow_menu,
                    popup.getMenu());
			mfavouriteItem = popup.getMenu().findItem(R.id.favourite);
			
			if (selectedItem.likeState == 0) 
			{
				Log.d(TAG, " [NOT_YET_LIKE]");
				mfavouriteItem.setTitle(R.string.like);
			} 
			else
			{
				Log.d(TAG, " [ALREADY_LIKE]");
				mfavouriteItem.setTitle(R.string.unlike);
			}
		
			// Setting the listener after show still works, because item clicks arrive only after
			// this method returns.
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId())
                    {
                        // Every item except favourite calls a static MusicFolderHelper method with
                        // fixed arguments that do not depend on the chosen row.
                        case R.id.getUI_home:
                            Log.d(TAG,
                                    "getUI_home clicked");
                            MusicFolderHelper
                                    .getUI(MusicFolderHelper.uiHome);
                            break;
  
                        case R.id.toggle_fav:
                            Log.d(TAG,
                                    "toogle clicked");
                            MusicFolderHelper.toggleFavourite();
                            break;
                        case R.id.getUI_play:
                            Log.d(TAG,
                                    "getUI_play clicked");
                            MusicFolderHelper
                                    .getUI(MusicFolderHelper.uiPlay);
                            break;
                           
                        case R.id.seek_to:
                            Log.d(TAG,
                                    "seek_to clicked");
                            MusicFolderHelper.seekTo(5000);
                            break;
             
                        case R.id.add_to_playlist:
                            Log.d(TAG,
                                    "add_to_playlist clicked");
                            MusicFolderHelper.createPlayList("Libre");
                            break;
                     
                        case R.id.add_track_to_playlist:
                            Log.d(TAG,
                                    "add_track_to_playlist clicked");
                            MusicFolderHelper
                                    .addTrackToPlaylist("Libre",
                                            "/media/usb/Song/Jason Mraz-i melt with you.wma");
                            break;
                        case R.id.get_playlist_content:
                            Log.d(TAG,
                                    "get_playlist_content clicked");
                            MusicFolderHelper.getPlayListContent(
                                    "Libre");
                            break;
                        case R.id.list_playlist:
                            Log.d(TAG,
                                    "list_playlist clicked");
                            MusicFolderHelper.showAllPlaylists();
                            break;
                        case R.id.favourite:
                         
                          	// Flips the like state: it notifies the helper with the same position,
                          	// updates the item, writes it back at that index and swaps the menu
                          	// title. The case then falls into default, which only breaks.
                          	if (selectedItem.likeState == 0)
							{
								MusicFolderHelper.setMusicFavourite(position);
								Log.d(TAG, " Music at position : " + position + " liked ");
								selectedItem.likeState = 1;
								mAllArrayList.set(position, selectedItem);
								mfavouriteItem.setTitle(R.string.unlike);
							}

							else 
							{
								MusicFolderHelper.removeMusicFavourite(position);
								Log.d(TAG, " Music at position : " + position + " unliked ");
								selectedItem.likeState = 0;
								mAllArrayList.set(position,selectedItem);
								mfavouriteItem.setTitle(R.string.like);
							}
                          	if (mAdapter != null)
                            {
                                mAdapter.notifyDataSetChanged();
                            }

                        default:
                            break;
                    }
                    // Returns true for every item, so the click is always treated as handled.
                    return true;
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One holder type serves both the breadcrumb row and the folder rows; the binder hides
     * whichever views a row does not use.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public ImageView iconView;
        public View separator;
        public ImageView overflowButton;
        public ViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            separator = itemView.findViewById(R.id.separation_line);
            overflowButton = (ImageView) itemView
                    .findViewById(R.id.imageButton_music_overflow_menu);
            overflowButton.setOnClickListener(new View.OnClickListener(){
               
				@Override
				public void onClick(View v) 
				{
					   if (v instanceof ImageView)
                       {
                         
                           // The position is read when the button is clicked, not when the row is
                           // bound, so it reflects the row's place at the time of the tap.
                           String getPosition = String.valueOf(getPosition());
                            Log.d(TAG, "getPosition : " + getPosition);
                            // the first row is the header, so shift the position by one
                            showOverflowMenu(getPosition()-1, v);
                       }
				}	
            });
        
        }

    }

    /**
     * Rebuilds the whole folder UI: a fresh mTitles, a new layout manager, a header inflated with
     * a new SourceAdapter, and a new parallax adapter with its click and scroll handlers. Called
     * from onActivityCreated, from buildSourceList, and from the scroll-to-top messages when the
     * header is half collapsed. Each call also adds one more scroll listener to mRecyclerFolder.
     */
    private synchronized void setUpRecycler(RecyclerView recyclerView)
    {
    	mTitles = new ArrayList<String>();
    	// A null item list leaves mTitles empty, so only what the adapter itself adds is shown.
    	if (mAllArrayList != null)
        {
            // Locks the item list while copying filenames, as refreshAdapters does.
            synchronized (mAllArrayList)
            {
                for (int i = 0; i < mAllArrayList.size(); i++)
                {
                    mTitles.add(mAllArrayList.get(i).filename);
                }
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.musicfolder_header, recyclerView, false);
        mRecyclerSource = (RecyclerView) headerView
                .findViewById(R.id.recycler_view_musicSource);

        if (mRecyclerSource != null)
        {
            Log.d(TAG,
                    "mRecyclerSource not Null");
            mSourceLayoutManager = new LinearLayoutManager(getActivity());
            mSourceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerSource.setLayoutManager(mSourceLayoutManager);

            mRecyclerSloted = new SourceAdapter();
            mRecyclerSource.setAdapter(mRecyclerSloted);

        }
        else
        {
            Log.d(TAG,
                    "mRecyclerSource is Null");
        }
        // The adapter is backed by mTitles; the later setData call passes the same list again.
        mAdapter = new ParallaxRecyclerAdapter<String>(this.mTitles)
        {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder holder,
                    ParallaxRecyclerAdapter<String> adapter, int position)
            {
                try
                {
                    // Row 0 is the breadcrumb. Example: folderentry [A, B, C] shows "B > C"; [A]
                    // shows the home string then " > A"; an empty list shows only the home string.
                    // This row has no icon or overflow button and shows the separator.
                    if (position == 0)
                    {
                        String original_source = getString(R.string.home);

                        if (folderentry != null && folderentry.size() > 1)
                        {

                            int size = folderentry.size();
                            String current_source = folderentry.get(size - 2)
                                    .toString()
                                    + " > " + folderentry.get(size - 1).toString();
                            ((ViewHolder) holder).titleView
                                    .setText(current_source);
                        }

                        else if (folderentry.size() == 1)
                        {
                            String current_source = original_source
                                    + " > " + folderentry.get(0).toString();

                            ((ViewHolder) holder).titleView
                                    .setText(current_source);
                        }
                        else
                        {
                            ((ViewHolder) holder).titleView
                                    .setText(getString(R.string.home));
                        }

                        ((ViewHolder) holder).overflowButton
                                .setVisibility(View.GONE);
						((ViewHolder) holder).iconView.setVisibility(View.GONE);
                        ((ViewHolder) holder).separator
                                .setVisibility(View.VISIBLE);
                       

                    }

                    else
                    {
                        ((ViewHolder) holder).titleView.setText(adapter
                                .getData().get(position));
                        // Folder rows get the folder icon. File rows get a drawable that
                        // SbxCardsManager picks from the filename's length. Both branches hide the
                        // overflow button, so the overflow menu cannot be opened from these rows.
                        if (mAllArrayList.get(position).isFolder == true)
                        {

                            ((ViewHolder) holder).iconView
                                    .setImageResource(R.drawable.svg_ic_folder);
                            ((ViewHolder) holder).overflowButton
                            .setVisibility(View.GONE);
                           
                        }
                        else
                        {

                            ((ViewHolder) holder).iconView
                                    .setImageResource(SbxCardsManager
                                            .getBackgroundResId(mAllArrayList.get(position).filename
                                                    .length()));

                           
                            ((ViewHolder) holder).overflowButton
                            .setVisibility(View.GONE);
                        }
                        ((ViewHolder) holder).separator
                                .setVisibility(View.INVISIBLE);
                        ((ViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                      
                    }

                }
                catch (Exception e)
                {
                    // Any exception while binding is printed, and the row keeps whatever it
                    // already showed.
                    e.printStackTrace();
                }

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(
                    ViewGroup parent, ParallaxRecyclerAdapter<String> adapter,
                    int i)
            {
                // All rows, the breadcrumb included, use the same item layout.
                return new ViewHolder(getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.musicfolder_item_listview,
                                parent, false));
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<String> adapter)
            {
                // The count is exactly mTitles.size(); the parallax base class decides how the
                // header is added around it.
                return mTitles.size();
            }

            @Override
            public int getItemViewType(int position)
            {
                return super.getItemViewType(position);
            }
        };

        // Taps act only when connected and no reply is pending. Row 0 goes one level up; any other
        // row selects entry i - 1 and, for a folder, goes one level down. Every accepted tap
        // starts the progress bar, which blocks further taps until a hide message arrives.
        mAdapter.setOnClickEvent(new ParallaxRecyclerAdapter.OnClickEvent()
        {
            @Override
            public void onClick(View view, final int i)
            {
                try
                {
                    if (mSbxDeviceManager != null)
                    {

                        if (mSbxDeviceManager.isRemoteConnected())
                        {
                            if(!isWaitingReponseFromLuci)
                            {
                                // Read from mAllArrayList at i before the branch, so a tap on row
                                // 0 also reads the first item.
                                boolean isFolder = mAllArrayList.get(i).isFolder;
                                String name = mAllArrayList.get(i).filename;

                                Log.d(TAG,
                                        "[onclick] Position "
                                                + i
                                                + " isFolder = "
                                                + isFolder
                                                + " name = "
                                                + name);
                                if (i == 0)
                                {
                                    // header row: go one folder level up
                                    if (mSbXDevice != null)
                                    {
                                        // Sends the up request (-1) only while the depth is above
                                        // zero; at the root only the local state below changes.
                                        if (mFolderLevelCount > 0)
                                        {
                                            mSbxDeviceManager.getRemoteManager().selectFolderItem(-1);
                                            mFolderLevelCount--;
                                            Log.d(TAG,
                                                    "[mFolderLevelCount ] "
                                                            + mFolderLevelCount);
                                        }
                                        MusicFolderHelper.isSelectingMusic = false;
                                        // The last breadcrumb entry is dropped. With an empty
                                        // breadcrumb this is remove(-1), which throws into the
                                        // catch at the end of this handler.
                                        int size = folderentry.size();

                                        folderentry.remove(size - 1);
                                        folderentry.trimToSize();
                                       
                                    }
                                }
                                else
                                {
                                    // Row 0 is the header, so row 3 selects entry 2 on the device.
                                    int folderIndex = i - 1;

                                    if (mSbXDevice != null)
                                    {
                                        mSbxDeviceManager.getRemoteManager().selectFolderItem(folderIndex);
                                        if (isFolder)
                                        {
                                            mFolderLevelCount++;
                                            Log.d(TAG,
                                                    "[mFolderLevelCount ] "
                                                            + mFolderLevelCount);
                                            folderentry.add(name);

                                        }
                                        else
                                        {
                                            MusicFolderHelper.isSelectingMusic = true;
                                        }
                                    }

                                }

                                // Redraws at once so the breadcrumb row shows the new path before
                                // the device replies.
                                mAdapter.notifyDataSetChanged();
                                // display progress bar
                                if (isFolder)
                                {
                                	// Shows progress after 50 ms. For a folder it also scrolls to
                                	// the top so the header settles, and hides the header source
                                	// text after 100 ms, since that text still names the previous
                                	// view.
                                	postShowProgress(50);
                                	
                                	//handle improper source indicator behaviour due to scrolling not complete
                                	//while inner folder is empty
                                	postScrollToTopInstant(0);
                                	
                                	//hide source indicator
                                	postHideHeaderIndicator(100); 
                                	
                                }
                                else
                                {
                                    // display progress bar
                                    postShowProgress(50);
                                }
                            }
                            else
                            {
                                // Taps that arrive while a reply is pending are dropped, not
                                // queued.
                                Log.d(TAG,
                                        "is Waiting LUCI reply");
                            }

                        }
                        else
                        {
                            MainActivity.showNotConnected(getActivity());
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        // Stores the percentage for the scroll-to-top messages and fades the header source text
        // with it. Every branch here sets that text to GONE.
        mAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll()
        {
            @Override
            public void onParallaxScroll(float percentage,
                    float offset, View parallax)
            {

                mPercentage = percentage;
                if (mMusicHeaderSource != null)
                {
                    mMusicHeaderSource.setAlpha(percentage);
                    
                    if (isSingleFolder == true)
                    {
                        mMusicHeaderSource.setVisibility(View.GONE);
                    }
                    else
                    {
                    	if(percentage == 0)
                    	{
                    		mMusicHeaderSource.setVisibility(View.GONE);
                    	}
                    	else
                    	{
                           	mMusicHeaderSource.setVisibility(View.GONE);
                    	}
                    }
                }
            }
        });

        if (mRecyclerFolder != null)
        {
            // Records the scroll direction in scrollDown; dy equal to 0 leaves the previous value.
            mRecyclerFolder.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                        int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx,
                        int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0)
                    {
                        // The recycler view is scrolling up...
                        scrollDown = false;
                    }
                    else if (dy > 0)
                    {
                        // The recycler view is scrolling down...
                        scrollDown = true;
                    }
                }
            });
        }

        // Redraws the source picker, which was just given a new adapter above.
        mRecyclerSloted.notifyDataSetChanged();
      
        mAdapter.setShouldClipView(true);

        // With at most one source there is nothing to pick, so no parallax header is attached.
        if (isSingleFolder == false)
        {
            mAdapter.setParallaxHeader(this.headerView, recyclerView);
        }
        
        mAdapter.setData(mTitles);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the tag at position to a mode and slot: card_sdcard_1 to 4 become SD_PLAYBACK slots 0
     * to 3, and card_usb_1 and 2 become USB_FLASH_DRIVE_PLAYBACK slots 0 and 1. An empty or null
     * list, or an unknown tag, sends nothing.
     */
    private void switchSource(int position)
    {
        if (mSourceTag != null && !mSourceTag.isEmpty())
        {

            if (mSourceTag.get(position).toString()
                    .contains("card_sdcard_1"))
            {
                mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.SD_PLAYBACK
                                .getValue(), 0);
            }
            else if (mSourceTag.get(position).toString()
                    .contains("card_sdcard_2"))
            {
            	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.SD_PLAYBACK
                                .getValue(), 1);
            }
            else if (mSourceTag.get(position).toString()
                    .contains("card_sdcard_3"))
            {
            	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.SD_PLAYBACK
                                .getValue(), 2);
            }
            else if (mSourceTag.get(position).toString()
                    .contains("card_sdcard_4"))
            {
            	mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.SD_PLAYBACK
                                .getValue(), 3);
            }
            else if (mSourceTag.get(position).toString()
                    .contains("card_usb_1"))
            {
                mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                                .getValue(), 0);
            }
            else if (mSourceTag.get(position).toString()
                    .contains("card_usb_2"))
            {
                mSbxDeviceManager.getRemoteManager().setDeviceMode(
                        DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                                .getValue(), 1);
            }
        }
    }

    /**
     * Turns a known tag into its string resource; any other tag gives a dialog with an empty
     * message. The OK button only closes it, and the dialog is kept in mAlertDialog.
     */
    private void showErrorDialog(String tag)
    {
        try
        {

            String errorMsg = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (tag.equalsIgnoreCase("error_deviceBusy"))
            {
                errorMsg = getResources().getString(R.string.device_busy);

            }
            else if(tag.equalsIgnoreCase("error_playfail"))
            {
                errorMsg = getResources().getString(R.string.play_fail);
            }

            builder.setMessage(errorMsg);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // nothing to do, the dialog just closes
                }

            });

            mAlertDialog = builder.create();
            mAlertDialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void postDeviceModeCheck(int delay)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(HANDLER_DEVICE_MODE_CHANGE);
            mHandler.sendEmptyMessageDelayed(HANDLER_DEVICE_MODE_CHANGE, delay);
        }
    }

    /**
     * Walks the device's swappable mode list in its own order. An entry is appended only if its
     * text contains a known tag and that slot's enable flag is set. Afterwards it sets
     * isSingleFolder, rebuilds the folder UI when items and views exist, and shows or hides the
     * header text. mSbXDevice is dereferenced in the first log line, so it must be set beforehand.
     */
    private synchronized void buildSourceList()
    {
    	Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mSbXDevice.sdcard1ModeEnabled);
        Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mSbXDevice.sdcard2ModeEnabled);
        Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mSbXDevice.sdcard3ModeEnabled);
        Log.d(TAG,"ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mSbXDevice.sdcard4ModeEnabled);
        Log.d(TAG,"ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mSbXDevice.usb1ModeEnabled);
        Log.d(TAG,"ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mSbXDevice.usb2ModeEnabled);
        Log.d(TAG,"mDevice.SWAPABLE_DEVICE_MODE_LIST: " + mSbXDevice.swappableDeviceModeList.size());           
		
        // New list instances replace the old ones, and both adapters read the new ones through
        // these fields on their next bind.
        mSourceNames = new ArrayList();
        mSourceTag = new ArrayList();

        if (mSbxDeviceManager != null)
        {
            mSourceNames.clear();
            mSourceTag.clear();

            for (int i = 0; i < mSbXDevice.swappableDeviceModeList
                    .size(); i++)
            {
                // Each entry yields at most one source, the first matching tag in the chain.
                // Example: an entry containing card_usb_2 with usb2ModeEnabled false is skipped.
                if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                        .contains("card_sdcard_1") 
                        && mSbXDevice.sdcard1ModeEnabled)
                {
                    mSourceNames.add(getResources().getString(
                            R.string.sd_card_1));
                    mSourceTag.add("card_sdcard_1");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_1");
                }
                else if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                		.contains("card_sdcard_2")
                		&& mSbXDevice.sdcard2ModeEnabled)
                {
                	mSourceNames.add(getResources().getString(
                            R.string.sd_card_2));
                    mSourceTag.add("card_sdcard_2");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_2");
                }
                else if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                        .contains("card_sdcard_3") 
                        && mSbXDevice.sdcard3ModeEnabled)
                {
                    mSourceNames.add(getResources().getString(
                            R.string.sd_card_3));
                    mSourceTag.add("card_sdcard_3");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_3");
                }
                else if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                        .contains("card_sdcard_4") 
                        && mSbXDevice.sdcard4ModeEnabled)
                {
                    mSourceNames.add(getResources().getString(
                            R.string.sd_card_4));
                    mSourceTag.add("card_sdcard_4");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_sdcard_4");
                }
                else if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                        .contains("card_usb_1") 
                        && mSbXDevice.usb1ModeEnabled)
                {
                    mSourceNames.add(getResources().getString(R.string.USB_1));
                    mSourceTag.add("card_usb_1");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_usb_1");
                }
                else if (mSbXDevice.swappableDeviceModeList.get(i).toString()
                        .contains("card_usb_2") 
                        && mSbXDevice.usb2ModeEnabled)
                {
                    mSourceNames.add(getResources().getString(R.string.USB_2));
                    mSourceTag.add("card_usb_2");
                    Log.d(TAG,"mHotSwapAbleSourceTAG add card_usb_2");
                }
            }

        }
    
        if (mSourceNames.isEmpty() && mSourceTag.isEmpty())
        {
            Log.d(TAG, "mHotSwapAbleSource.isEmpty");
        }
       
        Log.d(TAG, "mHotSwapAbleSourceTAG.size " + mSourceTag.size());
        // if only 1 sources, then no need display the source indicator
        if (mSourceTag.size() <= 1)
        {
            Log.d(TAG,"mHotSwapAbleSourceTAG is less than <= 1 source ");
            isSingleFolder = true;
        }
        else
        {
            isSingleFolder = false;
        }
      
        // On first creation mAllArrayList is still null here, because onActivityCreated assigns it
        // only after this call, so the rebuild is skipped and onActivityCreated calls
        // setUpRecycler itself.
        if (mAllArrayList != null)
        {
        	if(mRecyclerFolder != null)
        	{
        		setUpRecycler(mRecyclerFolder);
        	}
        }
        if (mMusicHeaderSource != null)
        {
            if (isSingleFolder)
            {
                mMusicHeaderSource.setVisibility(View.GONE);
            }
            else
            {
                mMusicHeaderSource.setVisibility(View.VISIBLE);
            }
        }
    }

    private void postShowProgress(int delay)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(HANDLER_PROGRESS_BAR_SHOW);
            mHandler.sendEmptyMessageDelayed(HANDLER_PROGRESS_BAR_SHOW, delay);
        }
    }


    /**
     * Bound to the looper of the thread that constructs the fragment. Every message runs there, so
     * the view changes below happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                // For active mode 1 or 2 it asks for the folder list from index 0; any other mode
                // requests nothing.
                case HANDLER_DEVICE_MODE_CHANGE:
                    if(mSbXDevice != null && mSbxDeviceManager != null)
                    {
                        if (mSbXDevice.activeDeviceMode == 2)
                        {
                            mSbxDeviceManager.getRemoteManager().requestFolderList(0);
                        }
                        else if (mSbXDevice.activeDeviceMode == 1)
                        {
                            mSbxDeviceManager.getRemoteManager().requestFolderList(0);
                        }
                    }
                    break;
                case HANDLER_BACK_HOME:
					// Queued at the front by onActivityCreated and onResume when the current
					// device is not an avatar device.
					MainActivity.returnToHome(getActivity());
					break;
                case HANDLER_PROGRESS_BAR_SHOW:
                    if (mProgressBar != null)
                    {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    // Setting the flag here, not when the message is posted, means list taps stay
                    // enabled during the 50 ms delay after a click.
                    isWaitingReponseFromLuci = true;
                    break;
                case HANDLER_PROGRESS_BAR_HIDE:
                    if (mProgressBar != null)
                    {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    isWaitingReponseFromLuci = false;
                    break; 
                case HANDLER_HIDE_SOURCE_TEXT:
                	if (mMusicHeaderSource != null)
                    {
                		Log.d(TAG, " mMusicHeaderIndicator is set gone");
                        mMusicHeaderSource.setVisibility(View.GONE);
                    }
                	break;
                case HANDLER_RESTORE_MODE:
                    restoreLastUsedMode();
                    break;
                // Posted by a tap on the header source text. Example: with mPercentage 0.5 the
                // header is half collapsed, so the whole list is rebuilt; with 0 or 1 it only
                // smooth-scrolls to row 0.
                case HANDLER_SCROLL_TO_FIRST:
                    if (mRecyclerFolder != null)
                    {
                        if (mPercentage < 1.0 && mPercentage > 0)
                        {
                            Log.d(TAG, " mPercentage < 1.0");
                            setUpRecycler(mRecyclerFolder);
                         }
                        else
                        {
                            mRecyclerFolder.smoothScrollToPosition(0);
                        }
                    }
                    break;
                // Same decision as HANDLER_SCROLL_TO_FIRST but jumps without animation and has no
                // null check on mRecyclerFolder. It then falls into default, which only breaks.
                case WAITING_SCROLL_TO_FIRST:
                	if (mPercentage < 1.0 && mPercentage > 0)
                    {
                        Log.d(TAG, " mPercentage < 1.0");
                        setUpRecycler(mRecyclerFolder);
                     }
                    else
                    {
                    	mRecyclerFolder.scrollToPosition(0);
                    }  
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: bindViews needs the view from onCreateView; the device must be known before
     * the avatar check, the helper and buildSourceList; the recycler is set up last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated");
        bindViews();
        mcontext = getActivity();
        // The saved bundle is only logged; the depth and breadcrumb come from the static fields,
        // which still hold their values.
        if (savedInstanceState != null)
        {
            Log.d(TAG, "mFolderLevelCount : "
                    + mFolderLevelCount);
            Log.d(TAG, "AllFolderEntry : "
                    + folderentry);
        }

        mSbxDeviceManager = AppServices.getInstance().getDeviceManager();
        mSbXDevice = mSbxDeviceManager.getCurrentDevice();
        
        mSbxConnectionManager = SbxConnectionManager.getInstance(getContext());
        
		// the connected device is not an avatar device, go back to the home page
		if (mSbxDeviceManager != null
				&& !DeviceUtils.isAvatarDevice(mSbXDevice.type)) 
		{
			if (mHandler != null) 
			{
				mHandler.removeMessages(HANDLER_BACK_HOME);
				// Putting it at the front of the queue makes the return home run before any
				// progress or mode message already waiting.
				mHandler.sendMessageAtFrontOfQueue(mHandler
						.obtainMessage(HANDLER_BACK_HOME, 0, 0));
				Log.d(TAG,
						"Connected device Not avatar, Go Home");
			}
		}
        
        if(Utils.isWifiConnected(getContext())) {
            try
            {
				// Starts discovery with this fragment passed in; connectionBound becomes true only
				// if the call does not throw.
				mSbxConnectionManager.startLibreDiscovery(this, false);
				connectionBound = true;
			} 
            catch (Exception e) 
			{			
				e.printStackTrace();
			} 
		}
        musicfolderhelper = new MusicFolderHelper(getActivity(), mSbxDeviceManager,
                mSbXDevice);

        if (mSbxDeviceManager.isRemoteConnected())
        {
            if(mSbxConnectionManager != null)
            {
                // Shows progress at once, which sets the waiting flag, so list taps are ignored
                // until a song list or error broadcast hides it.
                postShowProgress(0);
                if(mSbxConnectionManager.isLuciConnected())
    			{
    				postDeviceModeCheck(0);
    			}
    			else
    			{
    				// not connected yet, check the device mode later
    				postDeviceModeCheck(2000);
    			}
            }
            
            if (mSbxDeviceManager != null)
            {
                Log.d(TAG, "getDeviceModeAvalability");
                mSbxDeviceManager.getRemoteManager().getDeviceModeAvailability();
            }
            if(mEmptyView != null)
            {
            	mEmptyView.setVisibility(View.INVISIBLE);
            }
            
        }
        else
        {
        	if(mEmptyView != null)
        	{
        		mEmptyView.setVisibility(View.VISIBLE);
        	}
        }

        setHasOptionsMenu(true);
        buildSourceList();
        
        mAllArrayList = new ArrayList<MusicPlaylistItem>();
        
        // mFirstWaysave is non-null only after this instance has received a song list, so only
        // then is the list read from the remote manager and the progress hidden.
        if (mFirstWaysave != null)
        {
            if (mSbXDevice != null)
            {
                mAllArrayList = mSbxDeviceManager.getRemoteManager().getMusicList();
            }
            postHideProgress(0);
        }

        setUpRecycler(mRecyclerFolder);
       
        // Tapping the header source text posts the scroll-to-top message, which uses mPercentage.
        mMusicHeaderSource.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "mMusicHeaderIndicator clicked");
                postScrollToTop(0);
            }

      });

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater
                .inflate(R.layout.fragment_music_folder, container, false);
    }

    /**
     * Clears what-codes 0 to 7 and the static breadcrumb; mFolderLevelCount is left as it is.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "[onDestroy]");
        if(mHandler != null)
        {
        	for(int i = 0; i < 8; i++)
        	{
        		mHandler.removeMessages(i);
        	}
        }
        folderentry.clear();

    }

    @Override
    public void onDestroyView()
    {
        Log.i(TAG,"[onDestroyView]");
        super.onDestroyView();
    }

    /**
     * Stops broadcasts and discovery while paused and drops the item list to null; onResume builds
     * a new one.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        unregisterRefreshReceiver();
        
        
        try
        {
			   mSbxConnectionManager.stopLibreDiscovery(this);
			   connectionBound = false;
		} 
        catch (Exception e) 
		{			
			e.printStackTrace();
		}

        mAllArrayList = null;
    }

    /**
     * Repeats the manager lookup, avatar check and discovery start of onActivityCreated, then
     * registers the receiver. It re-reads the list, posts the mode restore after 3000 ms, and
     * refreshes the selection and both lists.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
        mSbxDeviceManager = AppServices.getInstance().getDeviceManager();
        mSbXDevice = mSbxDeviceManager.getCurrentDevice();
        mSbxConnectionManager = SbxConnectionManager.getInstance(getContext());
        musicfolderhelper = new MusicFolderHelper(getActivity(), mSbxDeviceManager,
                mSbXDevice);

        if (mSbxDeviceManager != null
				&& !DeviceUtils.isAvatarDevice(mSbXDevice.type)) 
		{
			if (mHandler != null) 
			{
				mHandler.removeMessages(HANDLER_BACK_HOME);
				mHandler.sendMessageAtFrontOfQueue(mHandler
						.obtainMessage(HANDLER_BACK_HOME, 0, 0));
				Log.d(TAG,
						"Connected device Not avatar, Go Home");
			}
		}
        
        if(Utils.isWifiConnected(getContext())) {
            try
            {
				mSbxConnectionManager.startLibreDiscovery(this, false);
				connectionBound = true;
			} 
            catch (Exception e) 
			{			
				e.printStackTrace();
			} 
		}
        registerRefreshReceiver();

        mAllArrayList = new ArrayList<MusicPlaylistItem>();
        if (mFirstWaysave != null)
        {
            if (mSbXDevice != null)
            {
                mAllArrayList = mSbxDeviceManager.getRemoteManager().getMusicList();
            }
            postHideProgress(0);
        }

        // The 3000 ms delay lets the device report its active mode before restoreLastUsedMode
        // decides whether to change it.
        postRestoreMode(3000);
        
        updateSourceSelection();
        refreshAdapters(REFRESH_ALL);
       
        
        // Requests the play screen from the device only when it is an avatar device and the
        // connection is already up.
        if(DeviceUtils.isAvatarDevice(mSbXDevice.type) 
        		&& mSbxConnectionManager.isLuciConnected())
        {
        	MusicFolderHelper.getUI(MusicFolderHelper.uiPlay);
        }
        if (mSbxDeviceManager.isRemoteConnected())
        {
        	if(mEmptyView != null)
        	{
        		mEmptyView.setVisibility(View.INVISIBLE);
        	}
        }
        else
        {
        	if(mEmptyView != null)
        	{
        		mEmptyView.setVisibility(View.VISIBLE);
        	}
        }
    }


    /**
     * Needs getView() to be non-null, so it can only run after onCreateView. The header text
     * starts fully transparent, and the parallax scroll callback sets its alpha later.
     */
    private void bindViews()
    {
        mRecyclerFolder = (RecyclerView) getView().findViewById(
                R.id.recycler_view_musicFolder);
        mProgressBar = (ProgressBar) getView().findViewById(
                R.id.musicFolder_ProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
       
        mEmptyView = (TextView) getView().findViewById(
                R.id.musiclist_Empty);
     
        mMusicHeaderSource = (TextView) getView().findViewById(
                R.id.music_source_header);  
        mMusicHeaderSource.setAlpha(0.0F);
    }
    private void postHideHeaderIndicator(int delay)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(HANDLER_HIDE_SOURCE_TEXT);
            mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_SOURCE_TEXT,delay);
        }
    }
	/**
	 * Also removes any pending show. Example: a click posts a show for 50 ms, and a song list
	 * arrives at 20 ms; the hide cancels the show, so the bar does not reappear and the waiting
	 * flag ends false.
	 */
	private void postHideProgress(int delay)
	{
        if (mHandler != null)
        {     // Remove any pending show progress handler
            mHandler.removeMessages(HANDLER_PROGRESS_BAR_SHOW);
            // Remove any pending hide progress handler
            mHandler.removeMessages(HANDLER_PROGRESS_BAR_HIDE);
            // Set hide progress handler with requested delay
            mHandler.sendEmptyMessageDelayed(HANDLER_PROGRESS_BAR_HIDE, delay); 
     
        }
    }
    /**
     * Registers for all seven actions handled by refreshReceiver, at most once while the flag is
     * set. The receiver is registered without a handler, so it runs on the main thread.
     */
    private void registerRefreshReceiver()
    {
        if (!receiverRegesistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            getActivity().registerReceiver(refreshReceiver, filter);

        }
        receiverRegesistered = true;
    }
    
  
    /**
     * Unregisters only when registered, so calling it twice does nothing the second time.
     */
    private void unregisterRefreshReceiver()
    {
        if (receiverRegesistered)
        {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        receiverRegesistered = false;
    }
    private void postScrollToTop(int delay)
    {
        if (mHandler != null)
        {
        	mHandler.removeMessages(HANDLER_SCROLL_TO_FIRST);
        	mHandler.sendEmptyMessageDelayed(HANDLER_SCROLL_TO_FIRST, delay);
        }
    }

    /**
     * Only for avatar devices that are not excluded. Mode 1 with index 0 to 3 selects
     * card_sdcard_1 to 4, and mode 2 with index 0 or 1 selects card_usb_1 or 2; other values keep
     * the old selection. Example: mode 2, index 1, tags [card_sdcard_1, card_usb_2] gives selected
     * 1.
     */
    public void updateSourceSelection()
    {
        SbxDeviceManager deviceManager = mSbxDeviceManager;
        try
        {
            if (deviceManager != null)
            {
                lastDeviceMode = mSbXDevice.activeDeviceMode;
                lastDeviceModedIndex = mSbXDevice.activeDeviceModeIndex;
                if(!DeviceUtils.isExcludedDevice(
                        mSbXDevice.type))
                {
                    if (DeviceUtils.isAvatarDevice(
                            mSbXDevice.type))
                    {
                        // pick the source matching the current device mode and index
                        switch (lastDeviceMode)
                        {

                            case 1:
                            {
                                switch (lastDeviceModedIndex)
                                {
                                    case 0:
                                    {
                                        selected = mSourceTag.indexOf("card_sdcard_1");

                                        break;
                                    }
                                    case 1:
                                    {
                                        selected = mSourceTag.indexOf("card_sdcard_2");

                                        break;
                                    }

                                    case 2:
                                    {
                                        selected = mSourceTag.indexOf("card_sdcard_3");

                                        break;
                                    }

                                    case 3:
                                    {
                                        selected = mSourceTag.indexOf("card_sdcard_4");

                                        break;
                                    }
                                    default:
                                    {
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2:
                            {
                                switch (lastDeviceModedIndex)
                                {
                                    case 0:
                                    {

                                        selected = mSourceTag.indexOf("card_usb_1");
                                        break;
                                    }
                                    case 1:
                                    {
                                        selected = mSourceTag.indexOf("card_usb_2");
                                        break;
                                    }
                                    default:
                                    {
                                        break;
                                    }
                                }
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                        if(mRecyclerSloted != null)
                        {
                            mRecyclerSloted.notifyDataSetChanged();
                        }
                   
                        // Shows the selected source's name. If indexOf returned -1, get(-1) throws
                        // and the catch below leaves the text unchanged.
                        if (mMusicHeaderSource != null && mSourceNames.size() != 0 && mSourceNames != null)
                        {
                            mMusicHeaderSource.setText(mSourceNames.get(selected).toString());
                            Log.d(TAG, "source " + mSourceNames.get(selected).toString());
                        }
                       
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * REFRESH_SOURCE redraws only the source picker. REFRESH_LIST refills mTitles from
     * mAllArrayList and redraws the folder list. Any other value does both and tolerates a null
     * item list.
     */
    public synchronized void refreshAdapters(int type)
    {

        if (type == REFRESH_SOURCE )
        {
            if (mRecyclerSloted != null)
            {
                mRecyclerSloted.notifyDataSetChanged();
            }
        }
        else if (type == REFRESH_LIST)
        {
            // Cleared in place rather than replaced, because the parallax adapter holds this same
            // list instance.
            mTitles.clear();
            synchronized (mAllArrayList)
            {
                for (int i = 0; i < mAllArrayList.size(); i++)
                {
                    mTitles.add(mAllArrayList.get(i).filename);

                }
            }
       
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        
        }
        else
        { 
            if (mRecyclerSloted != null)
            {
                mRecyclerSloted.notifyDataSetChanged();
            }
            mTitles.clear();
    		if (mAllArrayList != null)
            {
                synchronized (mAllArrayList)
                {
                    for (int i = 0; i < mAllArrayList.size(); i++)
                    {
                        mTitles.add(mAllArrayList.get(i).filename);

                    }
                }
            }
         
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Saves the depth and breadcrumb; onActivityCreated only logs the saved state and relies on
     * the static fields instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("mFolderLevelCount", mFolderLevelCount);
        savedInstanceState.putStringArrayList("AllFolderEntry", folderentry);

        Log.i(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

}
