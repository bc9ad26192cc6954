package com.fennolor.apps.sbconnect.widget.colorpicker;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One slice of a DialColorChooserView: its share of the dial and the path and region it was last
 * drawn in.
 */
public class DialColorData {
	private float mSectorValue;
	/**
	 * The same Path and Region instances are returned on every call. They are filled in place,
	 * never replaced.
	 */
	private final Path mPath = new Path();
	private final Region mRegion = new Region();

	public float getSectorValue() {
		return mSectorValue;
	}

	public void setSectorValue(float sectorValue) {
		mSectorValue = sectorValue;
	}

	public Path getPath() {
		return mPath;
	}

	public Region getRegion() {
		return mRegion;
	}
}
