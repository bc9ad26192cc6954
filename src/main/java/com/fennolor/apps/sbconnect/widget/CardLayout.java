/*
 * Hosts one settings card whose child views show a sound profile or smart volume selection, and
 * keeps those views current by polling stored app state through a Handler owned by the view.
 * startAutoRefresh caches the child views in a ViewHolder and arms a delayed MSG_REFRESH. Each
 * refresh message reads the saved selection from SbxCardsManager. When the selection changed or a
 * redraw was requested, it pushes icon, texts, EQ image and dial angles through refresh or
 * refreshAnimate. Polling continues only while five conditions hold together: started, attached,
 * window visible, all ancestors visible, and the view itself VISIBLE; every lifecycle callback
 * clears the pending message and re-arms it under that same test. A separate group of methods
 * converts the view's translation to and from percentages of its own size or of the screen, and to
 * and from dp.
 */
package com.fennolor.apps.sbconnect.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.BassTreble;
import com.fennolor.apps.sbconnect.Log;
import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.SbxCardsManager;
import com.fennolor.apps.sbconnect.SbxEffectsManager;
import com.fennolor.apps.sbconnect.Utils;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

public class CardLayout extends FrameLayout
{
	private static final String TAG = "SBConnect.CardLayout";
	
	public static final int MESSAGE_COUNT = 3;
	/**
	 * Message codes read by mHandler's switch; MSG_REFRESH is the one that drives the polling
	 * loop.
	 */
	public static final int MSG_POST = 0;
	public static final int MSG_REFRESH = 1;
	public static final int MSG_EXIT_PROSTUDIO = 2;
	
    /**
     * Base polling delay in milliseconds, as passed to sendEmptyMessageDelayed. It is 800 after
     * start and after an unchanged poll, halved to 400 when the view becomes attached or visible
     * again, and doubled to 1600 after an animated refresh.
     */
    public static final int POLL_INTERVAL = 800;
    
	/**
	 * Values stored in mOrientation. The initial -1 means not yet computed, and the constructor
	 * replaces it with one of these before any caller can read it.
	 */
	protected static final int ORIENTATION_PORTRAIT = 1;
	protected static final int ORIENTATION_LANDSCAPE = 2;
	protected int mOrientation = -1;

