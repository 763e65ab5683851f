package com.aviary.android.feather.library.filters;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * A filter whose presets are colour matrices: getAmount turns a preset index into a value and
 * getArray turns that value into the 4x5 matrix.
 */
public abstract class AbstractColorMatrixFilter implements IFilter {

	protected abstract float[] getArray( float value );

	public abstract float getAmount( int index, int available );

	/**
	 * Return the color filter of the preset index, out of the available presets
	 * 
	 * @param index
	 * @param available
	 * @return
	 */
	public ColorMatrixColorFilter apply( int index, int available ) {
		return new ColorMatrixColorFilter( new ColorMatrix( getArray( getAmount( index, available ) ) ) );
	}
}
