/*
 * Blurs a bitmap in place through native code, using the stored amount option truncated to an
 * integer as the strength.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

class BlurFilter extends NativeSingleRangeFilter {

	@Override
	public void execute( Bitmap bitmap ) {
		
		int value = getValue().intValue();
		execute( value, bitmap );
	}

	native synchronized void execute( int amount, Bitmap bitmap );
}
