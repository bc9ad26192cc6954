/*
 * Draws a ring of colour slices on the dial inherited from DialSeekBarView and reports which slice
 * a finger touches. setNumberOfSegments fills the slice list. drawSeekBar then reads one stored
 * colour per slice from preferences, and drawMulticolorDial builds each slice as a closed path
 * between an outer and an inner arc. Those paths are kept in draw order, so onTouchEvent can test
 * a touch point against them and pass the matching index to the registered listener. Until the
 * first draw the path list is empty, so every touch reports -1.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.sbconnect.PreferencesUtils;
import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.logic.sbxapplogic.Log;

import java.util.ArrayList;
import java.util.Random;

public class DialColorChooserView extends DialSeekBarView {
	public DialColorChooserView(Context context) {
		super(context);
		// Every constructor puts the inherited dial into picker mode, which drawSeekBar checks
		// before it paints.
		mIsPicker = true;
		USE_ARC_DIAL = true;
	}

	public DialColorChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsPicker = true;
		USE_ARC_DIAL = true;
	}

	public DialColorChooserView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mIsPicker = true;
		USE_ARC_DIAL = true;
	}

	private ArrayList<DialColorData> mSlices = new ArrayList<DialColorData>();
	private Paint mBorder = new Paint();
	private ArrayList<String> mSliceColors = new ArrayList<String>();
	private ArrayList<Path> mOvalValues = new ArrayList<Path>();
	private setOnClickListener mOnClickListener = null;
	private static final int DIAL_CHOOSER_EQUAL_SEGMENTS = 1;
	/**
	 * Static, so it is shared by every instance and holds the result of the latest ACTION_DOWN hit
	 * test on any of them.
	 */
	public static boolean IS_PATH_FOUND = false;
	/**
	 * Base preference key for slice colours: slice i reads key DIAL_CHOOSER_COLOR + i, so slice 2
	 * reads 102.
	 */
	public static final int DIAL_CHOOSER_COLOR=100;
	public static final int DIAL_CHOOSER_ALPHA=200;
	public static final int DIAL_CHOOSER_LIGHTNESS=300;

	public void setOnClickListener(setOnClickListener listener) {
		mOnClickListener = listener;
	}

	private void addSector(DialColorData sector) {
		mSlices.add(sector);
		postInvalidate();
	}

	private void createArc(Path path, RectF oval, float sweepAngle,
			float startAngle, float sweepSegment) {
		// addArc starts a new contour, while arcTo links the arc to the path's last point, which
		// is how the inner arc joins the outer one into one outline.
		if (sweepAngle == 360f)
			path.addArc(oval, startAngle, sweepSegment);
		else
			path.arcTo(oval, startAngle, sweepSegment);
	}

	private void drawMulticolorDial(int skwidth, RectF mBounds, int left,
			int top, int bottom, int right) {

		float x = mWidth / 2;
		float y = mHeight / 2;
		float innerRad;

		if (x < y) {
			innerRad = x;
		} else {
			innerRad = y;
		}
		// The inner radius scales with the stroke width: a stroke of 60 and a 200-pixel half-size
		// give 60*200/120 = 100.
		float outerRad = (skwidth * innerRad) / 120;
		float total = 0;
		for (DialColorData sector : mSlices) {
			total += sector.getSectorValue();
		}
		int pos = 0;
		float startAngle = 120;
		mOvalValues.clear();
		for (DialColorData sector : mSlices) {
			Path path = sector.getPath();
			path.reset();
			float sweepAngle;
			Random rand = new Random();
			// Slices share 300 degrees starting at 120. With 4 equal slices each sweeps 75, so
			// they start at 120, 195, 270 and 345.
			sweepAngle = (sector.getSectorValue() / total) * 300f;

			int randomColor = Color.argb(255, (int) sector.getSectorValue(),
					rand.nextInt(256), rand.nextInt(256));
			mPaint.setColor(randomColor);
			// Only the first seven slices take a stored colour; any later slice keeps the random
			// colour set above.
			if (pos < 7) {
				if (mSliceColors != null) {
					mPaint.setColor(Color.parseColor(mSliceColors.get(pos)));
					pos++;
				}
			}

			mBorder.setStyle(Paint.Style.STROKE);
			mBorder.setStrokeWidth(4);

			// outer arc
			mBounds.set(left, top, right, bottom);
			createArc(path, mBounds, sweepAngle, startAngle, sweepAngle);
			// for inner arc
			mBounds.set(x - outerRad, y - outerRad, x + outerRad, y + outerRad);
			// The inner arc runs backwards from the slice's end angle, so after close() the
			// outline is a band segment.
			createArc(path, mBounds, sweepAngle, startAngle + sweepAngle,
					-sweepAngle);

			path.close();
			sector.getRegion().set((int) (x - innerRad), (int) (y - innerRad),
					(int) (x + innerRad), (int) (y + innerRad));

			mCanvas.drawPath(path, mPaint);
			mCanvas.drawPath(path, mBorder);
			startAngle += sweepAngle;
			// The list is refilled on every draw, so its index is the slice's.
			mOvalValues.add(path);

		}

	}

	@Override
	protected void drawSeekBar() {

		// The list is rebuilt with one colour per slice on each call, so index 0 onward holds the
		// latest values read.
		mSliceColors.clear();
		for (int i = 0; i < mSlices.size(); i++) {
				// Only the low 24 bits are formatted, giving an opaque #RRGGBB string in the form
				// Color.parseColor reads.
				mSliceColors.add(String
					.format("#%06X",
							(0xFFFFFF & PreferencesUtils
									.getSegmentColor(getContext(),
											DIAL_CHOOSER_COLOR + i))));
		}

		// Painting waits until the inherited canvas and bitmap exist; before that only the colour
		// list is refreshed.
		if (mCanvas != null && mBitmap != null && mIsPicker) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			invalidate();
			int skwidth = (int) mStrokeWidth;

			// Each inset adds half the stroke width plus mPadding to the view's own padding, so a
			// stroke of 40 and a padding of 10 add 30.
			int mPaddingLeft = getPaddingLeft() + skwidth / 2
					+ (int) mPadding;
			int mPaddingRight = getPaddingRight() + skwidth / 2
					+ (int) mPadding;
			int mPaddingTop = getPaddingTop() + skwidth / 2 + (int) mPadding;
			int mPaddingBottom = getPaddingBottom() + skwidth / 2
					+ (int) mPadding;

			int left = mPaddingLeft;
			int top = mPaddingTop;
			int right = mWidth - mPaddingRight;
			int bottom = mHeight - mPaddingBottom;

			RectF mBounds = new RectF(left, top, right, bottom);
			drawMulticolorDial(skwidth, mBounds, left, top, bottom, right);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mOnClickListener != null) {
				IS_PATH_FOUND = false;
				Log.debug("X = ", String.valueOf(x));
				Log.debug("Y = ", String.valueOf(y));
				int segId = -1;
				// Each slice's own shape is tested, not its bounding box; -1 means no slice
				// was hit.
				for (int i = 0; i < mOvalValues.size(); ++i) {
					Path path = mOvalValues.get(i);

					// A Region built from the path and clipped to its bounds tests the exact slice
					// shape. A later match overwrites an earlier one.
					RectF r = new RectF();
					path.computeBounds(r, true);
					Region region = new Region();
					region.setPath(path, new Region((int) r.left, (int) r.top,
							(int) r.right, (int) r.bottom));
					if (region.contains((int) x, (int) y)) {
						IS_PATH_FOUND = true;
						segId = i;
					}
				}
				// The listener fires on every ACTION_DOWN, with -1 when the touch misses all
				// slices.
				mOnClickListener.onClick(this, segId);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		// The event still reaches the superclass, so the dial's own touch handling runs after the
		// hit test.
		return super.onTouchEvent(event);
	}

	public void setNumberOfSegments(int numOfSegments) {
		DialColorData data;
		// Slices are appended, not replaced, so calling this twice with 3 gives 6 slices.
		for (int i = 0; i < numOfSegments; i++) {
			data = new DialColorData();
			data.setSectorValue(DIAL_CHOOSER_EQUAL_SEGMENTS);
			addSector(data);
		}
	}

	public void refreshDialChooser() {
		drawSeekBar();
		invalidate();
	}

	/**
	 * Receives this view and the touched slice index, or -1.
	 */
	public interface setOnClickListener {
		void onClick(View p0, int p1);
	}

}
