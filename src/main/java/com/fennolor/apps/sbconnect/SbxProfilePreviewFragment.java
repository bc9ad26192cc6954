/*
 * Shows the current sound profile as a one-column list of cards in a TV-aware RecyclerView.
 * onActivityCreated finds the grid and installs a TvGridLayoutManager and a GridAdapter. The
 * adapter reads its count, view types and content on every call from the shared SbxCardsManager
 * lists and keeps no copy. While the fragment is resumed, a broadcast receiver turns refresh-view
 * and refresh-effect-data actions into refreshView, which recounts the cards and notifies the
 * adapter; onPause unregisters it. Tapping a card or one of its effect sections opens
 * ProStudioFragmentV2 on the tab for that effect.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxCardsManager.SbxProfileMainCards;
import com.fennolor.apps.sbconnect.SbxCardsManager.SbxProfilePreviewCards;
import com.fennolor.apps.sbconnect.SbxCardsManager.SpeakerSmartVolumeCards;
import com.fennolor.apps.sbconnect.widget.CardLayout;
import com.fennolor.apps.sbconnect.widget.DialIndicatorView;
import com.fennolor.apps.sbconnect.widget.EQView;
import com.fennolor.apps.sbconnect.widget.tvrecyclerview.TvGridLayoutManager;
import com.fennolor.apps.sbconnect.widget.tvrecyclerview.TvRecyclerView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

/**
 * Suppressing NewApi covers the whole class, but the API-dependent reads in updateOrientation and
 * onActivityCreated still check SDK_INT themselves.
 */
@SuppressLint("NewApi")
public class SbxProfilePreviewFragment extends Fragment {
	/**
	 * Screen size in pixels, set by updateOrientation. It comes from the configuration's dp size
	 * when that is defined, otherwise from the raw display metrics.
	 */
	public int screenWidth;
	public int screenHeight;

	private final String TAG = "SBConnect.SbxProfilePreviewFragment";
	/**
	 * Constant switch. While it is true, getItemCount reports the shared card count and
	 * refreshView refreshes on every call; when false, the adapter reports zero items.
	 */
	private final boolean ENABLE_CARDS = true;

	/**
	 * Column count of the grid. onActivityCreated sets it to 1 for every device class, so each row
	 * holds one card.
	 */
	private int spanCount = 1;
	private int itemWidth = 158;
	/**
	 * Adapter position that the span lookup gives the full row width. With spanCount 1, a full row
	 * and a single span are the same width, so this card lays out like the rest.
	 */
	private int fullSpanPosition = 4;

	/**
	 * Device-class flags set in onActivityCreated from smallestScreenWidthDp. Below HONEYCOMB_MR2
	 * they keep these defaults, so the device counts as a phone. The tablet flags select the
	 * larger EQ bitmap in onBindViewHolder.
	 */
	private boolean isTabletLandscape = false;
	private boolean isTabletPortrait = false;
	private boolean isPhone = true;

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;

	/**
	 * Lets onResume register refreshReceiver once and onPause unregister only what was registered.
	 * Unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	public Context context = null;
	private boolean activityReady = false;
	/**
	 * Last card count read from SbxProfilePreviewCards. refreshView, onActivityCreated and
	 * getItemCount all write it, and getItemCount returns it.
	 */
	private int cardCount = 0;
	/**
	 * Incremented on each refreshView pass that reaches the grid.
	 */
	private int refreshCount = 0;
	/**
	 * Adapter position to scroll back to. onActivityCreated sets it from saved state or from the
	 * current card index, onSaveInstanceState writes it out, and onResume's posted scroll uses it.
	 */
	private int savedPosition = 0;
	/**
	 * Starts at -1. A fresh load copies it through unchanged; only a restored bundle replaces it.
	 */
	private int savedSubPosition = -1;
	private int pendingPosition = -1;

	/**
	 * Starts true. While cards are enabled, refreshView recounts the cards on every call;
	 * otherwise it acts only when this flag changes value.
	 */
	private boolean needsRefresh = true;
	private boolean itemsClickable = true;
	private boolean firstLoad = true;
	private boolean restoringState = false;
	private boolean hasPendingRefresh = false;

	private int orientation = -1;

	private Menu optionsMenu = null;
    private TvRecyclerView cardGrid = null;
    private TvGridLayoutManager gridLayoutManager = null;
    private GridAdapter gridAdapter = null;
	private AnimatorSet animatorSet = null;
	private int selectedIndex = -1;

