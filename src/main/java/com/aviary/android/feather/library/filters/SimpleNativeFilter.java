/*
 * Runs a native effect chosen by an effect type fixed at construction.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

public class SimpleNativeFilter extends NativeFilter {
	
	private FilterLoaderFactory.SimpleEffectType mType;

	SimpleNativeFilter( FilterLoaderFactory.SimpleEffectType type ) {
		mType = type;
	}

	@Override
	public void execute( Bitmap bitmap ) {
		// The enum ordinal is the native selector, so reordering the SimpleEffectType constants
		// changes which effect runs.
		execute( mType.ordinal(), bitmap );
	}

	public native synchronized void execute( int type, Bitmap bitmap );
}
