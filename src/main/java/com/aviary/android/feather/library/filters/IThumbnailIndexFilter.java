package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

/**
 * The index picks a preset variant; each implementation decides its meaning.
 */
public interface IThumbnailIndexFilter {

	/**
	 * Return a thumbnail of the specified index
	 * 
	 * @param index
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param maxSize
	 * @return
	 */
	public Bitmap getThumbnail( int index, Bitmap bitmap, int width, int height, int maxSize );
}