	/**
	 * Both actions lead to the same full refresh, and any other action is ignored. Registered
	 * without a handler, onReceive runs on the main thread, so refreshView may touch the adapter
	 * directly.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.info(TAG, "[mBroadcastListener] SbxProfilePreviewFragment recv ACTION_REFRESH_VIEW.");
				refreshView();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
				Log.info(TAG, "[mBroadcastListener] SbxProfilePreviewFragment recv ACTION_REFRESH_EFFECT_DATA.");
				refreshView();
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment. Message what 1 asks the adapter to rebind every card; other values
	 * fall through.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both checks are needed because onDestroy clears the adapter, and a message can
				// still arrive after that.
				if (cardGrid != null && gridAdapter != null)
					gridAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void updateOrientation() {
		Configuration c = this.getResources().getConfiguration();
		// An unchanged orientation is only logged. There is no early return, so the sizes below
		// are recomputed anyway.
		if (orientation == c.orientation) {
			Log.info(TAG, "[updateOrientation] unchanged.");
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;

		// Both branches store the same raw metrics and differ only in the recorded orientation.
		// Any value other than landscape, undefined included, is recorded as portrait.
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.debug(TAG, "[updateOrientation] LANDSCAPE.");
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			screenWidth = w;
			screenHeight = h;

		} else {
			Log.debug(TAG, "[updateOrientation] PORTRAIT.");
			orientation = Configuration.ORIENTATION_PORTRAIT;
			screenWidth = w;
			screenHeight = h;

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// A zero dp size means undefined, and then the raw metrics from above stand.
			if (c.screenWidthDp > 0 && c.screenHeightDp > 0) {
				screenWidth = (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								c.screenWidthDp, displayMetrics) + 0.5f);
				screenHeight = (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								c.screenHeightDp, displayMetrics) + 0.5f);
				Log.info(TAG, "[updateOrientation] sw" + c.smallestScreenWidthDp
						+ " " + c.screenWidthDp + "x" + c.screenHeightDp);
			}
		}
	}

	/**
	 * Synchronized because it is called from the broadcast receiver, onResume and
	 * onActivityCreated. It recounts the cards and redraws while cards are enabled, or when
	 * needsRefresh flips.
	 */
	private synchronized void refreshView() {
		// Flag value before this call, compared below to detect a flip.
		boolean lastState = needsRefresh;

		if (ENABLE_CARDS) {
			needsRefresh = true;
		} else {
			needsRefresh = false;
		}

		// With cards enabled, every call recounts and redraws. Otherwise nothing happens when the
		// flag keeps its old value.
		if (needsRefresh || needsRefresh != lastState) {
			if (needsRefresh) {
				// Until onActivityCreated finds the grid, or if the layout has no grid, the call
				// updates only the flag and recounts nothing.
				if (this.cardGrid != null) {
					cardCount = SbxCardsManager.SbxProfilePreviewCards
							.getCardCount();
					Log.info(TAG, "mCardCount : " + cardCount);
					refreshCount++;
					// notifyDataSetChanged makes the RecyclerView query getItemCount again and
					// rebind every visible card, so new effect data shows up.
					if (gridAdapter != null)
						gridAdapter.notifyDataSetChanged();
				}
			} else {
				if (this.cardGrid != null) {
					cardCount = 1;
					refreshCount++;
					if (gridAdapter != null)
						gridAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Holder for view type 0, the header card. onBindViewHolder fills its three text views with
	 * the quote, author and author title of the current sonic-bass profile.
	 */
	public class ProfileHeaderHolderItem extends RecyclerView.ViewHolder {
		TextView quoteView, authorView, authorTitleView;

		public ProfileHeaderHolderItem(View itemView) {
			super(itemView);
			quoteView = (TextView) itemView.findViewById(R.id.item_quote);
			authorView = (TextView) itemView.findViewById(R.id.item_author);
			authorTitleView = (TextView) itemView.findViewById(R.id.item_author_title);
		}
	}

	/**
	 * Holder for view type 2. onBindViewHolder leaves it unbound, so it shows the inflated layout
	 * as it is.
	 */
	public class ProfileSmartVolumeHolderItem extends RecyclerView.ViewHolder {
		public ProfileSmartVolumeHolderItem(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Holder for view type 1, the sound-experience card. Every infographic view is looked up by id
	 * once, in the constructor. findViewById returns null for ids the inflated layout lacks, which
	 * is why each bind step checks its view for null.
	 */
	public class ProfileViewHolderItem extends RecyclerView.ViewHolder
			implements OnClickListener {

		CardLayout cardLayout = null;
		TextView titleView = null;
		ImageView iconView = null;
		TextView textView = null;
		TextView descriptionView = null;
		ImageView eqDial = null;
		DialIndicatorView bassDial = null;
		DialIndicatorView trebleDial = null;
		DialIndicatorView crystalizerDial = null;
		DialIndicatorView surroundDial = null;
		DialIndicatorView dialogPlusDial = null;
		TextView eqValue = null;
		TextView bassValue = null;
		TextView trebleValue = null;
		TextView crystalizerValue = null;
		TextView surroundValue = null;
		TextView dialogPlusValue = null;
		LinearLayout cardMid = null;
		LinearLayout cardExpandable = null;
		ImageButton expandButton = null;
		View horizontalScroll = null;
		View eqLayout = null;
		View bassLayout = null;
		View trebleLayout = null;
		View crystalizerLayout = null;
		View surroundLayout = null;
		View dialogPlusLayout = null;

		TextView title;
		TextView subtitleView = null;
		TextView valueView = null;
		ImageView arrowView = null;
		ImageView badgeView = null;

		DialIndicatorView dolbyDial = null;
		DialIndicatorView svmDial = null;
		TextView surroundDesc = null;
		TextView dialogPlusDesc = null;
		TextView crystalizerDesc = null;
		TextView dolbyDesc = null;
		TextView svmDesc = null;
		TextView dolbyValue = null;
		TextView svmValue = null;
		View dolbyLayout = null;
		View svmLayout = null;
		private AnimatorSet expandAnimator = null;
		private View expandTarget = null;
		private View collapseTarget = null;
		private View innerView = null;
		private ImageButton collapseButton = null;

		@Override
		public void onClick(View v) {
			synchronized (SbxCardsManager.Recent.items) {
			}
		}

		public ProfileViewHolderItem(View itemView) {
			super(itemView);
			// A tap that lands on cardLayout goes to cardLayout's own listener, set below, because
			// a clickable child consumes the touch before its parent sees it.
			itemView.setOnClickListener(this);

			this.cardLayout = (CardLayout) itemView.findViewById(R.id.card_layout);
			this.titleView = (TextView) itemView.findViewById(R.id.item_title);
			this.iconView = (ImageView) itemView.findViewById(R.id.item_icon);
			this.textView = (TextView) itemView.findViewById(R.id.item_text);
			this.descriptionView = (TextView) itemView.findViewById(R.id.item_description);
			this.eqDial = (ImageView) itemView.findViewById(R.id.infographic_eq_dial);
			this.bassDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_bass_dial);
			this.trebleDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_treble_dial);
			this.crystalizerDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_crystalizer_dial);
			this.surroundDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_surround_dial);
			this.dialogPlusDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_dialogplus_dial);
			this.dolbyDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_dolby_dial);
			this.svmDial = (DialIndicatorView) itemView.findViewById(R.id.infographic_svm_dial);
			this.eqValue = (TextView) itemView.findViewById(R.id.infographic_eq_value);
			this.bassValue = (TextView) itemView.findViewById(R.id.infographic_bass_value);
			this.trebleValue = (TextView) itemView.findViewById(R.id.infographic_treble_value);
			this.crystalizerValue = (TextView) itemView.findViewById(R.id.infographic_crystalizer_value);
			this.surroundValue = (TextView) itemView.findViewById(R.id.infographic_surround_value);
			this.dialogPlusValue = (TextView) itemView.findViewById(R.id.infographic_dialogplus_value);
			this.cardMid = (LinearLayout) itemView.findViewById(R.id.item_card_mid);
			this.cardExpandable = (LinearLayout) itemView.findViewById(R.id.item_card_expandable);
			this.expandButton = (ImageButton) itemView.findViewById(R.id.item_expand);
			this.horizontalScroll = itemView.findViewById(R.id.hscrollview);
			this.eqLayout = itemView.findViewById(R.id.infographic_eq_layout);
			this.bassLayout = itemView.findViewById(R.id.infographic_bass_layout);
			this.trebleLayout = itemView.findViewById(R.id.infographic_treble_layout);
			this.crystalizerLayout = itemView.findViewById(R.id.infographic_crystalizer_layout);
			this.surroundLayout = itemView.findViewById(R.id.infographic_surround_layout);
			this.dialogPlusLayout = itemView.findViewById(R.id.infographic_dialogplus_layout);

			this.title = (TextView) itemView.findViewById(R.id.sbxProfile_title);
			this.surroundDesc = (TextView) itemView.findViewById(R.id.infographic_surround_desc);
			this.dialogPlusDesc = (TextView) itemView.findViewById(R.id.infographic_dialogplus_desc);
			this.crystalizerDesc = (TextView) itemView.findViewById(R.id.infographic_crystalizer_desc);
			this.dolbyDesc = (TextView) itemView.findViewById(R.id.infographic_dolby_desc);
			this.svmDesc = (TextView) itemView.findViewById(R.id.infographic_svm_desc);
			this.dolbyValue = (TextView) itemView.findViewById(R.id.infographic_dolby_value);
			this.svmValue = (TextView) itemView.findViewById(R.id.infographic_svm_value);
			this.dolbyLayout = itemView.findViewById(R.id.infographic_dolby_layout);
			this.svmLayout = itemView.findViewById(R.id.infographic_svm_layout);

			// When the layout has a card_layout, tapping it opens ProStudioFragmentV2 on tab 0. An
			// exception from showing the fragment is printed and swallowed instead of crashing the
			// list.
			if (this.cardLayout != null) {
				this.cardLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.info(TAG, "cardView Onclicked");
						try {
							MainActivity.showFragment(getActivity(), -1,
									new ProStudioFragmentV2().setTabIndex(0),
									ProStudioFragmentV2.class
											.getName(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * All data comes from SbxCardsManager's static lists, and the adapter keeps no copy. Each call
	 * reads the current lists, so a change there shows only after notifyDataSetChanged.
	 */
	public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
		public GridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemCount() {
			// Locking cardKeyList keeps the count in step with other code that synchronizes on the
			// same list. If getCardCount throws, the previous cardCount is returned.
			if (SbxProfilePreviewFragment.this.ENABLE_CARDS) {
				synchronized (SbxCardsManager.SbxProfilePreviewCards.cardKeyList) {
					try {
						cardCount = SbxCardsManager.SbxProfilePreviewCards.getCardCount();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return cardCount;
				}
			}

			// Reached only when cards are disabled, which leaves the list empty.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			synchronized (SbxCardsManager.SbxProfilePreviewCards.cardTypeList) {
				try {
					String cardType = SbxCardsManager.SbxProfilePreviewCards.cardTypeList.get(position);
					if (cardType.equalsIgnoreCase("HEADER")) {
						return 0;
					} else if (cardType.equalsIgnoreCase("Sound Experience")) {
						return 1;
					} else if (cardType.equalsIgnoreCase("Smart Volume")) {
						return 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			try {
				if (holder instanceof ProfileHeaderHolderItem) {
					// One index serves three parallel lists, so those lists must have the same
					// length and order.
					int selectedIndex = SbxProfileMainCards.findCurrentIndex(getContext(), 0);
					((ProfileHeaderHolderItem)holder).quoteView.setText(SbxProfileMainCards.sonicBassDescList.get(selectedIndex));
					((ProfileHeaderHolderItem)holder).authorView.setText(SbxProfileMainCards.sonicBassAuthorList.get(selectedIndex));
					((ProfileHeaderHolderItem)holder).authorTitleView.setText(SbxProfileMainCards.sonicBassTitleList.get(selectedIndex));
				} else if (holder instanceof ProfileSmartVolumeHolderItem) {
				} else if (holder instanceof ProfileViewHolderItem) {
					View itemView = holder.itemView;
					// Defaults used when the card key matches neither branch below: zero effect
					// values, a flat EQ, and the literal CustomEQ label.
					int id = 0;
					float bass = 0;
					float treble = 0;
					float surround = 0;
					float crystalizer = 0;
					float dialogPlus = 0;
					float dolby = 0;
					float smartVolume = 0;
					boolean dolbyOn = false;
					int eqIconId = 0;
					float[] eqDb = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					String eqTitle = "CustomEQ";

					String title = "";
					String description = "";
					String tag = "";
					int accentColor = 0;
					int selectedIndex = 0;

					// The card key, not the view type, picks the data source. The sound-profile
					// branch reads the list entries at selectedIndex for its labels and icon.
					if ( SbxCardsManager.SbxProfilePreviewCards.cardKeyList.get(position).equalsIgnoreCase("card_SpeakerSoundProfileCards") ) {
						selectedIndex = SbxProfileMainCards.findCurrentIndex(getContext(), 0);
						id = SbxProfileMainCards.smallThumbResList.get(selectedIndex);
						title = SbxProfileMainCards.titleList.get(selectedIndex);
						tag = SbxProfileMainCards.profileKeyList.get(selectedIndex);
						accentColor = SbxProfileMainCards.accentColorList.get(selectedIndex);
						description = SbxProfileMainCards.descriptionList.get(selectedIndex);

						// The effect values come from the saved profile key, which is looked up
						// apart from selectedIndex.
						String key = SbxProfileMainCards.getSavedProfileKey(getContext());
						SoundProfileEffectData effectCard = SbxProfileMainCards.getEffectDataByTag(key);
						bass = effectCard.bassGain;
						treble = effectCard.trebleGain;
						// Fractional parameters are scaled by 100 so the thresholds below work in
						// percent. For example, a reverbMix of 0.7 gives 70, which falls in the
						// middle crystalizer band.
						crystalizer = effectCard.reverbMix * 100;
						dialogPlus = effectCard.chorusDepth * 100;
						dolby = effectCard.compThreshold * 100;
						surround = effectCard.bassGain * 100;
						smartVolume = effectCard.echoDelay * 100;
						eqTitle = SbxEffectsManager.SbxEqualizer.getPresetLabel(getContext(), effectCard.presetName);
						eqIconId = SbxEffectsManager.SbxEqualizer.getPresetIconId(getContext(), effectCard.presetName);
						eqDb = effectCard.bandGains;
						dolbyOn = effectCard.dynamicsEnabled;
					} else if ( SbxCardsManager.SbxProfilePreviewCards.cardKeyList.get(position).equalsIgnoreCase("card_SpeakerSmartVolumeCards") ) {
						selectedIndex = SpeakerSmartVolumeCards.findIndex(getContext(), 0);
						id = SpeakerSmartVolumeCards.smallIconIds.get(selectedIndex);
						title = SpeakerSmartVolumeCards.titles.get(selectedIndex);
						tag = SpeakerSmartVolumeCards.keyList.get(selectedIndex);
						accentColor = SpeakerSmartVolumeCards.colorList.get(selectedIndex);
						description = SpeakerSmartVolumeCards.descriptions.get(selectedIndex);
					}

					if (holder != null) {
						if ( SbxCardsManager.SbxProfilePreviewCards.cardKeyList.get(position).equalsIgnoreCase("card_SpeakerSoundProfileCards") ) {
							if ( ((ProfileViewHolderItem)holder).iconView != null )
								((ProfileViewHolderItem)holder).iconView.setImageResource(id);
						} else {
							if ( ((ProfileViewHolderItem)holder).iconView != null )
								((ProfileViewHolderItem)holder).iconView.setImageResource(id);
						}
						// The shared title view always shows the fixed sound string. titleView
						// shows the caption for this position, and textView shows the profile
						// title.
						if ( ((ProfileViewHolderItem)holder).title != null ) {
							((ProfileViewHolderItem)holder).title.setText(getString(R.string.sound));
						}
						if ( ((ProfileViewHolderItem)holder).titleView != null ) {
							((ProfileViewHolderItem)holder).titleView.setText(SbxProfilePreviewCards.titleTexts.get(position));
						}
						if ( ((ProfileViewHolderItem)holder).textView != null ) {
							((ProfileViewHolderItem)holder).textView.setText(title);
						}

						if (((ProfileViewHolderItem) holder).descriptionView != null) {
							((ProfileViewHolderItem) holder).descriptionView.setText(description);
							// A null or empty description hides the view with GONE, so it takes no
							// space.
							if (description != null && !description.isEmpty()) {
								((ProfileViewHolderItem) holder).descriptionView.setVisibility(View.VISIBLE);
							} else {
								((ProfileViewHolderItem) holder).descriptionView.setVisibility(View.GONE);
							}
						}

						// Sets the size of the EQ curve bitmap. Once the view is laid out, its
						// measured size is used; before that, the size is 56dp on tablets and 48dp
						// on phones. At density 2.0, 48dp is 96 pixels.
						if ( ((ProfileViewHolderItem)holder).eqDial != null ) {
							int width = (int) Utils.dpToPx(48);
							int height = (int) Utils.dpToPx(48);
							// If either dimension is positive, the measured pair is used as it is,
							// even when the other dimension is zero.
							if (((ProfileViewHolderItem) holder).eqDial.getWidth() > 0 || ((ProfileViewHolderItem) holder).eqDial.getHeight() > 0) {
								width = ((ProfileViewHolderItem) holder).eqDial.getWidth();
								height = ((ProfileViewHolderItem) holder).eqDial.getHeight();
							} else if (isTabletLandscape || isTabletPortrait) {
								width = (int) Utils.dpToPx(56);
								height = (int) Utils.dpToPx(56);
							}
							// The bitmap plots the band gains against EQView's default x steps.
							float[] defaultStepX = EQView.STEP_X;
							((ProfileViewHolderItem) holder).eqDial.setImageBitmap(EQView.EQImage.getBitmap(width, height, defaultStepX, eqDb));
						}

					/* trigger dial spin */
						if ( ((ProfileViewHolderItem)holder).bassDial != null )
							((ProfileViewHolderItem)holder).bassDial.setDialValue(Utils.roundToIntFine(150 * bass/BassTreble.gainLimit), -1,  true);
						// Bass and treble dials turn to 150 times the gain divided by
						// BassTreble.gainLimit, rounded. A gain at half the limit gives 75, and a
						// negative gain gives a negative value. These two pass true as the last
						// argument, where the stepped dials below pass false.
						if ( ((ProfileViewHolderItem)holder).trebleDial != null )
							((ProfileViewHolderItem)holder).trebleDial.setDialValue(Utils.roundToIntFine(150 * treble/BassTreble.gainLimit), -1, true);
						// Crystalizer snaps to three positions: below 65 gives 0, 65 up to 80
						// gives 180, and 80 or more gives 360. The angle also becomes the
						// description text, so 72 shows "180.0".
						if ( ((ProfileViewHolderItem)holder).crystalizerDial != null && ((ProfileViewHolderItem)holder).crystalizerDesc != null ) {
							float dialAngle = 0;
							float mCrystalizer = (360 * crystalizer) / 100.0f;
							if ( crystalizer < 65 ) {
								dialAngle = 0;
							} else if ( crystalizer < 80 ) {
								dialAngle = 180;
							} else {
								dialAngle = 360;
							}
							((ProfileViewHolderItem)holder).crystalizerDial.setDialValue(Utils.roundToIntFine(dialAngle), -1, false);
							((ProfileViewHolderItem)holder).crystalizerDesc.setText(String.valueOf(dialAngle));
						}
						// Surround splits into thirds: under 33 gives 0, under 66 gives 180,
						// otherwise 360. Its value label below adds a fourth band from 120.
						if ( ((ProfileViewHolderItem)holder).surroundDial != null && ((ProfileViewHolderItem)holder).surroundDesc != null ) {
							float dialAngle = 0;
							float mSurround = (360 * surround) / 166.0f;
							if ( surround < 33 ) {
								dialAngle = 0;
							} else if ( surround < 66 ) {
								dialAngle = 180;
							} else {
								dialAngle = 360;
							}
							((ProfileViewHolderItem)holder).surroundDial.setDialValue(Utils.roundToIntFine(dialAngle), -1, false);
							((ProfileViewHolderItem)holder).surroundDesc.setText(String.valueOf(dialAngle));
						}
						// Four steps, at 25, 50 and 75, map to 0, 120, 240 and 360 degrees. For
						// example, 60 lands on 240.
						if ( ((ProfileViewHolderItem)holder).dialogPlusDial != null && ((ProfileViewHolderItem)holder).dialogPlusDesc != null ) {
							float dialAngle = 0;
							float mDialog = (360 * dialogPlus) / 100.0f;
							if ( dialogPlus < 25 ) {
								dialAngle = 0;
							} else if ( dialogPlus < 50 ) {
								dialAngle = 120;
							} else if ( dialogPlus < 75 ) {
								dialAngle = 240;
							} else {
								dialAngle = 360;
							}
							((ProfileViewHolderItem)holder).dialogPlusDial.setDialValue(Utils.roundToIntFine(dialAngle), -1, false);
							((ProfileViewHolderItem)holder).dialogPlusDesc.setText(String.valueOf(dialAngle));
						}
						// Below 50 the dial rests at 0, and every other path sets 360. Unlike the
						// dials above, this one sets no description text.
						if ( ((ProfileViewHolderItem)holder).dolbyDial != null && ((ProfileViewHolderItem)holder).dolbyDesc != null ) {
							float dialAngle = 0;
							float mDolby = (360 * dolby) / 100.0f;
							if ( dolby < 50 ) {
								dialAngle = 0;
							} else if ( dialogPlus < 100 ) {
								dialAngle = 360;
							} else {
								dialAngle = 360;
							}
							((ProfileViewHolderItem)holder).dolbyDial.setDialValue(Utils.roundToIntFine(dialAngle), -1, false);
						}
						// Smart volume uses the same thirds as surround for its dial, but its
						// label below splits at 50 and 100. A value of 40 therefore shows the 180
						// dial with the first label.
						if ( ((ProfileViewHolderItem)holder).svmDial != null && ((ProfileViewHolderItem)holder).svmDesc != null ) {
							float dialAngle = 0;
							float mSvm = (360 * smartVolume) / 100.0f;
							if ( smartVolume < 33 ) {
								dialAngle = 0;
							} else if ( smartVolume < 66 ) {
								dialAngle = 180;
							} else {
								dialAngle = 360;
							}
							((ProfileViewHolderItem)holder).svmDial.setDialValue(Utils.roundToIntFine(dialAngle), -1, false);
						}
						// Bass and treble labels show the gains rounded by Utils.roundToString,
						// not the dial angle.
						if ( ((ProfileViewHolderItem)holder).eqValue != null )
							((ProfileViewHolderItem)holder).eqValue.setText(eqTitle);
						if ( ((ProfileViewHolderItem)holder).bassValue != null )
							((ProfileViewHolderItem)holder).bassValue.setText(Utils.roundToString(bass));
						if ( ((ProfileViewHolderItem)holder).trebleValue != null )
							((ProfileViewHolderItem)holder).trebleValue.setText(Utils.roundToString(treble));


						// The on/off label follows the dynamics flag, whatever the dolby percent
						// value is.
						if ( ((ProfileViewHolderItem)holder).dolbyValue != null ){
							if (dolbyOn)
								((ProfileViewHolderItem)holder).dolbyValue.setText(SbxProfilePreviewFragment.this.getString(R.string.on));
							else
								((ProfileViewHolderItem)holder).dolbyValue.setText(SbxProfilePreviewFragment.this.getString(R.string.off));
						}
						// These thresholds match the crystalizer dial, so label and dial always
						// agree.
						if ( ((ProfileViewHolderItem)holder).crystalizerValue != null ) {
							if ( crystalizer < 65 ) {
								((ProfileViewHolderItem)holder).crystalizerValue.setText(R.string.crystalizer_0);
							} else if ( crystalizer < 80 ) {
								((ProfileViewHolderItem)holder).crystalizerValue.setText(R.string.crystalizer_1);
							} else {
								((ProfileViewHolderItem)holder).crystalizerValue.setText(R.string.crystalizer_2);
							}
						}
						// Four labels: below 33, 33 to under 66, 66 to under 120, and 120 or more.
						if ( ((ProfileViewHolderItem)holder).surroundValue != null ) {
							if ( surround < 33 ) {
								((ProfileViewHolderItem)holder).surroundValue.setText(R.string.surround_0);
							} else if ( surround < 66 ) {
								((ProfileViewHolderItem)holder).surroundValue.setText(R.string.surround_1);
							} else if ( surround < 120 ) {
								((ProfileViewHolderItem)holder).surroundValue.setText(R.string.surround_2);
							} else {
								((ProfileViewHolderItem)holder).surroundValue.setText(R.string.surround_3);
							}
						}
						// The bands match the dial, but the lowest band shows dialogplus_3 and the
						// others shift down by one. A value of 30 shows dialogplus_0.
						if ( ((ProfileViewHolderItem)holder).dialogPlusValue != null ) {
							if ( dialogPlus < 25 ) {
								((ProfileViewHolderItem)holder).dialogPlusValue.setText(R.string.dialogplus_3);
							} else if ( dialogPlus < 50 ) {
								((ProfileViewHolderItem)holder).dialogPlusValue.setText(R.string.dialogplus_0);
							} else if ( dialogPlus < 75 ) {
								((ProfileViewHolderItem)holder).dialogPlusValue.setText(R.string.dialogplus_1);
							} else {
								((ProfileViewHolderItem)holder).dialogPlusValue.setText(R.string.dialogplus_2);
							}
						}
						if ( ((ProfileViewHolderItem)holder).svmValue != null ) {
							if ( smartVolume < 50 ) {
								((ProfileViewHolderItem)holder).svmValue.setText(R.string.smart_vol_0);
							} else if ( smartVolume < 100 ) {
								((ProfileViewHolderItem)holder).svmValue.setText(R.string.smart_vol_1);
							} else {
								((ProfileViewHolderItem)holder).svmValue.setText(R.string.smart_vol_2);
							}
						}
						// A TextView runs a marquee ellipsize only while it is selected, so
						// selecting it lets a long title scroll.
						if ( ((ProfileViewHolderItem)holder).textView != null )
							((ProfileViewHolderItem)holder).textView.setSelected(true);

						// Each infographic section opens ProStudioFragmentV2 on its own tab: EQ,
						// bass and treble open tab 0, crystalizer 1, surround 2, dialog plus 3,
						// dolby 4 and smart volume 5. The captured position picks the caption from
						// titleResList at click time, using the position from bind time.
						if ( ((ProfileViewHolderItem)holder).eqLayout != null ) {
							((ProfileViewHolderItem)holder).eqLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(0)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							// The listener stays attached, but the section ignores taps.
							// setOnClickListener makes a view clickable again, so this call has to
							// come after it.
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).eqLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).bassLayout != null ) {
							((ProfileViewHolderItem)holder).bassLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(0)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).bassLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).trebleLayout != null ) {
							((ProfileViewHolderItem)holder).trebleLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(0)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).trebleLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).crystalizerLayout != null ) {
							((ProfileViewHolderItem)holder).crystalizerLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(1)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).crystalizerLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).surroundLayout != null ) {
							((ProfileViewHolderItem)holder).surroundLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.info(TAG, "surround_button onclicked : ");
									MainActivity.showFragment(getActivity(), -1
										, new ProStudioFragmentV2().setTabIndex(2)
										, ProStudioFragmentV2.class.getName()
										, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).surroundLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).dialogPlusLayout != null ) {
							((ProfileViewHolderItem)holder).dialogPlusLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(3)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).dialogPlusLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).dolbyLayout != null ) {
							((ProfileViewHolderItem)holder).dolbyLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(4)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).dolbyLayout.setClickable(false);
						}
						if ( ((ProfileViewHolderItem)holder).svmLayout != null ) {
							((ProfileViewHolderItem)holder).svmLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.showFragment(getActivity(), -1
											, new ProStudioFragmentV2().setTabIndex(5)
											, ProStudioFragmentV2.class.getName()
											, SbxProfilePreviewCards.titleResList.get(position));
								}
							});
							if (itemsClickable == false)
								((ProfileViewHolderItem) holder).svmLayout.setClickable(false);
						}
					}

					((CardLayout)itemView).startAutoRefresh(SbxProfilePreviewCards.cardKeyList.get(position), tag, selectedIndex, false);
				}
			} catch (Exception e) {
				// Catching here keeps one bad entry from breaking the whole list. The card keeps
				// whatever views were set before the failure.
				e.printStackTrace();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
			RecyclerView.ViewHolder holder = null;

			if (viewType == 0) { // Header
				// create a new view
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal_header, parent, false);
                holder = new ProfileHeaderHolderItem(v);
            } else if (viewType == 1) {
                // create a new view
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal_body, parent, false);
                holder = new ProfileViewHolderItem(v);
            } else if (viewType == 2) {
                // create a new view
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbx_card_horizontal, parent, false);
                holder = new ProfileSmartVolumeHolderItem(v);
			}
			return holder;
		}

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			super.onViewAttachedToWindow(holder);
		}

	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.debug(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);

		// onResume fetches the device manager and current device again, so a device switch made
		// while paused is picked up there.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// Filled only if no earlier code set it, so the first caller's metrics stay.
		if (Utils.displayMetrics == null) {
			Utils.displayMetrics = getResources().getDisplayMetrics();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			isTabletLandscape = false;
			isTabletPortrait = false;
			isPhone = false;
			Configuration c = getResources().getConfiguration();
			// A smallest width of 600dp is the common tablet threshold. The current orientation
			// then decides between portrait and landscape tablet.
			if (c.smallestScreenWidthDp >= 600) {
				if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
					this.isTabletPortrait = true;
				} else {
					this.isTabletLandscape = true;
				}
			} else {
				this.isPhone = true;
			}
		}

		// Every device class gets one column, so these branches differ only in which flag chose
		// them.
		if (isTabletLandscape) {
			this.spanCount = 1;
		} else if (isTabletPortrait) {
			this.spanCount = 1;
		} else {
			this.spanCount = 1;
		}

		int position;
		int subPosition;
		// A saved bundle means the fragment is being recreated, and the position comes from the
		// bundle with 0 as the default. Here subposition defaults to 0, unlike the -1 used on a
		// fresh load.
		if (savedInstanceState != null) {
			firstLoad = false;
			restoringState = true;
			position = savedInstanceState.getInt("position", 0);
			subPosition = savedInstanceState.getInt("subposition", 0);
			savedInstanceState.getInt("top", 0);
			savedInstanceState.getInt("itemtop", 0);
		} else {
			firstLoad = true;
			restoringState = false;
			// On a fresh load, start at the index of the current card.
			position = SbxProfilePreviewCards.findCardIndex(getContext(), 0);
			subPosition = savedSubPosition;
		}

        cardGrid = (TvRecyclerView)getView().findViewById(R.id.selectiongrid);
		if (this.cardGrid != null) {
			// A fixed size lets RecyclerView skip re-measuring itself when the adapter content
			// changes.
			cardGrid.setHasFixedSize(true);
            cardGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = 0;
                    outRect.right = 0;
					outRect.bottom = 0;
                    // Only the first row, positions below spanCount, gets an 8dp top gap. With one
                    // column that is just position 0.
                    if (parent.getChildLayoutPosition(view) < spanCount)
                        outRect.top = (int)Utils.dpToPx(8);
					else
						outRect.top = 0;
                }
            });
            gridLayoutManager = new TvGridLayoutManager(getContext(), this.spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
					// A span size must not exceed spanCount; at fullSpanPosition it is exactly
					// spanCount.
					return (position == fullSpanPosition ? spanCount : 1);
                }
            });
            cardGrid.setLayoutManager(gridLayoutManager);
			// Logged for diagnostics only, because getItemCount rereads the count on every layout
			// pass.
			cardCount = SbxProfilePreviewCards.getCardCount();
			Log.info(TAG, "mCardCount : " + cardCount);
			this.savedPosition = position;
			this.savedSubPosition = subPosition;
			// The activity is the adapter's context. The grid holds the adapter until onDestroy
			// sets it to null.
			gridAdapter = new GridAdapter(getActivity());
            cardGrid.setAdapter(gridAdapter);
		}

		// First refresh after the adapter is attached. With cards enabled, it recounts and
		// notifies.
		refreshView();

        activityReady = true;

		// Loading ends once the adapter is set, so these flags read true only during this method.
		this.firstLoad = false;
		this.restoringState = false;
		this.pendingPosition = -1;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.debug(TAG, "[onAttach]");
		super.onAttach(activity);
	}

	/**
	 * Called only when the activity handles configuration changes itself. Only the screen size is
	 * recomputed; the device-class flags and span count are left as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.debug(TAG, "[onConfigurationChanged]");

		super.onConfigurationChanged(newConfig);

		this.updateOrientation();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.debug(TAG, "[onContextItemSelected]");
		if (item != null) {
			int viewId = item.getItemId();
			switch (viewId) {
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * The screen size is computed here, before the view exists, so it is ready for
	 * onActivityCreated and for binding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.debug(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);

		this.activityReady = false;

		this.updateOrientation();

		Log.info(TAG, "[onCreate] Window screensize " + screenWidth + "x" + screenHeight);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Log.debug(TAG, "[onCreateContextMenu]");

		// Only checks the menu info type and the view; no menu items are added. A
		// ClassCastException from another menuInfo type is logged and ends the call.
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (v == null) {
				Log.e(TAG, "[onCreateContextMenu] invalid item.");
				return;
			}
		} catch (ClassCastException e) {
			Log.debug(TAG, "bad menuInfo", e);
			return;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// super gets a null inflater, so no menu resource is inflated. The menu is passed straight
		// on to onPrepareOptionsMenu.
		super.onCreateOptionsMenu(menu, null);
		this.optionsMenu = menu;
		if (this.optionsMenu != null) {
			this.onPrepareOptionsMenu(this.optionsMenu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.debug(TAG, "[onCreateView]");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_sbxprofile_preview,
				container, false);

		return view;
	}

	@Override
	public void onDestroy() {
		// Removes pending messages with what values 0 to 3, which includes value 1, the only one
		// handled.
		if (handler != null) {
			for (int i = 0; i < 4; ++i) {
				handler.removeMessages(i);
			}
		}

		// Detaching the adapter lets the grid drop its holders. With gridAdapter null, later
		// handler messages and refreshView skip their notify step.
		if (this.cardGrid != null) {
			this.cardGrid.setAdapter(null);
		}
		gridAdapter = null;
		gridLayoutManager = null;
		context = null;

		Log.debug(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.debug(TAG, "[onDestroyView]");

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.debug(TAG, "[onDetach]");
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Log.debug(TAG, "[onPause]");

		super.onPause();

		// Unregistered on pause so no broadcast reaches the fragment while it is in the
		// background. onResume registers it again.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(refreshReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		Log.debug(TAG, "[onResume]");

		super.onResume();

		// Fetched again here because the current device can change while the fragment is paused.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// The guard stops the receiver from being registered twice if onResume runs without a
		// matching onPause.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
			this.getActivity().registerReceiver(refreshReceiver, filter);
			receiverRegistered = true;
		}

		// Refreshes once on resume to catch any change whose broadcast arrived while paused.
		refreshView();

		// Posted so the scroll runs after the refresh has been queued. The 30dp offset leaves a
		// gap between the top of the list and the saved card.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (gridLayoutManager != null)
					gridLayoutManager.scrollToPositionWithOffset(savedPosition, (int) Utils.dpToPx(30));
			}
		});
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// savedPosition is written only in onActivityCreated, never by scrolling, so a recreated
		// fragment returns to the card it started on.
		outState.putInt("position", this.savedPosition);
		outState.putInt("subposition", this.savedSubPosition);

		if (this.cardGrid != null && this.gridLayoutManager != null) {
			// The first visible position and the pixel top of the first child record the current
			// scroll.
			outState.putInt("top", this.gridLayoutManager.findFirstVisibleItemPosition());
			View v = this.gridLayoutManager.getChildAt(0);
			if (v != null)
				outState.putInt("itemtop", v.getTop());
		}

		Log.debug(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.debug(TAG, "[onStart]");

		super.onStart();
	}

	@Override
	public void onStop() {
		Log.debug(TAG, "[onStop]");

		// Pending redraw messages are dropped on stop so none run while the fragment is hidden.
		// The refresh in onResume redraws instead.
		super.onStop();

		if (handler != null) {
			for (int i = 0; i < 4; ++i) {
				handler.removeMessages(i);
			}
		}

	}
}
