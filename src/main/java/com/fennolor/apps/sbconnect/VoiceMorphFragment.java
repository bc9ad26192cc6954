/*
 * Shows a grid of voice-morph presets for the sound profile passed in the fragment arguments, and
 * applies the tapped preset through the sound-settings manager. Three parallel arrays supply each
 * cell's icon, background color and name, and the name is both looked up for the label and passed
 * to the settings manager. A microphone menu item sends the MIC_MUTE hardware button with value 1
 * and shows a full-screen overlay. Pause, a Home press or the overlay's done text send value 0 and
 * remove the overlay. On API 23 and later the overlay waits for the draw-over-apps permission,
 * requested with code 1000 and checked again in onActivityResult.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.StoredInstalledProfileVoiceValues;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Implements the toolbar listener so that the mic item inflated into the activity's toolbar in
 * onCreateOptionsMenu reaches handleMenuItem.
 */
public class VoiceMorphFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

	private SbxSoundExpProfileManager profileManager;
	private SbxSoundExpProfileSettingsManager settingsManager;
	/**
	 * Read from the "profile_name" argument in onActivityCreated; its name keys every save and
	 * apply call in the click listener.
	 */
	private SbxSoundExpProfile profile = null;
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	
	private GridView gridView;
	/**
	 * The adapter marks the cell at this position as checked when binding it; the starting value
	 * of -1 matches no cell.
	 */
	private int selectedPosition = -1;
    private MorphImageAdapter adapter = null;
	private Toolbar toolbar;
	private SlidingUpPanelLayout slidingPanel = null;
	/**
	 * Both this field and thumbnailView are overwritten by getView for every cell it binds, so
	 * they refer to the most recently bound cell.
	 */
	private FrameLayout gridItemLayout;
	private ImageView thumbnailView;
	/**
	 * Loaded once in onActivityCreated for the profile and the device's active output; the click
	 * listener saves these values under the chosen morph name.
	 */
	private StoredInstalledProfileVoiceValues storedVoiceValues;
	private Menu menu;
	private WindowManager windowManager;
	/**
	 * Inflated once and reused: showOverlay adds it to the window manager, and the Home, pause and
	 * done paths remove it.
	 */
	private View overlayView;
	private HomeWatcher mHomeWatcher;

	private FrameLayout selectedItem;
	private FrameLayout previousItem;
	
	private int lastSelectedPosition = -1;

	/**
	 * getCount uses this array's length, so morphNames and morphColors need at least as many
	 * entries; index i of all three arrays describes the same preset.
	 */
	private Integer[] morphIcons = {
			R.drawable.ic_morph_neutral_svg,
			R.drawable.ic_morph_male_svg,
			R.drawable.ic_morph_female_svg,
			R.drawable.ic_morph_kid_svg,
			R.drawable.ic_morph_elderly_svg,
			R.drawable.ic_morph_deep_voice_svg,
			R.drawable.ic_morph_elf_svg,
			R.drawable.ic_morph_dwarf_svg,
			R.drawable.ic_morph_demon_svg,
			R.drawable.ic_morph_infiltrator_svg,
			R.drawable.ic_morph_brute_svg,
			R.drawable.ic_morph_orc_svg,
			R.drawable.ic_morph_marine_svg,
			R.drawable.ic_morph_chipmunk_svg,
			R.drawable.ic_morph_robot_svg,
			R.drawable.ic_morph_unstable_svg,
			R.drawable.ic_morph_emo_svg
	};

	/**
	 * Each entry is both the key passed to Utils.getStringByName for the label and the morph name
	 * sent to the settings manager.
	 */
	private String[] morphNames = {
			"Neutral", 
			"Male",
			"Female",
			"Kid",
			"Elderly",
			"Deep_Voice",
			"Elf",
			"Dwarf",
			"Demon",
			"Infiltrator",
			"Brute",
			"Orc",
			"Marine",
			"Chipmunk",
			"Robot",
			"Unstable",
			"Emo",
	};

	private int[] morphColors = {
			R.color.voice_morph_neutral_bg,
			R.color.voice_morph_male_bg,
			R.color.voice_morph_female_bg,
			R.color.voice_morph_kid_bg,
			R.color.voice_morph_elderly_bg,
			R.color.voice_morph_deep_voice_bg,
			R.color.voice_morph_elf_bg,
			R.color.voice_morph_dwarf_bg,
			R.color.voice_morph_demon_bg,
			R.color.voice_morph_infiltrator_bg,
			R.color.voice_morph_brute_bg,
			R.color.voice_morph_orc_bg,
			R.color.voice_morph_marine_bg,
			R.color.voice_morph_chipmunk_bg,
			R.color.voice_morph_roboto_bg,
			R.color.voice_morph_unstable_bg,
			R.color.voice_morph_emo_bg,
	};

	/**
	 * Builds one cell per icon; getItem and getItemId return null and 0 because cells are
	 * identified only by their position.
	 */
	public class MorphImageAdapter extends BaseAdapter {

		private Context context;

		public MorphImageAdapter(Context cont) {
			this.context = cont;
		}

		@Override
		public int getCount() {
			return morphIcons.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View row = arg1;
			LayoutInflater inflater = LayoutInflater.from(context);

			// Reuses the recycled view when the grid offers one and inflates a new cell only when
			// arg1 is null.
			if (row == null)
				row = inflater.inflate(R.layout.grid_item_voice_morph, arg2, false);

			thumbnailView = (ImageView) row.findViewById(R.id.thumbnail);
			gridItemLayout = (FrameLayout) row.findViewById(R.id.grid_item_voice_morph);

			if (thumbnailView != null) {
				thumbnailView.setImageResource(morphIcons[arg0]);
				thumbnailView.setBackgroundColor(getResources().getColor(morphColors[arg0]));
			}

			TextView title = (TextView) row.findViewById(R.id.title);
			if (title != null) {
				// The label comes from the name at the same index, e.g. position 5 resolves the
				// string named "Deep_Voice".
				title.setText(Utils.getStringByName(morphNames[arg0], context));
			}

			// Restores the grid's single-choice checked state whenever the selected position's
			// cell is rebound.
			if (arg0 == selectedPosition) {
				gridView.setSelected(true);
				gridView.setItemChecked(arg0, true);
			}

			return row;
		}

	}

	// Handles selection of a voice morph in the grid.
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Function to handle the selection of coloured button
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The highlight is kept on the cell views themselves: the tapped cell is selected and
			// the cell at the previous position is cleared.
			selectedItem = (FrameLayout) view;
			selectedItem.setSelected(true);

			// ViewGroup.getChildAt returns null for an index outside its children, including the
			// starting -1, so the null check below covers the first tap.
			previousItem = (FrameLayout) gridView.getChildAt(lastClickedPosition);
			
			if(lastClickedPosition != -1) {
				//If an item was previously selected unselect it.
				if (previousItem != null) {
					previousItem.setSelected(false);
				}
			}
			lastClickedPosition = position;

			// Without a profile or stored values nothing is saved or applied, and the tap only
			// moves the highlight.
			if (profile != null && storedVoiceValues != null) {
				// Saves the voice values read in onActivityCreated under this profile and morph
				// name, then applies that morph.
				settingsManager.saveVoiceValues(profile.getName(), morphNames[position], storedVoiceValues.getVoiceValues());

				// Apply profile
				try {
					// Every failure from the apply call is only printed, and the highlight stays
					// on the tapped cell.
					settingsManager.applyVoiceMorph(profile.getName(), morphNames[position]);
				} catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
					e.printStackTrace();
				} catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
					e.printStackTrace();
				} catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

		}

	};

	public VoiceMorphFragment() {

	}

	/**
	 * Position of the previous tap, or -1 before the first one; the click listener reads it to
	 * find the cell to clear.
	 */
	private int lastClickedPosition = -1;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The window manager and overlay view are prepared here so that showOverlay and the
		// removal paths can use them later.
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		overlayView = this.getActivity().getLayoutInflater().inflate(R.layout.microphone_listening_overlay, null);

		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		gridView = (GridView) getView().findViewById(R.id.gridview_voice_morph);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		adapter = new MorphImageAdapter(getActivity());
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(itemClickListener);

		// The value under this key is a parcelable profile, and the getName call below needs it
		// non-null.
		profile = getArguments().getParcelable("profile_name");

		profileManager = SbxSoundExpProfileManager.getInstance(deviceManager, getActivity());
		settingsManager = (SbxSoundExpProfileSettingsManager) profileManager.getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);
		// Depends on the current device being non-null, because its active output is read from it.
		storedVoiceValues = settingsManager.getStoredVoiceValues(profile.getName(), (int) device.ACTIVE_OUTPUT_SOURCE_MASK);
		
		setHasOptionsMenu(true);

		// toolbar was found in onCreateView; its menu is kept so that onCreateOptionsMenu and
		// onPause can clear it.
		if (toolbar != null) {
			menu = toolbar.getMenu();
		}

		mHomeWatcher = new HomeWatcher(getActivity().getApplicationContext());
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onRecentAppsPressed() {
			}

			@Override
			public void onHomePressed() {
				// Leaving through Home does the same teardown as onPause: MIC_MUTE with value 0,
				// then removal of the overlay, printing the error when it is not attached.
				deviceManager.getRemoteManager().sendHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), HardwareButton.BUTTONS.MIC_MUTE.getCode(), 0);
				try {
					windowManager.removeView(overlayView);
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
			}
		});

		mHomeWatcher.startWatching();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code used by handleMenuItem for the overlay permission screen; the
		// mic command and overlay follow only if the permission is now granted.
		if (requestCode == 1000) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (Settings.canDrawOverlays(getActivity().getApplicationContext())) {
					deviceManager.getRemoteManager().sendHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), HardwareButton.BUTTONS.MIC_MUTE.getCode(), 1);
					showOverlay();
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both the toolbar's menu and the host's menu are cleared first, so the mic item is added
		// afresh to just one of them.
		if (this.menu != null)
			this.menu.clear();

		if (menu != null)
			menu.clear();

		// While the sliding panel is expanded or anchored, the item goes into the activity toolbar
		// and clicks come through onMenuItemClick; otherwise it goes into the host menu and clicks
		// come through onOptionsItemSelected.
		if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
			if (toolbar != null && this.menu != null) {
				toolbar.inflateMenu(R.menu.microphone_icon_menu);
				toolbar.setOnMenuItemClickListener(this);
			}
		} else {
			if (menu != null) {
				inflater.inflate(R.menu.microphone_icon_menu, menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Defines the xml file for the fragment
		View view = inflater.inflate(R.layout.fragment_voice_morph, container, false);
		// The toolbar and sliding panel are looked up in the hosting activity rather than this
		// fragment's layout, and either is null if the activity has no such id.
		toolbar = (Toolbar) getActivity().findViewById(R.id.nowplaying_toolbar);
		slidingPanel = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The watcher was registered for this view in onActivityCreated.
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatching();
		}
	}

	@Override
	public void onDetach() {
		Log.debug("SBConnect.VoiceMorphFragment", "[Detach]");

		super.onDetach();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Toolbar clicks reach handleMenuItem without the connection check that
		// onOptionsItemSelected makes.
		handleMenuItem(item);
		return true;
	}

	private void handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mic_enable:
			// The mic command is sent before the permission check, so it goes out even when the
			// permission screen is shown instead of the overlay.
			deviceManager.getRemoteManager().sendHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), HardwareButton.BUTTONS.MIC_MUTE.getCode(), 1);
			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
					// Opens the system overlay-permission screen for this package; the result
					// returns to onActivityResult with code 1000.
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 1000);
				} else {
					showOverlay();
				}
			} else {
				showOverlay();
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions need a connected remote; otherwise the user is shown the not-connected
		// notice.
		if (deviceManager != null && deviceManager.isRemoteConnected()) {
			handleMenuItem(item);
		} else {
			MainActivity.showNotConnected(getActivity());
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Log.debug("SBConnect.VoiceMorphFragment", "[Pause]");

		super.onPause();
		// Clearing the kept toolbar menu removes the mic item when this fragment pauses.
		if (menu != null)
			menu.clear();

		deviceManager.getRemoteManager().sendHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), HardwareButton.BUTTONS.MIC_MUTE.getCode(), 0);
		try {
			// removeView throws IllegalArgumentException when the overlay is not attached, which
			// is the common case here, and it is only printed.
			windowManager.removeView(overlayView);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	private void showOverlay() {
		// TYPE_SYSTEM_ALERT is what needs the overlay permission checked by the callers, and
		// FLAG_NOT_FOCUSABLE keeps key input away from the overlay.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

		overlayView.setBackgroundColor(0xF2000000);

		// Add the view to the window
		windowManager.addView(overlayView, mParams);

		// The view must be removed before showOverlay runs again, since adding a view that is
		// already attached makes addView throw.
		TextView doneView = (TextView) overlayView.findViewById(R.id.done_text);
		if (doneView != null) {
			doneView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The done text sends MIC_MUTE with value 0 and takes the overlay down.
					deviceManager.getRemoteManager().sendHardwareButton(HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), HardwareButton.BUTTONS.MIC_MUTE.getCode(), 0);
					windowManager.removeView(overlayView);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