	/**
	 * Screen size in pixels, filled by updateOrientation at construction and on each configuration
	 * change. The screen-percentage methods fall back to getScreenWidth and getScreenHeight while
	 * these are not positive.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	
    public CardLayout(Context context)
    {
        this(context, null);
    }

    public CardLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    /**
     * Computes orientation and screen size right after the superclass is built, so mScreenWidth
     * and mScreenHeight hold real values before first use.
     */
    public CardLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        updateOrientation();
    }

    /**
     * Records the current orientation and recomputes mScreenWidth and mScreenHeight. The equality
     * check only logs; the values are refreshed either way. Both branches start from the
     * DisplayMetrics pixels, so orientation changes only mOrientation, not how the size is found.
     */
    protected void updateOrientation()
    {
		Configuration cfg = this.getResources().getConfiguration();
		if(mOrientation == cfg.orientation)
		{
			Log.d(TAG, "[updateOrientation] unchanged.");
		}
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dw = displayMetrics.widthPixels;
		int dh = displayMetrics.heightPixels;
    	if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		Log.i(TAG, "[updateOrientation] LANDSCAPE.");
    		mOrientation = ORIENTATION_LANDSCAPE;
			mScreenWidth = dw;
			mScreenHeight= dh;
    	}
    	else
    	{
    		Log.i(TAG, "[updateOrientation] PORTRAIT.");
    		mOrientation = ORIENTATION_PORTRAIT;
			mScreenWidth = dw;
			mScreenHeight= dh;
    	}
		
        // From API 13 the configuration reports the app's width and height in dp. When both are
        // positive they replace the raw pixels, converted with the display density and rounded to
        // nearest by adding 0.5 before the int cast. Example: 411 dp at density 2.625 gives
        // 1078.875, plus 0.5 is 1079.375, stored as 1079.
        if (Build.VERSION.SDK_INT >= 13) {
	        if ( cfg.screenWidthDp>0 && cfg.screenHeightDp>0 )
			{
				mScreenWidth  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenWidthDp, displayMetrics) + 0.5f);
				mScreenHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenHeightDp, displayMetrics) + 0.5f);
				Log.d(TAG, "[updateOrientation] sw" + cfg.smallestScreenWidthDp
					+ " " + cfg.screenWidthDp + "x" + cfg.screenHeightDp);
			}
        }
    }
    
    /**
     * The framework calls this on rotation and other configuration changes. It refreshes the
     * cached screen size so later screen-percentage calls use the new dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		Log.i(TAG, "[onConfigurationChanged]");
    	super.onConfigurationChanged(newConfig);
		
    	updateOrientation();
	}

	///////////////////////////////////
	// <-- Position Control
	public float getPercentageX()
	{
		// Returns translation as a fraction of this view's own width, not a percentage:
		// translationX 640 on a 1280-pixel view gives 0.5. Before layout the width is 0, so 1280
		// is used as the divisor instead of dividing by zero.
		int screen_w = getWidth();
		if (screen_w <= 0)
			screen_w = 1280;
		return (getTranslationX() / screen_w);
	}

	/**
	 * Same as getPercentageX on the vertical axis, with 720 as the divisor before layout.
	 */
	public float getPercentageY()
	{
		int screen_h = getHeight();
		if (screen_h <= 0)
			screen_h = 720;
		return (getTranslationY() / screen_h);
	}

	/**
	 * Translation as a fraction of the cached screen width. When mScreenWidth is not positive, the
	 * width is recomputed from the current configuration for this call only.
	 */
	public float getScreenPercentageX()
	{
		int screen_w = mScreenWidth;
		if (screen_w <= 0)
			screen_w = getScreenWidth();
		return (getTranslationX() / screen_w);
	}

	public float getScreenPercentageY()
	{
		int screen_h = mScreenHeight;
		if (screen_h <= 0)
			screen_h = getScreenHeight();
		return (getTranslationY() / screen_h);
	}

	/**
	 * Converts pixel translation to dp by dividing by display density: 90 px at density 3 gives
	 * 30.
	 */
	public float getDipX()
	{
		float density = this.getResources().getDisplayMetrics().density;
		return (getTranslationX() / density);
	}

	public float getDipY()
	{
		float density = this.getResources().getDisplayMetrics().density;
		return (getTranslationY() / density);
	}

	/**
	 * Takes a percentage, unlike getPercentageX, which returns a fraction. setPercentageX(50) on a
	 * 1280-pixel-wide view sets translationX to 640, and getPercentageX then returns 0.5. The same
	 * 1280 fallback applies before layout.
	 */
	public void setPercentageX(float val)
	{
		int screen_w = getWidth();
		if (screen_w <= 0)
			screen_w = 1280;
		setTranslationX(screen_w * val / 100);
	}

	public void setPercentageY(float val)
	{
		int screen_h = getHeight();
		if (screen_h <= 0)
			screen_h = 720;
		setTranslationY(screen_h * val / 100);
	}

	/**
	 * Percentage of the screen width rather than of the view width: with mScreenWidth 1080, a
	 * value of 25 moves the view 270 px.
	 */
	public void setScreenPercentageX(float val)
	{
		int screen_w = mScreenWidth;
		if (screen_w <= 0)
			screen_w = getScreenWidth();
		setTranslationX(screen_w * val / 100);
	}

	public void setScreenPercentageY(float val)
	{
		int screen_h = mScreenHeight;
		if (screen_h <= 0)
			screen_h = getScreenHeight();
		setTranslationY(screen_h * val / 100);
	}

	/**
	 * Inverse of getDipX: 30 dp at density 3 sets translationX to 90 px.
	 */
	public void setDipX(float val)
	{
		float density = this.getResources().getDisplayMetrics().density;
		setTranslationX(density * val);
	}

	public void setDipY(float val)
	{
		float density = this.getResources().getDisplayMetrics().density;
		setTranslationY(density * val);
	}
	// -->

    public int getScreenWidth()
    {
		// Recomputes the screen width the same way updateOrientation does, without touching the
		// cached fields. The height is computed too, but only the width is returned.
		Configuration cfg = this.getResources().getConfiguration();
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int sw  = displayMetrics.widthPixels;
		int sh  = displayMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= 13) {
	        if ( cfg.screenWidthDp>0 && cfg.screenHeightDp>0 )
			{
				sw  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenWidthDp, displayMetrics) + 0.5f);
				sh = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenHeightDp, displayMetrics) + 0.5f);
			}
        }
		return sw;
    }

    /**
     * Mirror of getScreenWidth that returns the height.
     */
    public int getScreenHeight()
    {
		Configuration cfg = this.getResources().getConfiguration();
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int sw  = displayMetrics.widthPixels;
		int sh  = displayMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= 13) {
	        if ( cfg.screenWidthDp>0 && cfg.screenHeightDp>0 )
			{
				sw  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenWidthDp, displayMetrics) + 0.5f);
				sh = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenHeightDp, displayMetrics) + 0.5f);
			}
        }
		return sh;
    }
	////////////////////////////////////
	// [Auto Refresh]
	private boolean mIsAttachedToWindow = false;
	/**
	 * Auto-refresh gating state. Each lifecycle callback updates one flag, and a refresh is
	 * scheduled only when all of them and getVisibility() allow it. mIsParentVisible starts true,
	 * so a view never told of a hidden ancestor counts as visible.
	 */
	private boolean mIsWindowVisible = false;
	private boolean mIsParentVisible = true;
	private boolean mIsAutoRefreshRunning = false;
	private boolean mIsMiniApp = false;
	/**
	 * Card kind chosen by startAutoRefresh. Each poll compares it case-insensitively with the two
	 * card type strings, and null stops polling at the next message.
	 */
	private String mCardType = null;
    
	/**
	 * Starts polling for the given card type. current_value seeds mCurrentValue, so the first poll
	 * animates only if the stored selection differs from it. It must be called after the card's
	 * children are inflated, because the child lookups happen here and the refresh methods skip
	 * any child that is still null. Calling it again re-caches the views and replaces any pending
	 * poll.
	 */
	public void startAutoRefresh(String cardType, String current_value, int current_index, boolean is_mini_app)
	{
		Log.i(TAG, "[startAutoRefresh]");

		mCardType = cardType;
		mCurrentValue = current_value;
		mCurrentIndex = current_index;

		// find all well known view for fast accessing
		mViewHolder.icon = (ImageView)this.findViewById(com.fennolor.apps.sbconnect.R.id.item_icon);
		mViewHolder.title = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.item_title);
		mViewHolder.text = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.item_text);
		mViewHolder.description = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.item_description);
		mViewHolder.eq_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_eq_frame);
		mViewHolder.bass_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_bass_frame);
		mViewHolder.treble_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_treble_frame);
		mViewHolder.crystalizer_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_crystalizer_frame);
		mViewHolder.surround_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_surround_frame);
		mViewHolder.dialogplus_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dialogplus_frame);
		mViewHolder.dolby_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dolby_frame);
		mViewHolder.svm_frame  = this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_svm_frame);

		mViewHolder.eq_dial  = (ImageView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_eq_dial);

		mViewHolder.bass_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_bass_dial);
		mViewHolder.treble_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_treble_dial);
		mViewHolder.crystalizer_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_crystalizer_dial);
		mViewHolder.surround_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_surround_dial);
		mViewHolder.dialogplus_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dialogplus_dial);
		mViewHolder.dolby_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dolby_dial);
		mViewHolder.svm_dial  = (DialIndicatorView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_svm_dial);

		mViewHolder.eq_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_eq_value);
		
		mViewHolder.bass_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_bass_value);
		mViewHolder.treble_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_treble_value);
		mViewHolder.crystalizer_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_crystalizer_value);
		mViewHolder.surround_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_surround_value);
		mViewHolder.dialogplus_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dialogplus_value);
		mViewHolder.dolby_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_dolby_value);
		mViewHolder.svm_value  = (TextView)this.findViewById(com.fennolor.apps.sbconnect.R.id.infographic_svm_value);

		mViewHolder.expandbutton = (ImageButton)this.findViewById(com.fennolor.apps.sbconnect.R.id.item_expand);
		
		// The flag is set before the scheduling test below. A call made while attached and visible
		// therefore arms the first poll after POLL_INTERVAL; otherwise the poll waits for an
		// attach or visibility callback.
		mIsAutoRefreshRunning = true;
		mIsMiniApp = is_mini_app;
		
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
			if(mIsAutoRefreshRunning
			    && mIsAttachedToWindow
				&& mIsWindowVisible
				&& mIsParentVisible
				&& this.getVisibility()==View.VISIBLE)
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL);
		}
	}

	/**
	 * Clears the running flag and drops any queued poll. Later lifecycle callbacks will not
	 * restart polling until startAutoRefresh is called again, and animations already started keep
	 * running.
	 */
	public void stopAutoRefresh()
	{
		Log.i(TAG, "[stopAutoRefresh]");
		mIsAutoRefreshRunning = false;
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
		}
	}

	/**
	 * On attach, re-arms the poll at half the interval (400 ms) if polling was started and the
	 * view is visible, so the card updates soon after it reappears.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mIsAttachedToWindow = true;
		
		// auto-refresh
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
			if(mIsAutoRefreshRunning
			    && mIsAttachedToWindow
				&& mIsWindowVisible
				&& mIsParentVisible
				&& this.getVisibility()==View.VISIBLE)
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL/2);
		}
	}
	
	/**
	 * Detaching cancels the pending poll but keeps the running flag, so a later attach resumes
	 * polling without a new start call.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mIsAttachedToWindow = false;
		
		// auto-refresh
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
		}
	}
	
	/**
	 * Tracks whether the containing window is shown. Hiding it (INVISIBLE or GONE) cancels the
	 * pending poll; showing it re-arms the poll at 400 ms if the other conditions hold.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		
		if (visibility == View.VISIBLE)
		{
			mIsWindowVisible = true;
		
			// auto-refresh
			if(mHandler!=null)
			{
				mHandler.removeMessages(MSG_REFRESH);
				if(mIsAutoRefreshRunning
				    && mIsAttachedToWindow
					&& mIsWindowVisible
					&& mIsParentVisible
					&& this.getVisibility()==View.VISIBLE)
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL/2);
			}
		}
		else // (visibility != View.VISIBLE)
		{
			mIsWindowVisible = false;
		
			// auto-refresh
			if(mHandler!=null)
			{
				mHandler.removeMessages(MSG_REFRESH);
			}
		}
	}

	/**
	 * The framework calls this when this view or one of its ancestors changes visibility, with
	 * changedView naming which one. The reported visibility belongs to that changed view, so a
	 * VISIBLE report is checked against every ancestor before it is trusted.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);

		// [Tricky] check parent visibility!!! 
		// treat this view as hidden when any ancestor is not visible
		if (visibility == View.VISIBLE)
		{
			try
			{
				View parent = this;
				int cnt = 0;
				// Walks up getParent() while the parent is a View; the walk ends at the root,
				// whose parent is not a View. The first ancestor that is not VISIBLE downgrades
				// the result to INVISIBLE, and cnt (1 for the direct parent) appears only in the
				// log.
				while (parent!=null && (parent.getParent() instanceof View))
				{
					parent = (View)parent.getParent();
					if(parent!=null)
					{
						cnt ++;
						if (parent.getVisibility() != View.VISIBLE)
						{
							Log.d(TAG, "[onVisibilityChanged] parent "+cnt
								+" is not visible.");
							visibility = INVISIBLE;
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// mIsParentVisible reflects the result of the ancestor walk; the scheduling test still
		// checks this view's own getVisibility() separately.
		if (visibility == View.VISIBLE)
		{
			mIsParentVisible = true;
		
			// auto-refresh
			if(mHandler!=null)
			{
				mHandler.removeMessages(MSG_REFRESH);
				if(mIsAutoRefreshRunning
				    && mIsAttachedToWindow
					&& mIsWindowVisible
					&& mIsParentVisible
					&& this.getVisibility()==View.VISIBLE)
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL/2);
			}
		}
		else // (visibility != View.VISIBLE)
		{
			mIsParentVisible = false;
		
			// auto-refresh
			if(mHandler!=null)
			{
				mHandler.removeMessages(MSG_REFRESH);
			}
		}
	}
	
	/**
	 * Cache of the card's child views, filled by startAutoRefresh. A layout may omit any of them;
	 * the field then stays null, and refresh and refreshAnimate skip it. A view found with a class
	 * other than the declared type would make the cast in startAutoRefresh throw.
	 */
	class ViewHolder
	{
		TextView title = null;
		ImageView icon = null;
		TextView text = null;
		TextView description = null;

		View eq_frame = null;
		View bass_frame = null;
		View treble_frame = null;
		View crystalizer_frame = null;
		View surround_frame = null;
		View dialogplus_frame = null;
		View dolby_frame = null;
		View svm_frame = null;

		ImageView eq_dial = null;
		DialIndicatorView bass_dial = null;
		DialIndicatorView treble_dial = null;
		DialIndicatorView crystalizer_dial = null;
		DialIndicatorView surround_dial = null;
		DialIndicatorView dialogplus_dial = null;
		DialIndicatorView dolby_dial = null;
		DialIndicatorView svm_dial = null;

		TextView eq_value = null;
		
		TextView bass_value = null;
		TextView treble_value = null;
		TextView crystalizer_value = null;
		TextView surround_value = null;
		TextView dialogplus_value = null;
		TextView dolby_value = null;
		TextView svm_value = null;

		ImageButton expandbutton = null;
	};
	private final ViewHolder mViewHolder  = new ViewHolder();
	
	/**
	 * Runs the poll. Built with the no-argument Handler constructor, it delivers on the looper of
	 * the thread that constructs this view, so all refresh work and mExpandRunnable run on that
	 * thread.
	 */
	public final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_POST:
				break;
				
			// One poll. Each branch that redraws the card leaves the switch with break, skipping
			// the rescheduling block below; refresh and refreshAnimate then schedule the next poll
			// themselves. When nothing changed, or an exception was caught, control reaches that
			// block and the next poll comes after POLL_INTERVAL.
			case MSG_REFRESH:
			{
				String cardType = mCardType;
				// With no card type there is nothing to read, so polling is stopped rather than
				// re-armed.
				if(cardType==null)
				{
					stopAutoRefresh();
					break;
				}
				
				try
				{
					if(cardType.equalsIgnoreCase("card_SpeakerSoundProfileCards"))
					{
						// get result
						String currentValue = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext()); 
						// The stored key is copied into mCurrentValue before comparing, so each
						// change is seen once. A null key is stored too, and the next non-null key
						// then counts as a change, because equalsIgnoreCase(null) is false.
						String previousValue = mCurrentValue;
						mCurrentValue = currentValue;
						
						// refreshRequested is a shared flag that is read and cleared on every poll
						// of this card type, even when the key also changed; such a request is
						// then served by the animated path.
						boolean refreshRequested = SbxCardsManager.SbxProfileMainCards.refreshRequested;
						SbxCardsManager.SbxProfileMainCards.refreshRequested = false;
						// A new profile key gets the animated update. An unchanged key is redrawn
						// without animation only when a refresh was requested; otherwise the card
						// is left as it is.
						if(currentValue!=null 
							&& !currentValue.equalsIgnoreCase(previousValue))
						{
							float[] eq = new float[]{0,0,0,0,0,0,0,0,0,0};
								
							// The profile index picks the icon, title, accent color and
							// description from parallel lists, so all four lists must be indexed
							// alike. An out-of-range index throws, the exception is caught below,
							// and the card stays unchanged for this poll.
							int profileIndex = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(
								getContext(), 0); // Sound Profile
							
							int iconId = SbxCardsManager.SbxProfileMainCards.smallThumbResList.get(profileIndex);
							String title = SbxCardsManager.SbxProfileMainCards.titleList.get(profileIndex);
							int color = SbxCardsManager.SbxProfileMainCards.accentColorList.get(profileIndex);
							String desp = SbxCardsManager.SbxProfileMainCards.descriptionList.get(profileIndex);
							
							SoundProfileEffectData effect = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(
								SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext()));
							// value1 and value2 are passed as they are and feed the bass and
							// treble dials and labels. value4 to value8 are scaled by 100, so a
							// stored 0.7 becomes 70; the thresholds in refresh and refreshAnimate
							// are written for that scaled range.
							float value1 = (float)effect.lowShelf;
							float value2 = (float)effect.midPeak;
							float value3 = (float)effect.echoLevel;
							float value4 = (float)effect.bassGain*100;
							float value5 = (float)effect.reverbMix*100;
							float value6 = (float)effect.chorusDepth*100;
							float value7 = (float)effect.compThreshold*100;
							float value8 = (float)effect.echoDelay*100;
							
							String eq_name = SbxEffectsManager.SbxEqualizer.getPresetName(
								getContext(), effect.eqType);
							int eq_id = SbxEffectsManager.SbxEqualizer
								.getPresetId(getContext(), effect.eqType);
							eq = effect.bandGains;
							
							// Passes the sound profile heading as title and the profile's own
							// title as text, so the title view names the card and the text view
							// shows the selected profile.
							refreshAnimate(
								iconId, getResources().getString(R.string.sound_profile), title, color, 
								desp, eq_name, eq_id, eq, value1, value2, value3, value4, value5, value6, value7, value8);
							break;
						}
						else if(refreshRequested)
						{
							float[] eq = new float[]{0,0,0,0,0,0,0,0,0,0};
							
							int profileIndex = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(
								getContext(), 0); // Sound Profile
							
							int iconId = SbxCardsManager.SbxProfileMainCards.smallThumbResList.get(profileIndex);
							String title = SbxCardsManager.SbxProfileMainCards.titleList.get(profileIndex);
							int color = SbxCardsManager.SbxProfileMainCards.accentColorList.get(profileIndex);
							String desp = SbxCardsManager.SbxProfileMainCards.descriptionList.get(profileIndex);
							
							SoundProfileEffectData effect = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(
								SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext()));
							float value1 = (float)effect.lowShelf;
							float value2 = (float)effect.midPeak;
							float value3 = (float)effect.echoLevel;
							float value4 = (float)effect.bassGain*100;
							float value5 = (float)effect.reverbMix*100;
							float value6 = (float)effect.chorusDepth*100;
							float value7 = (float)effect.compThreshold*100;
							float value8 = (float)effect.echoDelay*100;
							
							Log.d(TAG, "value7 : " + value7);
							Log.d(TAG, "value8 : " + value8);
							
							Log.d(TAG, "effect.compThreshold : " + effect.compThreshold);
							Log.d(TAG, "effect.echoDelay : " + effect.echoDelay);
							Log.d(TAG, "effect.chorusDepth : " + effect.chorusDepth);

							Log.d(TAG, "selected value : " + SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext()));
							
							String eq_name = SbxEffectsManager.SbxEqualizer.getPresetName(
								getContext(), effect.eqType);
							int eq_id = SbxEffectsManager.SbxEqualizer
								.getPresetId(getContext(), effect.eqType);
							eq = effect.bandGains;
							
							// Same data as the animated branch, applied at once through refresh;
							// this path is used when the key is unchanged but a redraw was
							// requested.
							refresh(
								iconId, getResources().getString(R.string.sound_profile), title, color, 
								desp, eq_name, eq_id, eq, value1, value2, value3, value4, value5, value6, value7, value8);
							break;
						}
					}
					else if(cardType.equalsIgnoreCase("card_SpeakerSmartVolumeCards"))
					{
						// get result
						String currentValue = SbxCardsManager.SpeakerSmartVolumeCards.getSavedKey(getContext()); 
						String previousValue = mCurrentValue;
						mCurrentValue = currentValue;
						
						// Smart volume has no requested-refresh flag. Only a change of the saved
						// key updates the card, and that update is always animated.
						if(currentValue!=null 
							&& !currentValue.equalsIgnoreCase(previousValue))
						{
							int profileIndex = SbxCardsManager.SpeakerSmartVolumeCards.findIndex(getContext(), 0);
							
							int iconId = SbxCardsManager.SpeakerSmartVolumeCards.smallIconIds.get(profileIndex);
							String title = SbxCardsManager.SpeakerSmartVolumeCards.titles.get(profileIndex);
							int color = SbxCardsManager.SpeakerSmartVolumeCards.colorList.get(profileIndex);
							String desp = SbxCardsManager.SpeakerSmartVolumeCards.descriptions.get(profileIndex);
							
							// This card has no EQ data or effect values, so null and zeros are
							// passed. With every value at 0, the dials go to 0 degrees and each
							// label picks its lowest band, for example off and smart_vol_0.
							refreshAnimate(iconId, getResources().getString(R.string.smart_volume), title, color, 
									desp, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
							break;
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Reached when no redraw happened: removes duplicates and re-arms the next poll at
				// the normal interval under the usual five conditions. An unrecognised card type
				// also lands here, so it keeps polling without updating anything.
				if(mHandler!=null)
				{
					mHandler.removeMessages(MSG_REFRESH);
					if(mIsAutoRefreshRunning
					    && mIsAttachedToWindow
						&& mIsWindowVisible
						&& mIsParentVisible
						&& getVisibility()==View.VISIBLE)
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL);
				}
				break;
			}
			
			case MSG_EXIT_PROSTUDIO:
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Last stored selection key seen by the poll, compared case-insensitively to detect a change.
	 */
	private String mCurrentValue = null;
	private int mCurrentIndex = -1;
	
	/**
	 * Applies all card contents immediately, with no animation. Every child is null-checked, and
	 * any exception is printed rather than thrown, so a partly applied update still reaches the
	 * rescheduling at the end. mExpandRunnable runs after all views are updated.
	 */
	private void refresh(int iconId, String title, 
		String text, int color, String desp, String eq_name,
		int eq_id, float[] eq, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8)
	{		
		try
		{
			ViewHolder holder = mViewHolder;
			if (holder!=null)
			{
				if (holder.icon!=null)
				{
					holder.icon.setImageResource(iconId);
				}
				if(holder.title!=null)
					holder.title.setText(title);
				if(holder.text!=null)
					holder.text.setText(text);
				// A null or empty description hides the row with GONE, so it takes no space in the
				// layout.
				if(holder.description!=null)
				{
					holder.description.setText(desp);
					if(desp != null && !desp.isEmpty())
					{
						holder.description.setVisibility(VISIBLE);
					}
					else
					{
						holder.description.setVisibility(GONE);
					}
				}
				
				// Renders the EQ curve into a bitmap sized to the dial view. Before layout both
				// sizes are 0 and 48 dp is used instead. One positive dimension is enough for both
				// sizes to be taken from the view.
				if(holder.eq_dial!=null)
				{
					int frame_width = (int)Utils.dpToPx(48);
					int frame_height= (int)Utils.dpToPx(48);
					if (holder.eq_dial.getWidth()>0
						|| holder.eq_dial.getHeight()>0)
					{
						frame_width  = holder.eq_dial.getWidth();
						frame_height = holder.eq_dial.getHeight();
					}
					float[] freqs = EQView.STEP_X;
					float[] gains = eq;
					holder.eq_dial.setImageBitmap(EQView.EQImage.getBitmap(
						frame_width, frame_height, freqs, gains));
				}
				
				// Bass and treble map linearly to degrees, reaching 150 at BassTreble.gainLimit.
				// Half the limit gives 75, and negative values give negative angles.
				if(holder.bass_dial!=null)
				{
					float degree = 150*value1/BassTreble.gainLimit;
					holder.bass_dial.setDialValue(Utils.roundToIntFine(degree), -1, true);
				}
				if(holder.treble_dial!=null)
				{
					float degree = 150*value2/BassTreble.gainLimit;
					holder.treble_dial.setDialValue(Utils.roundToIntFine(degree), -1, true);
				}
				// The scaled crystalizer value is shown at three dial positions: below 65 is 0
				// degrees, 65 to under 80 is 180, and 80 or more is 360. Example: 70 gives 180.
				if(holder.crystalizer_dial!=null)
				{
					float degree = value5;
					degree = 360 * degree/100;
					float degree4 = value5 < 65f ? 0f
						: (value5 < 80f ? 180f : 360f);
					degree = degree4;
					holder.crystalizer_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
				}
				// Surround (value4, the scaled bassGain) uses 0 below 33, 180 below 66, and 360
				// otherwise. The label below has a fourth band from 120 up, which the dial shows
				// as 360 like the band before it.
				if(holder.surround_dial!=null)
				{
					float degree = value4;
					degree = 360 * degree/166;
					float degree3 = value4 < 33f ? 0f
						: (value4 < 66f ? 180f : 360f);
					degree = degree3;
					holder.surround_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
				}
				// Dialog plus uses four steps of 120 degrees: below 25 is 0, below 50 is 120,
				// below 75 is 240, and anything else is 360. Example: 60 gives 240.
				if(holder.dialogplus_dial!=null)
				{
					Log.d(TAG, "[refresh] dialogplus_dial value6 " + value6);
					float degree = value6;
					degree = 360 * degree/100;
					float degree4 = value6 < 25f ? 0f
						 : (value6 < 50f ? 120f : (value6 < 75f ? 240f : 360f));
					degree = degree4;
					holder.dialogplus_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
				}
				
				// The dolby dial has two positions: 0 below 50 and 360 from 50 up. The label below
				// reads on from 1 up, so a value of 30 shows the dial at 0 with the label on.
				if(holder.dolby_dial!=null)
				{
					Log.d(TAG, "[refresh] dolby_dial value7 " + value7);
					float degree = value7;
					degree = 360 * degree/100;
					float degree7 = value7 < 50f ? 0f
						: (value7 < 100f ? 360f : 360f);
					degree = degree7;
					holder.dolby_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
				}
				
				// Smart volume dial: 0 below 33, 180 below 66, 360 otherwise.
				if(holder.svm_dial!=null)
				{
					Log.d(TAG, "[refresh] svm_dial value8 " + value8);
					float degree = value8;
					degree = 360 * degree/100;
					float degree8 = value8 < 33f ? 0f
						: (value8 < 66f ? 180f : 360f);
					degree = degree8;
					holder.svm_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
				}
				
				
				if (holder.eq_value!=null)
					holder.eq_value.setText(eq_name);
				if (holder.bass_value!=null)
					holder.bass_value.setText(Utils.roundToString(value1));
				
				if (holder.treble_value!=null)
					holder.treble_value.setText(Utils.roundToString(value2));
				// Crystalizer labels use the same 65 and 80 cut points as the dial above.
				if (holder.crystalizer_value!=null)
				{
					if(value5 < 65f)
						holder.crystalizer_value.setText(R.string.crystalizer_0);
						else if(value5 < 80f)
							holder.crystalizer_value.setText(R.string.crystalizer_1);
							else
								holder.crystalizer_value.setText(R.string.crystalizer_2);
				}
				
				// Four surround labels: below 33, below 66, below 120, and 120 or more.
				if (holder.surround_value!=null)
				{
					if(value4 < 33f)
						holder.surround_value.setText(R.string.surround_0);
						else if(value4 < 66f)
							holder.surround_value.setText(R.string.surround_1);
							else if(value4 < 120f)
								holder.surround_value.setText(R.string.surround_2);
							else
								holder.surround_value.setText(R.string.surround_3);
				}
				
				// Dialog plus labels follow the dial's four bands, with the lowest band using the
				// dialogplus_3 string.
				if (holder.dialogplus_value!=null)
				{
					if(value6 < 25f)
						holder.dialogplus_value.setText(R.string.dialogplus_3);
					else if(value6 < 50f)
							holder.dialogplus_value.setText(R.string.dialogplus_0);
						else if(value6 < 75f)
							holder.dialogplus_value.setText(R.string.dialogplus_1);
						else
							holder.dialogplus_value.setText(R.string.dialogplus_2);
					
				}
				
				
				// The dolby label reads off only below 1, and on for anything higher.
				if (holder.dolby_value!=null)
				{
					Log.d(TAG, "[refresh] dolby_value value7 " + value7);
					if(value7 < 1f)
						holder.dolby_value.setText(R.string.off);
					else if(value7 < 100f)
						holder.dolby_value.setText(R.string.on);
					else
						holder.dolby_value.setText(R.string.on);
						
				}

				if (holder.svm_value!=null)
				{
					Log.d(TAG, "[refresh] svm_value value8 " + value8);
					if(value8 < 33f)
						holder.svm_value.setText(R.string.smart_vol_0);
					else if(value8 < 66f)
							holder.svm_value.setText(R.string.smart_vol_1);
					else
						holder.svm_value.setText(R.string.smart_vol_2);
						
				}
				
				// Selecting the text view lets a marquee-scrolling TextView scroll long text;
				// selection has no visible effect if the layout does not enable marquee.
				if(holder.text!=null)
					holder.text.setSelected(true);
				 
				// The expand callback runs after every content change. Its failures are printed,
				// so they cannot skip the rescheduling below.
				try
				{
					if(mExpandRunnable!=null)
					{
						mExpandRunnable.run();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Schedules the next poll at POLL_INTERVAL after a plain refresh, under the same five
		// conditions used everywhere else.
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
			if(mIsAutoRefreshRunning
			    && mIsAttachedToWindow
				&& mIsWindowVisible
				&& mIsParentVisible
				&& getVisibility()==View.VISIBLE)
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL);
		}
	}

	/**
	 * mCardAnim1 to mCardAnim3 drive the icon, text and description fade-ins. Each one's end
	 * listener clears its field.
	 */
	private AnimatorSet mCardAnim1 = null;
	private AnimatorSet mCardAnim2 = null;
	private AnimatorSet mCardAnim3 = null;
	private AnimatorSet mCardAnim4 = null;
	private AnimatorSet mCardAnim5 = null;
	private AnimatorSet mCardAnim6 = null;
	private AnimatorSet mCardAnim7 = null;
	private AnimatorSet mCardAnim8 = null;
	private AnimatorSet mCardAnim9 = null;
	private AnimatorSet mCardAnim10 = null;
	private AnimatorSet mProStudioAnim1 = null;
	
	/**
	 * Animated version of refresh. Title, EQ image, dials and value labels change at once, while
	 * icon, text and description fade in with start delays of 0, 100 and 300 ms and swap their
	 * content when their animation starts. The next poll is scheduled 1600 ms later.
	 */
	private void refreshAnimate(final int iconId, String title, 
		final String text, final int color, final String desp, String eq_name,
		int eq_id, float[] eq, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8)
	{		
		try
		{
			// [AnimatorSet]
			if (Build.VERSION.SDK_INT >= 14)
			{
				// Any earlier fade-in still in progress is ended first. end() jumps it to its
				// final state and runs its end listener, which restores visibility and clears the
				// field before a new set is created. isStarted exists only from API 14, so older
				// versions test isRunning, which does not count a set still waiting out its start
				// delay.
				if (mCardAnim1!=null && mCardAnim1.isStarted())
					mCardAnim1.end();
					
				if (mCardAnim2!=null && mCardAnim2.isStarted())
					mCardAnim2.end();
					
				if (mCardAnim3!=null && mCardAnim3.isStarted())
					mCardAnim3.end();
					
				if (mCardAnim4!=null && mCardAnim4.isStarted())
					mCardAnim4.end();
					
				if (mCardAnim5!=null && mCardAnim5.isStarted())
					mCardAnim5.end();
					
				if (mCardAnim6!=null && mCardAnim6.isStarted())
					mCardAnim6.end();
					
				if (mCardAnim7!=null && mCardAnim7.isStarted())
					mCardAnim7.end();
					
				if (mCardAnim8!=null && mCardAnim8.isStarted())
					mCardAnim8.end();

					if (mCardAnim9!=null && mCardAnim9.isStarted())
						mCardAnim9.end();

							if (mCardAnim10!=null && mCardAnim10.isStarted())
								mCardAnim10.end();							
			}
			else // (Build.VERSION.SDK_INT < 14)
			{
				if (mCardAnim1!=null && mCardAnim1.isRunning())
					mCardAnim1.end();
					
				if (mCardAnim2!=null && mCardAnim2.isRunning())
					mCardAnim2.end();
					
				if (mCardAnim3!=null && mCardAnim3.isRunning())
					mCardAnim3.end();
					
				if (mCardAnim4!=null && mCardAnim4.isRunning())
					mCardAnim4.end();
					
				if (mCardAnim5!=null && mCardAnim5.isRunning())
					mCardAnim5.end();
					
				if (mCardAnim6!=null && mCardAnim6.isRunning())
					mCardAnim6.end();
					
				if (mCardAnim7!=null && mCardAnim7.isRunning())
					mCardAnim7.end();
					
				if (mCardAnim8!=null && mCardAnim8.isRunning())
					mCardAnim8.end();
					
					if (mCardAnim9!=null && mCardAnim9.isRunning())
						mCardAnim9.end();

							if (mCardAnim10!=null && mCardAnim10.isRunning())
								mCardAnim10.end();
			}
			
			// holder is final so the listeners created below can reach it.
			final ViewHolder holder = mViewHolder;

			// The title is not animated; it changes at once.
			if(holder.title!=null)
				holder.title.setText(title);
			
			// Icon
			if (holder.icon!=null)
			{
				final View view = holder.icon;
				// Each set is inflated fresh from an animator resource and bound to one child with
				// setTarget. The resource defines the motion, and the listener handles content and
				// visibility.
				mCardAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(
					getContext(), R.animator.card_slidedown_fadein);
				mCardAnim1.setStartDelay(0);
				mCardAnim1.setTarget(view);
				mCardAnim1.addListener(new AnimatorListenerAdapter() {
					
                @Override
                public void onAnimationEnd(Animator animation)
				{
					// The end listener forces VISIBLE, so the view is shown even if the set was
					// ended early. It also releases the field, so the next update does not end a
					// finished set.
					view.setVisibility(View.VISIBLE);
					mCardAnim1 = null;
				}
            
                @Override
                public void onAnimationStart(Animator animation)
				{
					view.setVisibility(View.VISIBLE);
					view.setAlpha(0f);
					
					if (holder.icon!=null)
					{
						holder.icon.setImageResource(iconId);
					}
				}
				});
				mCardAnim1.start();
			}

			// Text
			if(holder.text!=null)
			{
				final View view = holder.text;
				mCardAnim2 = (AnimatorSet) AnimatorInflater.loadAnimator(
					getContext(), R.animator.card_slideright_fadein);
				mCardAnim2.setStartDelay(100);
				mCardAnim2.setTarget(view);
				mCardAnim2.addListener(new AnimatorListenerAdapter() {
					
                @Override
                public void onAnimationEnd(Animator animation)
				{
					view.setVisibility(View.VISIBLE);
					mCardAnim2 = null;
				}
            
                @Override
                public void onAnimationStart(Animator animation)
				{
					// The new text is applied when the animation starts, not when refreshAnimate
					// runs. The old text therefore stays in place during the 100 ms delay, and the
					// swap happens once alpha is set to 0.
					view.setVisibility(View.VISIBLE);
					view.setAlpha(0f);
					
					if(holder.text!=null)
						holder.text.setText(text);
					if(holder.text!=null)
						holder.text.setSelected(true);
				}
				});
				mCardAnim2.start();
			}

			// Description
			if(holder.description!=null)
			{
				final View view = holder.description;
				// With a description, the expand callback waits for the end of this 300 ms-delayed
				// fade-in, when the new text is in place. Without one, the row is cleared, hidden
				// with GONE, and the callback runs immediately.
				if(desp != null && !desp.isEmpty())
				{
					mCardAnim3 = (AnimatorSet) AnimatorInflater.loadAnimator(
						getContext(), R.animator.card_slideright_fadein);
					mCardAnim3.setStartDelay(300);
					mCardAnim3.setTarget(view);
					mCardAnim3.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation)
					{
						view.setVisibility(View.VISIBLE);
						mCardAnim3 = null;
						
						try
						{
							if(mExpandRunnable!=null)
							{
								mExpandRunnable.run();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				
					@Override
					public void onAnimationStart(Animator animation)
					{
						view.setVisibility(View.VISIBLE);
						view.setAlpha(0f);
						
						if(holder.description!=null)
							holder.description.setText(desp);
					}
					});
					mCardAnim3.start();
				}
				else
				{
					if(holder.description!=null)
						holder.description.setText(desp);
					view.setVisibility(View.GONE);
					
					try
					{
						if(mExpandRunnable!=null)
						{
							mExpandRunnable.run();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// The EQ image and dials below are set immediately, using the same mappings as
			// refresh, while the fade-ins above are still pending.
			if(holder.eq_dial!=null)
			{
				int frame_width = (int)Utils.dpToPx(48);
				int frame_height= (int)Utils.dpToPx(48);
				if (holder.eq_dial.getWidth()>0
					|| holder.eq_dial.getHeight()>0)
				{
					frame_width  = holder.eq_dial.getWidth();
					frame_height = holder.eq_dial.getHeight();
				}
				float[] freqs = EQView.STEP_X;
				float[] gains = eq;
				holder.eq_dial.setImageBitmap(EQView.EQImage.getBitmap(
					frame_width, frame_height, freqs, gains));
			}
			
			if(holder.bass_dial!=null)
			{
				float degree = 150*value1/BassTreble.gainLimit;
				holder.bass_dial.setDialValue(Utils.roundToIntFine(degree), -1, true);
			}
			
			if(holder.treble_dial!=null)
			{
				float degree = 150*value2/BassTreble.gainLimit;
				holder.treble_dial.setDialValue(Utils.roundToIntFine(degree), -1, true);
			}

			if(holder.crystalizer_dial!=null)
			{
				float degree = value5;
				degree = 360 * degree/100;
				float degree4 = value5 < 65f ? 0f
					: (value5 < 80f ? 180f : 360f);
				degree = degree4;
				holder.crystalizer_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
			}
			
			if(holder.surround_dial!=null)
			{
				float degree = value4;
				degree = 360 * degree/166;
				float degree3 = value4 < 33f ? 0f
					: (value4 < 66f ? 180f : 360f);
				degree = degree3;
				holder.surround_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
			}
			
			if(holder.dialogplus_dial!=null)
			{
				Log.d(TAG, "[refreshAnimate] dialogplus_dial");
				
				float degree = value6;
				degree = 360 * degree/100;
				float degree6 = value6 < 25f ? 0f
					: (value6 < 50f ? 120f : (value6 < 75f ? 240f : 360f));
				degree = degree6;
				holder.dialogplus_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
			}
			
			if(holder.dolby_dial!=null)
			{
				Log.d(TAG, "[refreshAnimate] dolby_dial");

				float degree = value7;
				degree = 360 * degree/100;
				float degree7 = value7 < 50f ? 0f
					: (value7 < 100f ? 360f : 360f);
				degree = degree7;
				holder.dolby_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
			}
			
			if(holder.svm_dial!=null)
			{
				Log.d(TAG, "[refreshAnimate] svm_dial");
				float degree = value8;
				degree = 360 * degree/166;
				float degree3 = value8 < 33f ? 0f
					: (value8 < 66f ? 180f : 360f);
				degree = degree3;
				holder.svm_dial.setDialValue(Utils.roundToIntFine(degree), -1, false);
			};
			
			if (holder.eq_value!=null) 
				holder.eq_value.setText(eq_name);
			
			if (holder.bass_value!=null)
				holder.bass_value.setText(Utils.roundToString(value1));
			
			if (holder.treble_value!=null)
				holder.treble_value.setText(Utils.roundToString(value2));
			
			if (holder.crystalizer_value!=null)
			{
				if(value5 < 65f)
					holder.crystalizer_value.setText(R.string.crystalizer_0);
					else if(value5 < 80f)
							holder.crystalizer_value.setText(R.string.crystalizer_1);
							else holder.crystalizer_value.setText(R.string.crystalizer_2);
			}
			
			if (holder.surround_value!=null)
			{
				if(value4 < 33f)
					holder.surround_value.setText(R.string.surround_0);
					else if(value4 < 66f)
							holder.surround_value.setText(R.string.surround_1);
							else if(value4 < 120f)
								holder.surround_value.setText(R.string.surround_2);
							else
								holder.surround_value.setText(R.string.surround_3);
			}
			

			if (holder.dialogplus_value!=null)
			{
				if(value6 < 25f)
					holder.dialogplus_value.setText(R.string.dialogplus_3);
				else if(value6 < 50f)
						holder.dialogplus_value.setText(R.string.dialogplus_0);
					else if(value6 < 75f)
						holder.dialogplus_value.setText(R.string.dialogplus_1);
					else
						holder.dialogplus_value.setText(R.string.dialogplus_2);
				
			}
			
			if (holder.dolby_value!=null)
			{
				Log.d(TAG, "[refreshAnimate] dolby_value value6 :" + value7);
				if(value7 < 1f)
					holder.dolby_value.setText(R.string.off);
				else if(value7 < 100f)
					holder.dolby_value.setText(R.string.on);
				else
					holder.dolby_value.setText(R.string.on);
					
			}
			
			if (holder.svm_value!=null)
			{
				Log.d(TAG, "[refreshAnimate] svm_value " + value8);
				if(value8 < 33f)
					holder.svm_value.setText(R.string.smart_vol_0);
				else if(value8 < 66f)
						holder.svm_value.setText(R.string.smart_vol_1);
					else
					holder.svm_value.setText(R.string.smart_vol_2);
					
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Waits twice the normal interval, 1600 ms, before the next poll; the text and description
		// fade-ins begin 100 and 300 ms into that wait.
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_REFRESH);
			if(mIsAutoRefreshRunning
			    && mIsAttachedToWindow
				&& mIsWindowVisible
				&& mIsParentVisible
				&& getVisibility()==View.VISIBLE)
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, POLL_INTERVAL * 2);
		}
	}
	// -->

    private Runnable mExpandRunnable = null;
    /**
     * Stores the callback run after each card update: at the end of refresh, and in refreshAnimate
     * once the description has faded in or been hidden. It runs on the handler's thread, and its
     * exceptions are printed, not thrown. Passing null disables it.
     */
    public void setExpandRunnable(Runnable runnable)
    {
    	mExpandRunnable = runnable;
	}
}
