/*
 * Draws an editable equalizer curve as a custom Android view and turns finger drags into per-band
 * gain changes. The constructor clones the default arrays, and plotGraph renders the grid, the
 * spline through the gains, the bass and treble points and a value box into an offscreen bitmap.
 * onDraw copies that bitmap to the screen and adds the axis labels. onTouchEvent marks a press
 * through mTouchDownRunnable once the touch lands on the curve, starts a drag after the touch
 * slop, and then trackTouchEvent rewrites mEQ_Y and replots. A drag that snaps to the bass or
 * treble point rebuilds the whole curve through BassTreble from references captured in
 * onStartTrackingTouch. Progress is reported through ValueChangedListener, and SavedState keeps
 * the arrays across recreation.
 */
package com.fennolor.apps.sbconnect.widget;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fennolor.apps.sbconnect.BassTreble;
import com.fennolor.apps.sbconnect.BezierSpline;
import com.fennolor.apps.sbconnect.Log;
import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.Utils;

/**
 * Static configuration fields are shared by every instance, and the instance fields below hold one
 * view's curve, touch state and drawing objects.
 */
public class EQView extends View
{
    private static final String TAG = "SBConnect.EQView";

    /**
     * When true, plotGraph reads the drawn curve's pixels back into mEQ_QuadY during a drag, and
     * onStopTrackingTouch copies those values into mEQ_Y before reporting them.
     */
    public static boolean READBACK_QUAD_GRAPH           = false;

    /**
     * When true, the text box of a snapped bass or treble point shows the
     * synced bass/treble gain instead of the raw gain of the touched band.
     */
    public static boolean SYMMETRICAL_BASSTREBLE_SYNC   = true;

    /**
     * When true, the bass/treble gain in the text box is shown in half steps
     * with one decimal, otherwise as a whole number.
     */
    public static boolean USE_HALF_STEP                 = true;

    /**
     * To implement customizable number of bands, we have to set the following
     * attributes with correct values in order for everything to work properly
     */
    public static int   NUM_OF_BANDS                = BassTreble.bandCount;
    /**
     * The x axis runs in band units from 0 to MAXFREQ; with 8 bands, for example, MAXFREQ is 7 and
     * band 7 lands on the right edge of the plot area.
     */
    public static float MAXFREQ                     = NUM_OF_BANDS - 1.0f;
    /**
     * Gains are plotted and clamped to the symmetric range -MAXGAIN..+MAXGAIN, and bass/treble
     * percentages are computed relative to it.
     */
    public static float MAXGAIN                     = BassTreble.gainLimit;
    /**
     * Bass is edited through the second band and treble through the second-to-last band; snapping
     * and the coloured points use these indices.
     */
    public static int   BASS_INDEX                  = 1;
    public static int   TREBLE_INDEX                = NUM_OF_BANDS - 2;

    /**
     * drawOverlay positions each label at STEP_X of the same index, so the two arrays must have
     * the same length.
     */
    public  static String[]  TEXT_X                       = { "125", "250", "500", "1k", "2.5k", "5k", "10k", "16k" }; // the text on the x-axis
    public  static float[]   STEP_X                       = { 0, 1, 2, 3, 4, 5, 6, 7 };
    /**
     * Gain labels, placed vertically through convertGainToGraphY of the matching STEP_Y value.
     */
    public  static String[]  TEXT_Y                       = { "-3", "-2", "-1", "0", "1", "2", "3" };
    public  static float[]   STEP_Y                       = { -3, -2, -1, 0, 1, 2, 3 };
    /**
     * Default band positions and gains, cloned per instance in the constructor so that editing one
     * view never changes these shared arrays.
     */
    public  static float[]   RESET_X                      = { 0, 1, 2, 3, 4, 5, 6, 7 };
    public  static float[]   RESET_Y                      = { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Frequencies in Hz shown in the value box for the touched band, matched to bands by index.
     */
    public  static float[]   FREQ                         = { 125, 250, 500, 1000, 2500, 5000, 10000, 16000 };

    /**
     * Delay in milliseconds before a press inside a scrolling container is treated as a touch on
     * the curve.
     */
    private static int      TAP_TIMEOUT                 = 60;

    /**
     * Position of the pending press; -1 marks that no press is recorded.
     */
    protected float         mTouchDownX                 = -1.0F;
    protected float         mTouchDownY                 = -1.0F;
    /**
     * Set by mTouchDownRunnable; while true, plotGraph tints the graph and draws the value box,
     * and moves may start a drag.
     */
    protected boolean mIsTouchDown                = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; moves then go straight to
     * trackTouchEvent.
     */
    protected boolean mIsDragging                 = false;

    /**
     * Decided when a drag starts with a vertical move near the bass or treble point; while set,
     * trackTouchEvent edits that band and rebuilds the curve from it.
     */
    protected boolean mIsSnapBass                 = false;
    protected boolean mIsSnapTreble               = false;

    protected boolean mIsShadowEnabled            = true;
    /**
     * Set by setBassSync/setTrebleSync; when either is on and no press is active, plotGraph shows
     * the sync gain in the value box.
     */
    protected boolean mIsBassSyncEnabled          = false;
    protected boolean mIsTrebleSyncEnabled        = false;
    /**
     * Gains in the same units as mEQ_Y, updated during snapped drags and by the getters and
     * setters of the sync gains.
     */
    protected float           mBassSyncGain               = 0.0F;
    protected float           mTrebleSyncGain             = 0.0F;

    /**
     * Replaced by the view's real size when onDraw recreates the bitmap; the defaults only matter
     * before the first draw.
     */
    private   int             mWidth                      = 320;
    private   int             mHeight                     = 320;
    /**
     * Given in dp here and converted to pixels once in the constructor.
     */
    private   float           mPaddingLeft                = 24;
    private   float           mPaddingRight               = 24;
    private   float           mPaddingTop                 = 16;
    private   float           mPaddingBottom              = 24;
    /**
     * Half-height in pixels of the band around a point that counts as touching it; the bass and
     * treble tests use half of this.
     */
    private   float           mTouchThreshold             = 50;
    private   float           mEQ_X[]                     = RESET_X; // user can change these values. Actual value can be retrieved from onEQValueChanged.
    private   float           mEQ_Y[]                     = RESET_Y; // user can change these values. Actual value can be retrieved from onEQValueChanged.
    /**
     * Filled only when READBACK_QUAD_GRAPH is on.
     */
    private   float           mEQ_QuadY[]                 = RESET_Y; // the final plot of the EQ values after considering accuracies.
    /**
     * Bass and treble gains at drag start, expressed as a percentage of MAXGAIN by
     * setBassTrebleRef.
     */
    private   float           mBassRef                    = 0;
    private   float           mTrebleRef                  = 0;
    /**
     * Copy of all gains at drag start, which the bass/treble curve is combined with when a snapped
     * drag rebuilds mEQ_Y.
     */
    private   float           mGainRef[]                  = RESET_Y;
    /**
     * Current bass and treble gains as a percentage of MAXGAIN; if MAXGAIN were 3, a gain of 1.5
     * gives 50.
     */
    private   float           mBassValue                  = 0;
    private   float           mTrebleValue                = 0;
    private   float           mEQ_Freq[]                  = FREQ; // user CANNOT change these values.
    private   float           mEQ_BassTreble[]            = RESET_Y; // user CANNOT change these values as it is automatically populated from BassTreble.
    /**
     * Band whose value box is drawn; -1 means none, which makes plotGraph skip the box.
     */
    private   int             mCurrentIndex               = -1;
    /**
     * Between 0 and 1, scales the alpha of the faded axis labels in drawOverlay.
     */
    private   float           mOverlayAlpha               = 0.0F;

    /**
     * Two more knots than bands, so plotGraph can add one extra point beyond each end of the
     * curve.
     */
    private   PointF          mKnots[]                    = null;
    private   PointF          mControlPoints1[]           = null;
    private   PointF          mControlPoints2[]           = null;

    /**
     * Offscreen target for plotGraph; a null bitmap tells onDraw to recreate it at the current
     * size and replot.
     */
    private   Bitmap          mBitmap                     = null;
    private   Canvas          mCanvas                     = null;
    private   android.graphics.Paint           mBitmapPaint                = null;
    private   Paint           mPaint                      = null;
    private   TextPaint       mTextPaint                  = null;
    private   Path            mPath1                      = null;
    private   Path            mPath2                      = null;

    /**
     * Background image of the value box; when it is null, plotGraph draws no box.
     */
    private   Bitmap          mTextBox                    = null;

    private   float           mStrokeWidth                = 5.0F;
    private   float           mGraphTextSize              = 10.0F;
    private   float           mPointWidth                 = 5.0F;

    private   ValueChangedListener mValueChangedListener          = null;

    protected int             mScaledTouchSlop; // Distance a touch can wander before we think the user is scrolling in pixels

    public EQView(Context context)
    {
        this(context, null);
    }

    public EQView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * All sizes are converted to pixels before the paints are set up, and the arrays are cloned
     * from the defaults so each view edits its own copies.
     */
    public EQView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The shared display metrics are set here only if nothing has set them yet, so later
        // instances reuse the first value.
        if (Utils.displayMetrics == null) {
            Utils.displayMetrics = getResources().getDisplayMetrics();
        }

        mPaddingLeft        = Utils.dpToPx(mPaddingLeft);
        mPaddingRight       = Utils.dpToPx(mPaddingRight);
        mPaddingTop         = Utils.dpToPx(mPaddingTop);
        mPaddingBottom      = Utils.dpToPx(mPaddingBottom);
        // Every one of these fields holds a dp or sp value at this point and is converted only
        // here, so a second conversion would scale it twice.
        mTouchThreshold     = Utils.dpToPx(mTouchThreshold);
        mStrokeWidth        = Utils.dpToPx(mStrokeWidth);
        mGraphTextSize      = Utils.spToPx(mGraphTextSize);
        mPointWidth         = Utils.dpToPx(mPointWidth);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EQView);
        // Attribute index 0 of the EQView styleable replaces the size only when the layout defines
        // it; otherwise the converted default is kept.
        mGraphTextSize = attributes.getDimensionPixelSize(0, (int)mGraphTextSize); // override the graph text size from the XML layout
        attributes.recycle();

