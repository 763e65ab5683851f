package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

/**
 * A filter that returns a new bitmap for the given bitmap and preset index.
 */
public interface ISimpleFilter {

	/**
	 * Apply the preset of the specified index
	 * 
	 * @param bitmap
	 * @param index
	 * @return
	 */
	public Bitmap execute( Bitmap bitmap, int index );
}
