package com.aviary.android.feather.library.filters;

import android.graphics.ColorMatrixColorFilter;

/**
 * Turns three axis inputs into a color filter; setMaxValue sets the range.
 */
public interface IColorFilter {

	/**
	 * Compute a filter for the specified input of axis (x, y, z)
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	ColorMatrixColorFilter apply( float x, float y, float z );

	/**
	 * Set the maximum value for each axis value, usually 128
	 * @param maxValue
	 */
	void setMaxValue( int maxValue );

}