        mPath1              = new Path();
        mPath2              = new Path();

        mBitmapPaint        = new android.graphics.Paint(android.graphics.Paint.DITHER_FLAG);

        mPaint              = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF00FF00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new TextPaint();
        mTextPaint.density = Utils.displayMetrics.density;
        mTextPaint.setTextSize(mGraphTextSize);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mTextPaint.setShadowLayer(2, 0, 2, 0x80000000);
        mTextPaint.setAntiAlias(true);

        mScaledTouchSlop    = ViewConfiguration.get(context).getScaledTouchSlop();

        mEQ_X               = RESET_X.clone();
        mEQ_Y               = RESET_Y.clone();
        mEQ_QuadY           = RESET_Y.clone();
        mGainRef            = RESET_Y.clone();
        mEQ_Freq            = FREQ.clone();
        mEQ_BassTreble      = RESET_Y.clone();

        // Sized once from the band count at construction; plotGraph fills them from mEQ_X on every
        // redraw.
        mKnots              = new PointF[mEQ_X.length+2];
        mControlPoints1     = new PointF[mEQ_X.length+2];
        mControlPoints2     = new PointF[mEQ_X.length+2];
        for (int i = 0; i < mKnots.length; i++) {
            mKnots[i]           = new PointF(0.0f, 0.0f);
            mControlPoints1[i]  = new PointF(0.0f, 0.0f);
            mControlPoints2[i]  = new PointF(0.0f, 0.0f);
        }

