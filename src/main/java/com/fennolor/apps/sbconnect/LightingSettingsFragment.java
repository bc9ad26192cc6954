/*
 * Shows a three-page lighting settings screen (motion, color, speed) and turns the user's choices
 * into LED commands sent through the device manager's remote manager. onActivityCreated runs setup
 * in a fixed order. Layout flags and screen size come first, then view lookup, then the pager,
 * whose tab width depends on that size. The color and speed pages follow, since they need the
 * views, the device manager and the color list that initViews creates. The pager adapter reuses
 * three pages already in the inflated layout instead of building views, and color dial taps are
 * handed to the hosting activity through onSegmentClicked.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.apps.sbconnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.sbconnect.widget.ViewPagerChild;
import com.fennolor.apps.sbconnect.widget.colorpicker.DialColorChooserView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;

import java.util.ArrayList;
import java.util.List;

public class LightingSettingsFragment extends Fragment {

    /**
     * Callback the hosting activity must implement; onAttach casts the context to it, and the
     * color dial's click handler calls it with a segment index and that segment's stored color.
     */
    public static interface onSegmentClicked {
        public void onSegmentChanged(int segment, int color);
    }

	/**
	 * Pager adapter over the three fixed pages: position 0 is motion, 1 is color and 2 is speed,
	 * for the titles, the page views and the selection hooks alike.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements
	        PagerSlidingTabStrip.TextTabProvider {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0..2 get an empty title.
			String pageTitle = "";

			Log.error(TAG, "[ViewPagerAdapter.getPageTitle]");

			if (position == 0) {
				pageTitle = getContext().getResources().getString(R.string.lighting_motion);
			} else if (position == 1) {
				pageTitle = getContext().getResources().getString(R.string.lighting_color);
			} else if (position == 2) {
				pageTitle = getContext().getResources().getString(R.string.lighting_speed);
			}
			return pageTitle;
		}

		@Override
		public float getPageWidth(int position) {
			Log.error(TAG, "[ViewPagerAdapter.getPageWidth]");
			return (1f);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout outerContainer;

			Log.error(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

			// Any position other than 1 or 2 falls back to the motion page. The returned object is
			// the page view itself, which is what isViewFromObject compares by identity.
			outerContainer = null;
			if (position == 2) {
				outerContainer = speedPage;
			} else if (position == 1) {
				outerContainer = colorPage;
			} else {
				outerContainer = motionPage;
			}
			// Resets any translation, scale and alpha left on a reused page so it shows at full
			// size and opacity.
			if (outerContainer != null) {
				outerContainer.setTranslationX(0f);
				outerContainer.setScaleX(1f);
				outerContainer.setScaleY(1f);
				outerContainer.setAlpha(1f);
				outerContainer.setVisibility(View.VISIBLE);
			}
			return outerContainer;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.error(TAG, "[ViewPagerAdapter.isViewFromObject]");
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			Log.error(TAG, "[ViewPagerAdapter.restoreState]");
		}

		@Override
		public Parcelable saveState() {
			Log.error(TAG, "[ViewPagerAdapter.saveState]");
			// No adapter state is saved, and restoreState ignores what it receives.
			return (null);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Routes the current primary position to the matching page-selected hook, always with
			// isDelayed false.
			Log.error(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);
			if (position == 0) {
				onMotionPageSelected(false);
			} else if (position == 1) {
				onColorPageSelected(false);
			} else if (position == 2) {
				onSpeedPageSelected(false);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view;

			Log.error(TAG, "[ViewPagerAdapter.destroyItem] " + position);

			// The pages belong to the fragment's layout, so here they are only reset and hidden,
			// not removed from the container; instantiateItem makes them visible again.
			view = (View) object;
			if (view != null) {
				view.setTranslationX(0f);
				view.setScaleX(1f);
				view.setScaleY(1f);
				view.setAlpha(1f);
				view.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public int getPageTitleColor(int position, boolean isSelected) {
			// Every tab title uses opaque white in ARGB, whether selected or not.
			return 0xFFFFFFFF;
		}
	}

	private static final String TAG = "SBConnect.LightingSettingsFragment";
	/**
	 * Shared static count of color dial segments; setupColorPage uses it both for the dial and for
	 * how many stored colors it reads.
	 */
	public static int segmentCount = 7;
	private Context context;

	private Spinner colorSpinner;
	private Spinner speedSpinner;

	private onSegmentClicked segmentListener;

	private RecyclerView.Adapter recyclerAdapter;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView motionRecycler;

	/**
	 * Flat array built from colorValueList and sent as the profile color customization.
	 */
	private int[] colorValues;
	private DialColorChooserView colorDial;
	private ArrayList<Integer> colorValueList;

	private ImageView tabStripBackground = null;
	private PagerSlidingTabStrip tabStrip = null;
	private ViewPagerChild viewPager = null;
	private int pageCount = 3;
	private FrameLayout motionPage = null;
	private FrameLayout colorPage = null;
	private FrameLayout speedPage = null;
	private DialSeekBarView speedDial;
	private TextView dialValueLabel = null;
	private TextView speedValueLabel = null;
	/**
	 * Layout flags set in onActivityCreated; of these, only the two tablet flags are read, to
	 * narrow tab width in setupViewPager.
	 */
	private boolean isLandscapeTablet = false;
	private boolean isPortraitTablet = false;
	private boolean isPhoneLayout = true;

	private ViewPagerAdapter pagerAdapter = null;

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.error(TAG, "[onActivityCreated]");
		// Below API 13 the flags keep their defaults, so the screen is treated as a phone.
		// Otherwise a smallest width of 600 dp or more counts as a tablet, split by the current
		// orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Android 3.2 (API level 13)
            isLandscapeTablet = false;
            isPortraitTablet = false;
            isPhoneLayout = false;
            Configuration configuration = getContext().getResources().getConfiguration();
            if (configuration.smallestScreenWidthDp >= 600) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isPortraitTablet = true;
                } else {
                    isLandscapeTablet = true;
                }
            } else {
                isPhoneLayout = true;
            }
		}
		// updateOrientation must run before setupViewPager, which reads screenWidth and
		// orientation. initViews must run before all the setup methods, which use its views,
		// deviceManager and colorValueList.
		updateOrientation();
		initViews();
		setupViewPager();
		setupDefaults();
		setupColorPage();
		setupSpeedPage();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement onSegmentClicked; otherwise a ClassCastException carrying
			// the context's string form is thrown and attaching fails.
			segmentListener = (onSegmentClicked) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.error(TAG, "[onCreateView]");
		View view = inflater.inflate(R.layout.fragment_settings_lighting, container, false);
		// The application context, not the activity, is kept for the motion grid's layout manager
		// and its item inflation.
		context = getActivity().getApplicationContext();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// colorDial is looked up in initViews, called from onActivityCreated, which runs before
		// onResume, so it is set by now.
		colorDial.refreshDialChooser();
	}

	private void initViews() {
		tabStripBackground = (ImageView) getView().findViewById(R.id.pager_tab_strip_bg);
		tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
		viewPager = (ViewPagerChild) getView().findViewById(R.id.pager);
		motionPage = (FrameLayout) getView().findViewById(R.id.lighting_settings_motion_tabpage);
		colorPage = (FrameLayout) getView().findViewById(R.id.lighting_settings_color_tabpage);
		speedPage = (FrameLayout) getView().findViewById(R.id.lighting_settings_speed_tabpage);

		motionRecycler = (RecyclerView) getView().findViewById(R.id.lighting_motion_recycler);
		// Motion modes are laid out three per row.
		layoutManager = new GridLayoutManager(context, 3);
		motionRecycler.setLayoutManager(layoutManager);
		recyclerAdapter = new RecyclerViewAdapter(context);
		motionRecycler.setAdapter(recyclerAdapter);

		colorDial = (DialColorChooserView) getView().findViewById(R.id.infographic_bass_dial);

		colorSpinner = (Spinner) getView().findViewById(R.id.lighting_color_customization_name);
		speedDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_dialogplus);
		dialValueLabel = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value);
		speedValueLabel = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value2);
		speedSpinner = (Spinner) getView().findViewById(R.id.lighting_speed_customization);

		// The current device is captured once here; later commands read its currentLedMode at the
		// time they run.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		colorValueList = new ArrayList<Integer> ();
	}

	private void setupViewPager() {
		if (viewPager != null) {
			viewPager.setChildMode(false);
			// A limit equal to the page count keeps all three pages instantiated while paging.
			viewPager.setOffscreenPageLimit(pageCount);
			pagerAdapter = new ViewPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			int segmentWidth;

			if (tabStrip != null) {
				int minTabWidth;

				viewPager.getWidth();
				// Tab width is derived from screen width: two thirds of it in landscape and all of
				// it in portrait, narrowed to three fifths on tablets, then split across the
				// pages. For example, a 1920 px landscape tablet gives 1280, then 768, so each tab
				// is at least 256 px wide.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					segmentWidth = screenWidth * 2 / 3;
				} else {
					segmentWidth = screenWidth;
				}

                // A zero width, as when the screen size was never measured, leaves the tab strip's
                // own minimum width in place.
                if (segmentWidth > 0) {

                    // Limit width.
                    if (isLandscapeTablet || isPortraitTablet) {
                        segmentWidth = segmentWidth * 3 / 5;
                    }

                    minTabWidth = segmentWidth * 1 / pageCount;
                    tabStrip.setTabMinWidth(minTabWidth);
                }

                tabStrip.setViewPager(viewPager);
			}

			if (tabStrip != null) {
				tabStrip.setVisibility(View.VISIBLE);
			}
			if (tabStripBackground != null) {
				tabStripBackground.setVisibility(View.VISIBLE);
			}

			FrameLayout.LayoutParams ruleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			if (ruleLayoutParams != null) {
				// Fills the shared Utils.displayMetrics from this fragment's resources when still
				// unset, before Utils.dip is called for the 48 dp top margin.
				if (Utils.displayMetrics == null) {
					Utils.displayMetrics = getResources().getDisplayMetrics();
				}
				ruleLayoutParams.topMargin = (int) Utils.dip(48f);
				viewPager.setLayoutParams(ruleLayoutParams);
			}
		}

        // Asks the device for its LED mode. It then requests the supported customizations and LED
        // grouping of whatever mode device.currentLedMode holds at this moment, and finally the
        // profile color customization.
        deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);

        deviceManager.getRemoteManager().requestSupportedCustomization(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION.getCode(), device.currentLedMode);
        deviceManager.getRemoteManager().requestLedGrouping(LEDControl.OPERATIONS.GET_LED_GROUPING.getCode(), 0, device.currentLedMode);

        deviceManager.getRemoteManager().requestLedCustomization(LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getCode(),
                LEDControl.TARGET_TYPE.PROFILE.getCode(),
                1,
                LEDControl.CUSTOMIZATION.COLOUR.getCode(),
                1, 7);

        colorDial.refreshDialChooser();
	}

	private void onMotionPageSelected(boolean isDelayed) {

	}

	private void onColorPageSelected(boolean isDelayed) {

	}

	private void onSpeedPageSelected(boolean isDelayed) {

	}

    /**
     * Screen size in pixels, updated by updateOrientation().
     */
    public int screenWidth;
    public int screenHeight;
    private int orientation = -1;

    /**
     * Records screen size in pixels and orientation; any orientation other than landscape is
     * stored as portrait.
     */
    private void updateOrientation() {
        Configuration configuration;

        configuration = getContext().getResources().getConfiguration();
        if (orientation == configuration.orientation) {
            Log.debug(TAG, "[updateOrientation] unchanged.");
        }

        DisplayMetrics displayMetrics;

        displayMetrics = getContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.error(TAG, "[updateOrientation] LANDSCAPE.");
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            Log.error(TAG, "[updateOrientation] PORTRAIT.");
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // On API 13 and later, the raw display size is replaced by the configuration's width and
        // height in dp, converted to pixels and rounded by adding 0.5 before truncating. For
        // example, 360 dp at density 3 gives 1080.5, stored as 1080. Both dp values must be
        // positive for the replacement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Android 3.2 (API level 13)
            if (configuration.screenWidthDp > 0 && configuration.screenHeightDp > 0) {
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, displayMetrics) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, displayMetrics) + 0.5f);
                Log.debug(TAG, "[updateOrientation] sw" + configuration.smallestScreenWidthDp + " " + configuration.screenWidthDp + "x"
                        + configuration.screenHeightDp);
            }
        }
    }

	/**
	 * Grid of motion modes, one cell per entry in SbxLEDManager.LEDModes.modeTitles, with a single
	 * selected cell tracked by selectedPosition.
	 */
	public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
		/**
		 * Starts at 0, so the first mode shows as selected until a tap; it is not read from the
		 * device.
		 */
		private int selectedPosition = 0;
		private Context context;

		public RecyclerViewAdapter(Context context) {
			this.context = context;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ImageView icon;
			public TextView label;

			public ViewHolder(View itemView) {
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.image_motion);
				label = (TextView) itemView.findViewById(R.id.text_motion);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.view_motion_lighting_icon, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			int[] modeTitles = SbxLEDManager.LEDModes.modeTitles;

			// The title array is indexed by adapter position, so getItemCount must stay equal to
			// its length.
			holder.label.setText(getString(modeTitles[position]));

            holder.icon.setSelected(selectedPosition == position);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebinding the old position and then the new one updates both icons' selected
					// state. getAdapterPosition is read at tap time because the position captured
					// at bind time can be stale.
					notifyItemChanged(selectedPosition);
					selectedPosition = holder.getAdapterPosition();
					notifyItemChanged(selectedPosition);
                    // The mode is sent and read back inside applyMotionMode; the click then adds
                    // one more read.
                    applyMotionMode(selectedPosition);

                    // Get the lighting mode after set!
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
				}
			});
		}

		/**
		 * Maps a grid position to an LED mode for target 1, sends it and requests the mode back.
		 * Positions 0 and 4 both send STATIC, and positions above 5 send nothing.
		 */
		private void applyMotionMode(int mode) {
		    switch (mode) {
                case 0:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.STATIC.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
                case 1:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.AURORA.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
                case 2:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.WAVE.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
                case 3:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.PULSATE.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
                case 4:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.STATIC.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
                case 5:
                    deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 1, LEDControl.MODES.COLOUR_CYCLE.getCode());
                    deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 1);
                    break;
            }
        }

		@Override
		public int getItemCount() {
			return SbxLEDManager.LEDModes.modeTitles.length;
		}
	}

	private void setupDefaults() {

	}

	/**
	 * Fills the color spinner with the same mode titles the motion grid shows, builds the color
	 * values and sends them to the device as profile 1's color customization.
	 */
	private void setupColorPage() {
		/* Setup Color Spinner */

		int[] modeIds = SbxLEDManager.LEDModes.modeTitles;
		List<String> colorList = new ArrayList<String>();

		for(int id : modeIds) {
			colorList.add(getString(id));
		}

		ArrayAdapter<String> colorAdapter = new ArrayAdapter<String> (getActivity(),
				android.R.layout.simple_spinner_dropdown_item, colorList);

		colorSpinner.setAdapter(colorAdapter);

		// Values are stored in segment order: the value 1 first, then for each segment its
		// preference at key 200 plus segment, then at key 100 plus segment. With 7 segments this
		// gives 1 + 2 × 7 = 15 entries.
		for(int segment = 0; segment < segmentCount; segment++) {
            if (segment == 0) {
                colorValueList.add(1);
            }
			colorValueList.add(PreferencesUtils.getSegmentColor(getActivity(), 200 + segment));
			colorValueList.add(PreferencesUtils.getSegmentColor(getActivity(), 100 + segment));
		}
		/* Initialize the color dials */

        colorValues = new int[colorValueList.size()];
        for (int i = 0; i < colorValues.length; i++) {
            colorValues[i] = colorValueList.get(i);
        }

		colorDial.setNumberOfSegments(segmentCount);

		colorDial.setOnClickListener(new DialColorChooserView.setOnClickListener() {
            @Override
            public void onClick(View view, int segment) {
                // Acts only while the static IS_PATH_FOUND flag is set; the color handed to the
                // host is re-read from the preference at 100 plus segment, not taken from
                // colorValues.
                if (DialColorChooserView.IS_PATH_FOUND) {
                    int color = PreferencesUtils.getSegmentColor(getActivity(), 100 + segment);
                    segmentListener.onSegmentChanged(segment, color);
                }
            }
        });
        deviceManager.getRemoteManager().setLedCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
                LEDControl.TARGET_TYPE.PROFILE.getCode(), 1,
                LEDControl.CUSTOMIZATION.COLOUR.getCode(), colorValues);
	}

	/**
	 * Fills the speed spinner with the mode titles and wires the speed dial so that user drags
	 * send a speed customization for the current mode.
	 */
	private void setupSpeedPage() {
		/* Setup Speed Spinner */
		int[] modeIds = SbxLEDManager.LEDModes.modeTitles;
		List<String> speedList = new ArrayList<String>();
		for (int id : modeIds) {
			speedList.add(getString(id));
		}
		ArrayAdapter<String> speedAdapter = new ArrayAdapter<String> (getActivity(),
				android.R.layout.simple_spinner_dropdown_item, speedList);
		speedSpinner.setAdapter(speedAdapter);
        speedDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
            @Override
            public void onTouchDown(View seekBar) {
            }

            @Override
            public void onTouchUp(View seekBar) {
            }

            @Override
            public void onStartTrackingTouch(View seekBar) {
            }

            @Override
            public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromTouch) {
                // Progress is clamped to 0..100, scaled by 655.25 and truncated to int; for
                // example, 50 gives 32762 and 100 gives 65525.
                int value = (progress > 100) ? 100 : progress;
                value = (value < 0) ? 0 : value;
                int[] speed = {(int) (value * 655.25)};
                // Only user-driven changes are sent, and only when the speed label exists; the
                // label shows the clamped 0..100 value, not the scaled one.
                if (fromUser) {
                    if (speedValueLabel != null) {
                        speedValueLabel.setText(String.valueOf(value));
                        deviceManager.getRemoteManager().setLedCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
                                LEDControl.TARGET_TYPE.MODE.getCode(), device.currentLedMode,
                                LEDControl.CUSTOMIZATION.SPEED.getCode(), speed);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(View seekBar) {
            }

        });

		// A maximum of 100 matches the clamp in onProgressChanged.
		speedDial.setMaxValue(100);
		speedDial.setColor(0xFF00B4FF);
		speedDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
		speedDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
	}
}
