/*
 * Builds a color-matrix filter that shifts the red, green and blue channels by offsets derived
 * from three axis inputs.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

class ColorFilter implements IFilter, IColorFilter {

	int mMaxValue = 128;

	@Override
	public ColorMatrixColorFilter apply( float x, float y, float z ) {
		
		// Each axis maps linearly from 0..1 to -max..+max: with max 128, an input of 0 gives -128,
		// 0.5 gives 0 and 1 gives 128.
		float[] array = getArray(
				- mMaxValue + mMaxValue * x * 2,
				- mMaxValue + mMaxValue * y * 2,
				- mMaxValue + mMaxValue * z * 2 );
		
		ColorMatrix m = new ColorMatrix( array );
		return new ColorMatrixColorFilter( m );
	}

	@Override
	public void setMaxValue( int maxValue ) {
		mMaxValue = maxValue;
	}

	/**
	 * The offsets sit in the fifth (translation) column of the 4x5 matrix; the alpha row is left
	 * as identity.
	 */
	protected float[] getArray( float x, float y, float z ) {
		return new float[] //
		{ 1, 0, 0, 0, x, 0, 1, 0, 0, y, 0, 0, 1, 0, z, 0, 0, 0, 1, 0, };
	}
}
