/*
 * Sharpens in native code with a convolution kernel whose entries 1, 3, 5 and 7 are set to minus
 * the stored amount.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

class SharpenFilter extends NativeSingleRangeFilter {

	@Override
	public void execute( Bitmap bitmap ) {

		float value = getValue();

		// Cloning keeps the shared SHARPEN kernel unchanged across calls.
		float[] matrix = ConvolutionMatrixFilter.SHARPEN.clone();
		matrix[1] = matrix[3] = matrix[5] = matrix[7] = -value;

		execute( matrix, bitmap );
	}


	native synchronized void execute(float[] matrix, Bitmap bitmap);

}