        // Decoded as ARGB_8888; if decoding fails the error is logged or printed and mTextBox
        // stays null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        try {
            mTextBox = BitmapFactory.decodeResource(getResources(), R.drawable.zii_sbxc_eq_text_box, options);
        }
        catch (OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a scrolling parent from taking over the gesture once this view owns the press or drag.
     */
    private void attemptClaimDrag()
    {
        final ViewParent parent = getParent();
        if (parent != null)
        {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Clears only the offscreen bitmap; the screen changes at the next draw.
     */
    public void clearScreen()
    {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Maps a band position to a pixel x inside the padding; with width 320, paddings 24 and
     * MAXFREQ 7, band 3.5 gives 24 + 272 * 3.5 / 7 = 160.
     */
    protected float convertBandToGraphX(float x)
    {
        return mPaddingLeft + ((mWidth-mPaddingLeft-mPaddingRight) * (x-0)) / (MAXFREQ-0);
    }

    /**
     * Gain 0 sits at the vertical centre of the plot area and positive gain goes up; with height
     * 320, top 16 and bottom 24, the centre is 156 and +MAXGAIN maps to 16.
     */
    protected float convertGainToGraphY(float y)
    {
        return mPaddingTop + (mHeight-mPaddingBottom-mPaddingTop)/2.0f - ((mHeight-mPaddingBottom-mPaddingTop)/2.0f) * (y-0)/(MAXGAIN-0);
    }

    /**
     * Inverse of convertBandToGraphX; pixels in the padding give bands below 0 or above MAXFREQ.
     */
    protected float convertGraphXToBand(float x)
    {
        return ((x-mPaddingLeft) * (MAXFREQ-0))/(mWidth-mPaddingLeft-mPaddingRight);
    }

    /**
     * Inverse of convertGainToGraphY; pixels outside the plot area give gains beyond plus or minus
     * MAXGAIN, which callers clamp.
     */
    protected float convertGraphYToGain(float y)
    {
        return ((mPaddingTop + (mHeight-mPaddingBottom-mPaddingTop)/2.0f - y) * (MAXGAIN-0)) /
                ((mHeight-mPaddingBottom-mPaddingTop)/2.0f);
    }

    /**
     * Draws on the screen canvas rather than the bitmap, so fading the labels needs only
     * invalidate and no replot.
     */
    protected void drawOverlay(Canvas canvas)
    {
        if (canvas != null)
        {
            float width = mWidth-mPaddingLeft-mPaddingRight;
            float height = mHeight-mPaddingBottom-mPaddingTop;

            // Converts the 0..1 overlay alpha to 0..255; 0.5 becomes 127.
            int overlayColor = (int)(255.0F * mOverlayAlpha);

            mTextPaint.setTextSize(mGraphTextSize);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Align.CENTER);
            for (int i = 0; i < TEXT_X.length; i++) {
                float x = convertBandToGraphX(STEP_X[i]);
                // Even-indexed frequency labels fade with the overlay, and odd-indexed ones are
                // always fully opaque.
                if ((i % 2) == 0) {
                    mTextPaint.setAlpha(overlayColor);
                    if (overlayColor > 0) {
                        canvas.drawText(TEXT_X[i], x, mHeight-Utils.dpToPx(5), mTextPaint);
                    }
                }
                else {
                    mTextPaint.setAlpha(255);
                    canvas.drawText(TEXT_X[i], x, mHeight-Utils.dpToPx(5), mTextPaint);
                }
            }

            mTextPaint.setTextSize(mGraphTextSize);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Align.RIGHT);
            for (int i = 0; i < TEXT_Y.length; i++) {
                float y = convertGainToGraphY(STEP_Y[i]);
                mTextPaint.setAlpha(overlayColor);
                if (overlayColor > 0) {
                    // Right-aligned 5dp left of the plot area and moved 3dp down so the text lines
                    // up with its gain line.
                    canvas.drawText(TEXT_Y[i], mPaddingLeft-Utils.dpToPx(5), y+Utils.dpToPx(3), mTextPaint);
                }
            }
        }
    }

    /**
     * Clamps and writes the exact bass gain into the bass band after BassTreble has rebuilt the
     * curve.
     */
    protected void ensureBassValueInGraph(float bass)
    {
        if (bass > MAXGAIN) {
            bass = MAXGAIN;
        }
        if (bass < -MAXGAIN) {
            bass = -MAXGAIN;
        }
        mEQ_Y[BASS_INDEX] = bass;
    }

    /**
     * Treble counterpart of ensureBassValueInGraph, writing the clamped value into the treble
     * band.
     */
    protected void ensureTrebleValueInGraph(float treble)
    {
        if (treble > MAXGAIN) {
            treble = MAXGAIN;
        }
        if (treble < -MAXGAIN) {
            treble = -MAXGAIN;
        }
        mEQ_Y[TREBLE_INDEX] = treble;
    }

    /**
     * Reallocates the output array when the band count changed, and passes the references and
     * values truncated to whole percentages; 49.9 becomes 49.
     */
    protected void generateBassTrebleGraph()
    {
        if (mEQ_BassTreble.length != mEQ_Y.length) {
            mEQ_BassTreble = new float[mEQ_Y.length];
        }
        BassTreble.computeEqualization((int)mBassRef, (int)mTrebleRef, (int)mBassValue, (int)mTrebleValue, mEQ_BassTreble);
    }

    /**
     * Hands BassTreble.sumClamped the drag-start gains, the bass/treble curve and mEQ_Y, which
     * callers then read as the edited gains.
     */
    protected void generateGainBassTrebleGraph()
    {
        BassTreble.sumClamped(mGainRef, mEQ_BassTreble, mEQ_Y);
    }

    /**
     * Refreshes both sync gains from the current curve as a side effect, so a later treble read
     * matches this call.
     */
    public float getBassSyncGain()
    {
        mBassSyncGain = mEQ_Y[BASS_INDEX];
        mTrebleSyncGain = mEQ_Y[TREBLE_INDEX];
        return mBassSyncGain;
    }

    /**
     * Recomputes the percentage from the current bass gain before returning it.
     */
    public float getBassValue()
    {
        setBassTrebleValues();
        return mBassValue;
    }

    /**
     * Returns the view's own array, so writes by the caller change what the next plotGraph draws.
     */
    public float[] getEQBands()
    {
        return mEQ_X;
    }

    public float[] getEQGains()
    {
        return mEQ_Y;
    }

    /**
     * Splits the x axis into columns bounded by the midpoints between neighbouring bands and
     * returns the column containing mX, or -1 if mX lies in none of them.
     */
    protected int getNearestEQ_X(final float mX) {
        for (int i = 0; i < mEQ_X.length; i++)
        {
            int leftSearch  = Math.max(i - 1, 0);
            int rightSearch = Math.min(i + 1, mEQ_X.length-1);
            float left      = convertBandToGraphX(mEQ_X[leftSearch]);
            float middle    = convertBandToGraphX(mEQ_X[i]);
            float right     = convertBandToGraphX(mEQ_X[rightSearch]);

            // The end bands have no outer neighbour, so their outer edge is pushed out by twice
            // the padding; with padding 24 and band 0 at x 24, its column starts at (24 - 48 + 24)
            // / 2 = 0.
            if (i == 0) {
                left -= (mPaddingLeft*2.0f);
            }
            if (i == mEQ_X.length-1) {
                right += (mPaddingRight*2.0f);
            }

            if (mX >= ((left+middle)/2.0f) && mX < ((middle+right)/2.0f)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like getBassSyncGain, this refreshes both sync gains before returning the treble one.
     */
    public float getTrebleSyncGain()
    {
        mBassSyncGain = mEQ_Y[BASS_INDEX];
        mTrebleSyncGain = mEQ_Y[TREBLE_INDEX];
        return mTrebleSyncGain;
    }

    public float getTrebleValue()
    {
        setBassTrebleValues();
        return mTrebleValue;
    }

    /**
     * Adds a plus sign only to positive values: 2 gives "+2", 0 gives "0" and -1 gives "-1".
     */
    public String intToSigned(int num)
    {
        String result = "0";
        if (num > 0) {
            result = "+" + String.valueOf(num);
        }
        else {
            result = String.valueOf(num);
        }
        return result;
    }

    //Returns true if this view is inside a scrolling container.
    public boolean isInScrollingContainer()
    {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup)
        {
            if (((ViewGroup) p).shouldDelayChildPressedState())
            {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Same hit test as isTouchingEQ, limited to the bass band's column and using half the touch
     * threshold, so snapping needs a closer touch than plain editing.
     */
    protected boolean isTouchingBass(float x, float y)
    {
        int nearIndex = BASS_INDEX;
        float nearThreshold = mTouchThreshold / 2.0f;

        int leftSearch  = Math.max(nearIndex - 1, 0);
        int rightSearch = Math.min(nearIndex + 1, mEQ_X.length-1);
        float left      = convertBandToGraphX(mEQ_X[leftSearch]);
        float leftY     = convertGainToGraphY(mEQ_Y[leftSearch]);
        float middle    = convertBandToGraphX(mEQ_X[nearIndex]);
        float middleY   = convertGainToGraphY(mEQ_Y[nearIndex]);
        float right     = convertBandToGraphX(mEQ_X[rightSearch]);
        float rightY    = convertGainToGraphY(mEQ_Y[rightSearch]);

        // These widenings apply only when the index is at either end of the band list.
        if (nearIndex == 0) {
            left -= (mPaddingLeft*2.0f);
        }
        if (nearIndex == mEQ_X.length-1) {
            right += (mPaddingRight*2.0f);
        }

        // Inside the band's column: either close to the point, or between the point
        // and the midpoint of the curve towards a neighbouring point
        if (x >= ((left+middle)/2.0f) && x < ((middle+right)/2.0f))
        {
            if (y >= (middleY-nearThreshold) && y < (middleY+nearThreshold)) {
                return true;
            }
            else {
                //Towards the right neighbour
                if (x >= middle && x <= (right+middle)/2.0f) {
                    if (y >= middleY && y <= ((middleY+rightY)/2.0f)) {
                        return true;
                    }
                    else if (y >= ((middleY+rightY)/2.0f) && y <= middleY) {
                        return true;
                    }
                }

                //Towards the left neighbour
                if (x >= (left+middle)/2.0f && x <= middle) {
                    if (y >= ((middleY+leftY)/2.0f) && y <= middleY) {
                        return true;
                    }
                    else if (y >= middleY && y <= ((middleY+leftY)/2.0f)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first band whose column contains x and whose point or half-way curve
     * segment is near y.
     */
    protected boolean isTouchingEQ(float x, float y)
    {
        for (int i = 0; i < mEQ_X.length; i++)
        {
            int leftSearch  = Math.max(i - 1, 0);
            int rightSearch = Math.min(i + 1, mEQ_X.length-1);
            float left      = convertBandToGraphX(mEQ_X[leftSearch]);
            float leftY     = convertGainToGraphY(mEQ_Y[leftSearch]);
            float middle    = convertBandToGraphX(mEQ_X[i]);
            float middleY   = convertGainToGraphY(mEQ_Y[i]);
            float right     = convertBandToGraphX(mEQ_X[rightSearch]);
            float rightY    = convertGainToGraphY(mEQ_Y[rightSearch]);

            if (i == 0) {
                left -= (mPaddingLeft*2.0f);
            }
            if (i == mEQ_X.length-1) {
                right += (mPaddingRight*2.0f);
            }

            // Inside the band's column: either close to the point, or between the point
            // and the midpoint of the curve towards a neighbouring point
            if (x >= ((left+middle)/2.0f) && x < ((middle+right)/2.0f))
            {
                // A touch within mTouchThreshold above or below the point hits regardless of x
                // within the column.
                if (y >= (middleY-mTouchThreshold) && y < (middleY+mTouchThreshold)) {
                    return true;
                }
                else {
                    //Towards the right neighbour
                    if (x >= middle && x <= (right+middle)/2.0f) {
                        if (y >= middleY && y <= ((middleY+rightY)/2.0f)) {
                            return true;
                        }
                        else if (y >= ((middleY+rightY)/2.0f) && y <= middleY) {
                            return true;
                        }
                    }

                    //Towards the left neighbour
                    if (x >= (left+middle)/2.0f && x <= middle) {
                        if (y >= ((middleY+leftY)/2.0f) && y <= middleY) {
                            return true;
                        }
                        else if (y >= middleY && y <= ((middleY+leftY)/2.0f)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same hit test as isTouchingBass, applied to the treble band.
     */
    protected boolean isTouchingTreble(float x, float y)
    {
        int nearIndex = TREBLE_INDEX;
        float nearThreshold = mTouchThreshold / 2.0f;

        int leftSearch  = Math.max(nearIndex - 1, 0);
        int rightSearch = Math.min(nearIndex + 1, mEQ_X.length-1);
        float left      = convertBandToGraphX(mEQ_X[leftSearch]);
        float leftY     = convertGainToGraphY(mEQ_Y[leftSearch]);
        float middle    = convertBandToGraphX(mEQ_X[nearIndex]);
        float middleY   = convertGainToGraphY(mEQ_Y[nearIndex]);
        float right     = convertBandToGraphX(mEQ_X[rightSearch]);
        float rightY    = convertGainToGraphY(mEQ_Y[rightSearch]);

        if (nearIndex == 0) {
            left -= (mPaddingLeft*2.0f);
        }
        if (nearIndex == mEQ_X.length-1) {
            right += (mPaddingRight*2.0f);
        }

        // Inside the band's column: either close to the point, or between the point
        // and the midpoint of the curve towards a neighbouring point
        if (x >= ((left+middle)/2.0f) && x < ((middle+right)/2.0f))
        {
            if (y >= (middleY-nearThreshold) && y < (middleY+nearThreshold)) {
                return true;
            }
            else {
                //Towards the right neighbour
                if (x >= middle && x <= (right+middle)/2.0f) {
                    if (y >= middleY && y <= ((middleY+rightY)/2.0f)) {
                        return true;
                    }
                    else if (y >= ((middleY+rightY)/2.0f) && y <= middleY) {
                        return true;
                    }
                }

                //Towards the left neighbour
                if (x >= (left+middle)/2.0f && x <= middle) {
                    if (y >= ((middleY+leftY)/2.0f) && y <= middleY) {
                        return true;
                    }
                    else if (y >= middleY && y <= ((middleY+leftY)/2.0f)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The graph is rendered into an offscreen bitmap by plotGraph(); here the
     * bitmap is drawn and the axis labels are drawn on top of it.
     * */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The bitmap is created on the first draw and again after onSizeChanged drops it; with a
        // zero size no bitmap is made and nothing is drawn.
        if (mBitmap == null)
        {
            mWidth = getWidth();
            mHeight = getHeight();

            if (mWidth > 0 && mHeight > 0)
            {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                if (mBitmap != null) {
                    mCanvas = new Canvas(mBitmap);
                }
                // Runs after mCanvas is set, since plotGraph draws nothing without it.
                plotGraph();
            }
        }

        if (mBitmap != null)
        {
            canvas.save();
            // The bitmap holds the curve and points, and the labels are drawn over it on each
            // frame.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            drawOverlay(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The cast expects the state produced by onSaveInstanceState below.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        mEQ_X          = ss.eq_x;
        mEQ_Y          = ss.eq_y;
        mEQ_QuadY      = ss.eq_quady;
        mBassValue     = ss.bass;
        mTrebleValue   = ss.treble;
        // mGainRef, the sync flags and the sync gains are not part of the saved state and keep
        // their current values.
        mEQ_Freq       = ss.eq_freq;
        mEQ_BassTreble = ss.eq_basstreble;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Stores the band, gain, read-back and bass/treble arrays together with the two
        // percentages.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.eq_x             = mEQ_X;
        ss.eq_y             = mEQ_Y;
        ss.eq_quady         = mEQ_QuadY;
        ss.bass             = mBassValue;
        ss.treble           = mTrebleValue;
        ss.eq_freq          = mEQ_Freq;
        ss.eq_basstreble    = mEQ_BassTreble;
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "[onSizeChanged] w = " + w + ", h = " + h);

        // Dropping the bitmap makes the next onDraw rebuild it at the new size and replot.
        mBitmap = null;
        invalidate();
    }

    /**
     * Clears the value box index and captures the reference gains, so a snapped drag rebuilds the
     * curve from the gains at drag start.
     */
    void onStartTrackingTouch()
    {
        mIsDragging = true;
        mCurrentIndex = -1;
        setBassTrebleRef();
        // Seeds the read-back gains with the current ones so bands the readback cannot find keep
        // sensible values.
        if (READBACK_QUAD_GRAPH) {
            for (int i = 0; i < mEQ_Y.length; i++) {
                mEQ_QuadY[i] = mEQ_Y[i];
            }
        }
        if (mValueChangedListener != null) {
            mValueChangedListener.onStartTrackingTouch(this);
        }
    }

    /**
     * With readback on, the read-back gains replace the edited ones before the listener sees them;
     * the listener then gets the final values and the stop event in that order.
     */
    void onStopTrackingTouch()
    {
        mIsDragging = false;
        mCurrentIndex = -1;
        if (READBACK_QUAD_GRAPH) {
            for (int i = 0; i < mEQ_Y.length; i++) {
                mEQ_Y[i] = mEQ_QuadY[i];
            }
        }
        if (mValueChangedListener != null) {
            mValueChangedListener.onEQValueChanged(this, mEQ_X, mEQ_Y, mIsSnapBass, mIsSnapTreble);
            mValueChangedListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // getAction() keeps the pointer index bits, so secondary-pointer actions match no case
        // here and are ignored.
        final float x = event.getX();
        final float y = event.getY();

        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:

                // Drops a delayed press still pending from an earlier gesture.
                removeCallbacks(mTouchDownRunnable);

                // A press still marked from an earlier gesture is closed first, so the listener
                // sees onTouchUp before any new onTouchDown.
                if (mIsTouchDown) {
                    mTouchDownX = -1.0F;
                    mTouchDownY = -1.0F;
                    mIsTouchDown = false;
                    plotGraph();
                    invalidate();
                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }
                if (isTouchingEQ(x, y)) {
                    // Inside a scrolling container the press waits TAP_TIMEOUT ms, and a scroll
                    // that starts earlier reaches UP or CANCEL first, which removes the pending
                    // runnable.
                    if (isInScrollingContainer()) // if we are in a scrolling container, wait a bit before we process the user's action
                    {
                        mTouchDownX = event.getX();
                        mTouchDownY = event.getY();

                        postDelayed(mTouchDownRunnable, TAP_TIMEOUT);
                    }
                    else
                    {
                        mTouchDownX = event.getX();
                        mTouchDownY = event.getY();

                        mTouchDownRunnable.run();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mIsDragging)
                {
                    trackTouchEvent(event);
                }
                else
                {
                    // Once the touch has moved past the slop while on the curve, start dragging
                    if (mIsTouchDown &&
                            (abs(x - mTouchDownX) > mScaledTouchSlop || abs(y - mTouchDownY) > mScaledTouchSlop)
                            && isTouchingEQ(x, y))
                    {
                        setPressed(true);
                        onStartTrackingTouch();

                        //A vertical move may snap to the bass or treble point
                        if (abs(y - mTouchDownY) > mScaledTouchSlop) {
                            mIsSnapBass = isTouchingBass(x, y);
                            mIsSnapTreble = isTouchingTreble(x, y);
                        }

                        trackTouchEvent(event);

                        // if the control is a scrollable view, attempt to prevent it from scrolling when drag starts
                        attemptClaimDrag();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // The last position is applied before onStopTrackingTouch, and the snap flags are
                // cleared only afterwards so the final onEQValueChanged still reports them.
                if (mIsDragging)
                {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    mIsSnapBass     = false;
                    mIsSnapTreble   = false;
                    setPressed(false);
                }
                removeCallbacks(mTouchDownRunnable);
                if (mIsTouchDown) {
                    mTouchDownX = -1.0F;
                    mTouchDownY = -1.0F;
                    mIsTouchDown = false;
                    plotGraph();
                    invalidate();
                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:

                // A cancel ends the drag without applying the event's position.
                if (mIsDragging)
                {
                    onStopTrackingTouch();
                    mIsSnapBass     = false;
                    mIsSnapTreble   = false;
                    setPressed(false);
                }
                removeCallbacks(mTouchDownRunnable);
                if (mIsTouchDown) {
                    mTouchDownX = -1.0F;
                    mTouchDownY = -1.0F;
                    mIsTouchDown = false;
                    plotGraph();
                    invalidate();
                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Redraws the offscreen bitmap: grid lines, the curve through the EQ points,
     * the bass and treble points and the value text box.
     *
     * With READBACK_QUAD_GRAPH, the drawn curve is read back from the bitmap at
     * every band to find the gain that is actually shown.
     */
    protected void plotGraph()
    {
        // The bass/treble percentages are refreshed even when there is no bitmap to draw into.
        setBassTrebleValues();

        if (mCanvas != null && mBitmap != null)
        {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            //Highlight overlay while the view is touched
            if (mIsTouchDown) {
                // A faint tint over the whole bitmap marks the active press.
                mCanvas.drawColor(0x11C0E9F8);
            }

            float graphWidth = mWidth-mPaddingLeft-mPaddingRight;
            float graphHeight = mHeight-mPaddingBottom-mPaddingTop;

            // Stroke width 0 gives hairline grid lines independent of density.
            mPaint.setAntiAlias(false);
            mPaint.setColor(0x19FFFFFF);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeWidth(0.0F);

            // Draw the zero line
            mCanvas.drawLine(0.0F, mPaddingTop + (graphHeight/2.0f),
                    mWidth, (graphHeight/2.0f) + mPaddingTop, mPaint);

            // Draw the vertical band lines
            for (int i = 0; i < mEQ_X.length; i++) {
                float x = convertBandToGraphX(mEQ_X[i]);
                mCanvas.drawLine(x, mHeight-mPaddingBottom, x, mPaddingTop, mPaint);
            }

            // Draw the curves
            mPath2.reset();

            // Adds a knot one band before the first and one after the last, each with the gain of
            // its end band; with 8 bands the knot x values are -1, 0..7 and 8, so the curve runs
            // on into the padding.
            mKnots[0].x = -1;
            mKnots[0].y = mEQ_Y[0];
            for (int i = 1; i < mKnots.length-1; i++) {
                mKnots[i].x = mEQ_X[i-1];
                mKnots[i].y = mEQ_Y[i-1];
            }
            mKnots[mKnots.length-1].x = mEQ_X.length;
            mKnots[mKnots.length-1].y = mEQ_Y[mEQ_Y.length-1];

            // Segment i-1 runs from knot i-1 to knot i, using the control points of the same
            // index.
            BezierSpline.computeControlPoints(mKnots, mControlPoints1, mControlPoints2);

            mPath2.moveTo(convertBandToGraphX(mKnots[0].x), convertGainToGraphY(mKnots[0].y));
            for (int i = 1; i < mKnots.length; i++) {
                mPath2.cubicTo(convertBandToGraphX(mControlPoints1[i-1].x), convertGainToGraphY(mControlPoints1[i-1].y),
                        convertBandToGraphX(mControlPoints2[i-1].x), convertGainToGraphY(mControlPoints2[i-1].y),
                        convertBandToGraphX(mKnots[i].x), convertGainToGraphY(mKnots[i].y));
            }

            // mPath1 is the curve closed down to the bottom edge, giving the filled area under it,
            // while mPath2 stays the open outline.
            mPath1.reset();
            mPath1.addPath(mPath2);
            mPath1.lineTo(convertBandToGraphX(mKnots[mKnots.length-1].x), mHeight);
            mPath1.lineTo(convertBandToGraphX(mKnots[0].x), mHeight);
            mPath1.lineTo(convertBandToGraphX(mKnots[0].x), convertGainToGraphY(mKnots[0].y));

            // Start and end colours are equal, so the area under the curve gets a uniform
            // translucent fill.
            LinearGradient shader = new LinearGradient(0, mHeight/2, 0, mHeight,
                    0x8025252F, 0x8025252F, Shader.TileMode.CLAMP);

            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setShader(shader);

            mCanvas.drawPath(mPath1, mPaint);

            // Removes the shader so the following strokes and circles use the plain paint colour.
            mPaint.setShader(null);

            // Draw the outline
            mPaint.setAntiAlias(true);
            mPaint.setColor(0xBBFFFFFF);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mStrokeWidth);

            mCanvas.drawPath(mPath2, mPaint);

            // Automatically read back the quad graph to see what is the real interpolation
            if (READBACK_QUAD_GRAPH && mIsDragging) {
                for (int i = 0; i < mEQ_X.length; i++)
                {
                    int nearX   = (int)convertBandToGraphX(mEQ_X[i]);
                    int listOfX[] = { nearX }; // use this to read back the color of the curve on each point.

                    for (int x = 0; x < listOfX.length; x++) {
                        for (int y = 0; y < mHeight; y++) {
                            int color = mBitmap.getPixel(listOfX[x], y); // get the color of the points on the current X plane
                            if (color == Color.WHITE) {
                                float origY = convertGraphYToGain(y + (mStrokeWidth/2.0f));
                                if (abs(origY - mEQ_Y[i]) > 0.1f)   // if origY different from mEQ_Y sufficiently
                                    mEQ_QuadY[i] = origY;           // it is suitable since we really got a correct curve pixel
                                else                                // otherwise, it's just the solid straight line or the shadow of the point
                                    mEQ_QuadY[i] = mEQ_Y[i];        // cheat by making it the same value

                                if (mEQ_QuadY[i] > MAXGAIN) {
                                    mEQ_QuadY[i] = MAXGAIN;
                                }
                                if (mEQ_QuadY[i] < -MAXGAIN) {
                                    mEQ_QuadY[i] = -MAXGAIN;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            int y = (int) Utils.dpToPx(1);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);

            // Draw the red bass point
            float x = convertBandToGraphX(mEQ_X[BASS_INDEX]);
            float _y = convertGainToGraphY(mEQ_Y[BASS_INDEX]);
            mPaint.setColor(0xFFFF0D74);
            mCanvas.drawCircle(x, _y, Utils.dpToPx(7), mPaint);
            mPaint.setColor(0xFFFFFFFF);
            mCanvas.drawCircle(x, _y, Utils.dpToPx(4), mPaint);

            //Draw the shadow of the bass
            if (mIsSnapBass) {
                mPaint.setColor(0x33FF0D74);
                mCanvas.drawCircle(x, _y, Utils.dpToPx(50), mPaint);
            }

            // Draw the cyan treble point
            x = convertBandToGraphX(mEQ_X[TREBLE_INDEX]);
            _y = convertGainToGraphY(mEQ_Y[TREBLE_INDEX]);
            mPaint.setColor(0xFF00FFFF);
            mCanvas.drawCircle(x, _y, Utils.dpToPx(7), mPaint);
            mPaint.setColor(0xFFFFFFFF);
            mCanvas.drawCircle(x, _y, Utils.dpToPx(4), mPaint);

            //Draw the shadow of the treble
            if (mIsSnapTreble) {
                mPaint.setColor(0x3300FFFF);
                mCanvas.drawCircle(x, _y, Utils.dpToPx(50), mPaint);
            }

            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFF0D74);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeWidth(mPointWidth);

            if (mIsTouchDown)
            {
                // Bands in the left half get the box on the right of their point and the rest on
                // the left; with 8 bands, indices 0 to 3 open to the right.
                boolean hLeft = (mCurrentIndex >= mEQ_X.length/2)?false:true;

                Rect textBoxRect;
                int textBoxX = 0;
                int textBoxY = 0;

                try
                {
                    // Returning here leaves plotGraph after the curve and points are already
                    // drawn.
                    if (mTextBox == null || mCurrentIndex < 0) {
                        return;
                    }
                    int ptx = (int)convertBandToGraphX(mEQ_X[mCurrentIndex]);
                    int pty = (int)convertGainToGraphY(mEQ_Y[mCurrentIndex]);

                    int origWidth = mTextBox.getWidth();
                    int origHeight = mTextBox.getHeight();

                    // The gap is the box height plus the larger of a twelfth of the view width and
                    // 10dp; with a 60px box, width 320 and 10dp equal to 20px, it is 60 + 26 = 86.
                    int imgMargin = origHeight + Math.max(getWidth()/12, (int)Utils.dpToPx(10));

                    textBoxX = ptx + imgMargin;
                    textBoxY = pty - imgMargin;
                    // Keeps the box from going above the top edge.
                    if (textBoxY < 0) {
                        textBoxY = 0;
                    }

                    int width = origWidth;
                    int height = origHeight;

                    int rightX = textBoxX + width;
                    int bottomY = textBoxY + height;

                    // For right-side bands the box is placed left of the point instead, and the
                    // bottom edge is clamped so the top never goes above 0.
                    if (hLeft == false) {
                        rightX = ptx - imgMargin;
                        bottomY = pty - imgMargin + height;
                        if (bottomY < height) {
                            bottomY = height;
                        }

                        textBoxX = rightX - width;
                        textBoxY = bottomY - height;
                    }

                    textBoxRect = new Rect(textBoxX, textBoxY, rightX, bottomY);
                    mCanvas.drawBitmap(mTextBox, null, textBoxRect, null);

                    // A snapped drag shows the bass or treble label below the box and a gain,
                    // while a plain drag shows the band's frequency and gain.
                    if (mIsSnapBass || mIsSnapTreble)
                    {
                        mTextPaint.setTextAlign(Align.CENTER);
                        mTextPaint.setColor(0xFF999999);
                        mTextPaint.setTextSize((int)Utils.spToPx(10));
                        String freqText = (mIsSnapTreble)?getResources().getString(R.string.treble):getResources().getString(R.string.bass);
                        mCanvas.drawText(freqText, textBoxX+width/2, bottomY+Utils.dpToPx(9), mTextPaint);

                        mTextPaint.setColor(Color.WHITE);
                        mTextPaint.setTextSize((int)Utils.spToPx(16));
                        String gainText = "";

                        float useTrebleGain = 0.0f;
                        // With symmetrical sync the shown gain is the synced bass or treble gain
                        // clamped to the range; otherwise it is the touched band's own gain.
                        if (SYMMETRICAL_BASSTREBLE_SYNC) {
                            if (mIsSnapTreble) {
                                useTrebleGain = mTrebleSyncGain;
                            }
                            else {
                                useTrebleGain = mBassSyncGain;
                            }
                            if (useTrebleGain > MAXGAIN) {
                                useTrebleGain = MAXGAIN;
                            }
                            if (useTrebleGain < -MAXGAIN) {
                                useTrebleGain = -MAXGAIN;
                            }
                        }
                        else {
                            useTrebleGain = mEQ_Y[mCurrentIndex];
                        }

                        // Half steps round to the nearest 0.5: 1.26 doubles to 2.52, rounds to 3
                        // and shows as 1.5; whole steps go through roundDownInt, so 1.7 shows as
                        // 1.
                        if (USE_HALF_STEP) {
                            gainText = String.format("%.1f dB", ((float)Math.round(useTrebleGain*2.0F)/2.0F));
                        }
                        else {
                            gainText = String.format("%d dB", roundDownInt(useTrebleGain));
                        }
                        mCanvas.drawText(gainText, textBoxX+width/2, textBoxY+height/2 + Utils.dpToPx(6), mTextPaint);

                    }
                    else
                    {
                        int freqNum = (int)mEQ_Freq[mCurrentIndex];

                        mTextPaint.setTextAlign(Align.CENTER);
                        mTextPaint.setColor(Color.WHITE);
                        mTextPaint.setTextSize((int)Utils.spToPx(14));
                        String freqText = String.format("%d Hz", freqNum);
                        mCanvas.drawText(freqText, textBoxX+width/2, bottomY-Utils.dpToPx(10), mTextPaint);

                        String gainText = String.format("%.1f dB", mEQ_Y[mCurrentIndex]);
                        mCanvas.drawText(gainText, textBoxX+width/2, textBoxY+height/2 - Utils.dpToPx(4), mTextPaint);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (mIsBassSyncEnabled || mIsTrebleSyncEnabled)
            {
                boolean hLeft = (mCurrentIndex >= mEQ_X.length/2)?false:true;

                Rect textBoxRect;
                int textBoxX = 0;
                int textBoxY = 0;

                try
                {
                    if (mTextBox == null || mCurrentIndex < 0) {
                        return;
                    }
                    int ptx = (int)convertBandToGraphX(mEQ_X[mCurrentIndex]);
                    int pty = (int)convertGainToGraphY(mEQ_Y[mCurrentIndex]);

                    int origWidth = mTextBox.getWidth();
                    int origHeight = mTextBox.getHeight();

                    int imgMargin = origHeight + Math.max(getWidth()/12, (int)Utils.dpToPx(10));

                    textBoxX = ptx + imgMargin/2;
                    textBoxY = pty - imgMargin;
                    if (textBoxY < 0) {
                        textBoxY = 0;
                    }

                    int width = origWidth;
                    int height = origHeight;

                    int rightX = textBoxX + width;
                    int bottomY = textBoxY + height;

                    if (hLeft == false) {
                        rightX = ptx - imgMargin/2;
                        bottomY = pty - imgMargin + height;
                        if (bottomY < height) {
                            bottomY = height;
                        }

                        textBoxX = rightX - width;
                        textBoxY = bottomY - height;
                    }

                    textBoxRect = new Rect(textBoxX, textBoxY, rightX, bottomY);
                    mCanvas.drawBitmap(mTextBox, null, textBoxRect, null);

                    mTextPaint.setTextAlign(Align.CENTER);
                    mTextPaint.setColor(0xFF999999);
                    mTextPaint.setTextSize((int)Utils.spToPx(10));
                    String freqText = (mIsTrebleSyncEnabled)?getResources().getString(R.string.treble):getResources().getString(R.string.bass);
                    mCanvas.drawText(freqText, textBoxX+width/2, bottomY+Utils.dpToPx(9), mTextPaint);

                    mTextPaint.setColor(Color.WHITE);
                    mTextPaint.setTextSize((int)Utils.spToPx(16));
                    String gainText = "";

                    float useTrebleGain = 0.0f;
                    if (mIsTrebleSyncEnabled) {
                        useTrebleGain = mTrebleSyncGain;
                    }
                    else {
                        useTrebleGain = mBassSyncGain;
                    }
                    if (useTrebleGain > MAXGAIN) {
                        useTrebleGain = MAXGAIN;
                    }
                    if (useTrebleGain < -MAXGAIN) {
                        useTrebleGain = -MAXGAIN;
                    }

                    if (USE_HALF_STEP) {
                        gainText = String.format("%.1f dB", ((float)Math.round(useTrebleGain*2.0F)/2.0F));
                    }
                    else {
                        gainText = String.format("%d dB", roundDownInt(useTrebleGain));
                    }
                    mCanvas.drawText(gainText, textBoxX+width/2, textBoxY+height/2 + Utils.dpToPx(6), mTextPaint);


                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Moves the value 0.005 away from zero and truncates, so 2.996 gives 3 but 2.99 gives 2, and
     * -1.7 gives -1.
     */
    public int roundDownInt(float input) {
        return (input < 0)?(int)(input-0.005F):(int)(input+0.005F);
    }

    public String roundDownIntSigned(float input) {
        return intToSigned(roundDownInt(input));
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
     */
    public int roundUpInt(float input) {
        return (input < 0)?(int)(input-0.5F):(int)(input+0.5F);
    }

    public String roundUpIntSigned(float input) {
        return intToSigned(roundUpInt(input));
    }

    /**
     * Enabling anchors the value box at the bass band; disabling clears mCurrentIndex whatever the
     * treble sync flag is.
     */
    public void setBassSync(boolean value, boolean update)
    {
        if (value) {
            mCurrentIndex = BASS_INDEX;
        }
        else {
            mCurrentIndex = -1;
        }
        mIsBassSyncEnabled = value;
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Turns the gain into a percentage, so MAXGAIN/2 gives 50, rebuilds the curve from the
     * references last captured by setBassTrebleRef with the current treble percentage, and pins
     * the bass band to the exact value.
     */
    public void setBassSyncGain(float value, boolean update)
    {
        mBassSyncGain = value;
        mBassValue = (100*mBassSyncGain)/MAXGAIN;
        generateBassTrebleGraph();
        generateGainBassTrebleGraph();
        ensureBassValueInGraph(mBassSyncGain);
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Clones the gains so later edits to mEQ_Y leave the reference untouched.
     */
    public void setBassTrebleRef()
    {
        mBassRef = (mEQ_Y[BASS_INDEX]/MAXGAIN)*100;
        mTrebleRef = (mEQ_Y[TREBLE_INDEX]/MAXGAIN)*100;
        mGainRef = mEQ_Y.clone();
    }

    public void setBassTrebleValues()
    {
        mBassValue = (mEQ_Y[BASS_INDEX]/MAXGAIN)*100;
        mTrebleValue = (mEQ_Y[TREBLE_INDEX]/MAXGAIN)*100;
    }

    /**
     * Clones the input; plotGraph fills mKnots, sized at construction, from this array, so its
     * length must stay the band count.
     */
    public void setEQBands(float eqBands[], boolean update)
    {
        mEQ_X = eqBands.clone();
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Clones the input; its length must match the band array for the plot and hit tests to line
     * up.
     */
    public void setEQGains(float eqGains[], boolean update)
    {
        mEQ_Y = eqGains.clone();
        if (update){
            plotGraph();
            invalidate();
        }
    }

    /**
     * Only invalidates, since the labels this alpha affects are drawn in onDraw.
     */
    public void setOverlayAlpha(float mAlpha)
    {
        mOverlayAlpha = mAlpha;
        invalidate();
    }

    public void setShadow(boolean enable, boolean update)
    {
        mIsShadowEnabled = enable;
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * If decoding fails, mTextBox keeps its previous bitmap; the graph is replotted either way.
     */
    public void setTextboxResource(int textboxResourceId)
    {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inDither = false;

        try {
            mTextBox = BitmapFactory.decodeResource(getResources(), textboxResourceId, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        plotGraph();
        invalidate();
    }

    /**
     * Treble counterpart of setBassSync; disabling clears mCurrentIndex even when bass sync stays
     * on.
     */
    public void setTrebleSync(boolean value, boolean update)
    {
        if (value) {
            mCurrentIndex = TREBLE_INDEX;
        }
        else {
            mCurrentIndex = -1;
        }

        mIsTrebleSyncEnabled = value;
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Treble counterpart of setBassSyncGain, using the current bass percentage and pinning the
     * treble band to the exact value.
     */
    public void setTrebleSyncGain(float value, boolean update)
    {
        mTrebleSyncGain = value;
        mTrebleValue = (100*mTrebleSyncGain)/MAXGAIN;
        generateBassTrebleGraph();
        generateGainBassTrebleGraph();
        ensureTrebleValueInGraph(mTrebleSyncGain);
        if (update) {
            plotGraph();
            invalidate();
        }
    }

    public void setValueChangedListener(ValueChangedListener listener)
    {
        mValueChangedListener = listener;
    }

    /**
     * Sets the gain of the band under the finger, or of the snapped band, from the finger's y,
     * clamped to the range; a y at the top padding line gives MAXGAIN.
     */
    protected void trackTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        int nearIndex = getNearestEQ_X(x);
        // While snapped, the finger may leave the band's column and still edit that band.
        if (mIsSnapBass) {
            nearIndex = BASS_INDEX;
        }
        else if (mIsSnapTreble) {
            nearIndex = TREBLE_INDEX;
        }

        if (nearIndex >= 0 && nearIndex < mEQ_X.length)
        {
            mEQ_Y[nearIndex] = convertGraphYToGain(y);
            if (mEQ_Y[nearIndex] > MAXGAIN) {
                mEQ_Y[nearIndex] = MAXGAIN;
            }
            if (mEQ_Y[nearIndex] < -MAXGAIN) {
                mEQ_Y[nearIndex] = -MAXGAIN;
            }

            // A snapped edit rebuilds every band from the drag-start gains and the new bass/treble
            // percentages, and then restores the exact bass and treble gains.
            if (mIsSnapBass || mIsSnapTreble)
            {
                setBassTrebleValues();
                mBassSyncGain = mEQ_Y[BASS_INDEX];
                mTrebleSyncGain = mEQ_Y[TREBLE_INDEX];
                generateBassTrebleGraph();
                generateGainBassTrebleGraph();
                ensureBassValueInGraph(mBassSyncGain);
                ensureTrebleValueInGraph(mTrebleSyncGain);
            }
            mCurrentIndex = nearIndex;

            plotGraph();
            invalidate();

            // Only snapped drags report values while moving; plain drags report once in
            // onStopTrackingTouch.
            if (mIsSnapBass || mIsSnapTreble)
            {
                if (mValueChangedListener != null) {
                    mValueChangedListener.onEQValueChanged(this, mEQ_X, mEQ_Y, mIsSnapBass, mIsSnapTreble);
                }
            }

        }
    }

    /**
     * Draws a small round icon showing an EQ curve, independent of any view; the size fields are
     * static, so each getBitmap call sets the size every conversion uses.
     */
    public static class EQImage
    {
        private static float sPaddingLeft               = Utils.dpToPx(10);
        private static float sPaddingRight              = Utils.dpToPx(10);
        private static float sPaddingTop                = Utils.dpToPx(15);
        private static float sPaddingBottom             = Utils.dpToPx(15);
        private static float sStrokeWidth               = Utils.dpToPx(2);
        private static int sWidth                       = (int)Utils.dpToPx(48);
        private static int sHeight                      = (int)Utils.dpToPx(48);

        private static float convertBandToGraphX(float x)
        {
            return sPaddingLeft + ((sWidth-sPaddingLeft-sPaddingRight) * (x-0)) / (MAXFREQ-0);
        }

        private static float convertGainToGraphY(float y)
        {
            return sPaddingTop + (sHeight-sPaddingBottom-sPaddingTop)/2.0f - ((sHeight-sPaddingBottom-sPaddingTop)/2.0f) * (y-0)/(MAXGAIN-0);
        }

        /**
         * Returns null if either array is null or the bitmap cannot be created. The knots are the
         * bands themselves with no extra end points, so the curve stops at the first and last
         * band.
         */
        public static Bitmap getBitmap(int width, int height, float eqbands[], float eqgains[])
        {
            Bitmap icon = null;

            if (eqbands != null && eqgains != null) {
                sWidth      = width;
                sHeight     = height;

                try
                {

                    icon = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);

                    Canvas iconCanvas = new Canvas(icon);
                    Paint paint = new Paint();
                    Path path = new Path();

                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(0x808E9FBD);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(sStrokeWidth);

                    float halfStrokeWidth = sStrokeWidth/2.0f;
                    // A 360-degree arc inset by half the stroke draws a full ring that is not
                    // clipped at the bitmap edges.
                    iconCanvas.drawArc(new RectF(halfStrokeWidth, halfStrokeWidth, sWidth-halfStrokeWidth, sHeight-halfStrokeWidth), 90, 360, false, paint);

                    PointF mRequiredKnots[]            = new PointF[eqbands.length];
                    PointF mRequiredControlPoints1[]   = new PointF[eqbands.length];
                    PointF mRequiredControlPoints2[]   = new PointF[eqbands.length];
                    for (int i = 0; i < mRequiredKnots.length; i++) {
                        mRequiredKnots[i]           = new PointF(0.0f, 0.0f);
                        mRequiredControlPoints1[i]  = new PointF(0.0f, 0.0f);
                        mRequiredControlPoints2[i]  = new PointF(0.0f, 0.0f);
                    }

                    path.reset();

                    // eqgains is read at every index of eqbands; if it is shorter, the exception
                    // is caught and the returned icon holds only the ring.
                    for (int i = 0; i < mRequiredKnots.length; i++) {
                        mRequiredKnots[i].x = eqbands[i];
                        mRequiredKnots[i].y = eqgains[i];
                    }

                    BezierSpline.computeControlPoints(mRequiredKnots, mRequiredControlPoints1, mRequiredControlPoints2);

                    path.moveTo(convertBandToGraphX(mRequiredKnots[0].x), convertGainToGraphY(mRequiredKnots[0].y));
                    for (int i = 1; i < mRequiredKnots.length; i++) {
                        path.cubicTo(convertBandToGraphX(mRequiredControlPoints1[i-1].x), convertGainToGraphY(mRequiredControlPoints1[i-1].y),
                                convertBandToGraphX(mRequiredControlPoints2[i-1].x), convertGainToGraphY(mRequiredControlPoints2[i-1].y),
                                convertBandToGraphX(mRequiredKnots[i].x), convertGainToGraphY(mRequiredKnots[i].y));
                    }


                    // Draw the outline
                    paint.setAntiAlias(true);
                    paint.setColor(0xBBFFFFFF);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(sStrokeWidth);

                    iconCanvas.drawPath(path, paint);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return icon;
        }

    }

    /**
     * Marks the press, claims the gesture from the parent, replots with the tint and tells the
     * listener; it runs at once or after TAP_TIMEOUT.
     */
    protected Runnable mTouchDownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mIsTouchDown = true;
            attemptClaimDrag();
            plotGraph();
            invalidate();
            if (mValueChangedListener != null) {
                mValueChangedListener.onTouchDown(EQView.this);
            }
        }
    };

    /**
     * A drag gets onTouchDown, onStartTrackingTouch, onEQValueChanged (while snapped and again at
     * the end), onStopTrackingTouch and then onTouchUp, and the arrays passed are the view's own.
     */
    public interface ValueChangedListener
    {
        public abstract void onEQValueChanged(View view, float eqbands[], float eqgains[], boolean bassSnapped, boolean trebleSnapped);
        public abstract void onTouchDown(View view);
        public abstract void onTouchUp(View view);
        public abstract void onStartTrackingTouch(View view);
        public abstract void onStopTrackingTouch(View view);

    }

    /**
     * Carries the view's arrays and bass/treble percentages through a Parcel; the Parcel
     * constructor must read fields in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState
    {
        float eq_x[];
        float eq_y[];
        float eq_quady[];
        float bass;
        float treble;
        float eq_freq[];
        float eq_basstreble[];

        private SavedState(Parcel input)
        {
            super(input);
            eq_x = input.createFloatArray();
            eq_y = input.createFloatArray();
            eq_quady = input.createFloatArray();
            bass = input.readFloat();
            treble = input.readFloat();
            eq_freq = input.createFloatArray();
            eq_basstreble = input.createFloatArray();
        }

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeFloatArray(eq_x);
            dest.writeFloatArray(eq_y);
            dest.writeFloatArray(eq_quady);
            dest.writeFloat(bass);
            dest.writeFloat(treble);
            dest.writeFloatArray(eq_freq);
            dest.writeFloatArray(eq_basstreble);
        }

        /**
         * Lets the platform rebuild SavedState from a Parcel through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>()
                {
                    @Override
                    public SavedState createFromParcel(Parcel in)
                    {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size)
                    {
                        return new SavedState[size];
                    }
                };
    }
}
