package com.aviary.android.feather.library.filters;

import android.graphics.Rect;

/**
 * This is a pretty advanced filter. It takes as input an ARGB array and writes the result back into the same array.
 * The processing is based on the touched area. A Brush defined as a square Rect, a BrushArea (a circle clip rect)
 * and the pixels array. The cross filter will take the brush bitmap, pick a subset of pixels from the pixels array
 * (according to the Rect), applies the transformation and then restore the pixels array with the modified one
 * 
 */
public interface IPixelsBrushFilter {

	/**
	 * Apply the filter to the pixels array. The specified brush area represents the transfer mode the bitmap
	 * should be drawn at the end
	 * 
	 * @param selectionArea
	 * @param brushArea
	 * @param pixels
	 */
	public void drawPixels( Rect selectionArea, Rect brushArea, int[] pixels );
}
