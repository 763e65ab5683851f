/*
 * Rotates full bitmaps and builds rotated thumbnails through BitmapUtils, but its two methods read
 * the index differently.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.utils.BitmapUtils;
import com.aviary.android.feather.library.utils.BitmapUtils.ROTATION;

class RotateFilter implements IFilter, ISimpleFilter, IThumbnailIndexFilter {
	
	@Override
	public Bitmap execute( Bitmap src, int index ) {
		Bitmap out;

		// Here the index is an angle in degrees, 0, 90, 180 or 270. Anything else, including 1 to
		// 3, returns null.
		switch ( index ) {
			case 0:
				out = BitmapUtils.rotateBitmap( src, ROTATION.ROTATE_NULL );
				break;

			case 90:
				out = BitmapUtils.rotateBitmap( src, ROTATION.ROTATE_90 );
				break;

			case 180:
				out = BitmapUtils.rotateBitmap( src, ROTATION.ROTATE_180 );
				break;

			case 270:
				out = BitmapUtils.rotateBitmap( src, ROTATION.ROTATE_270 );
				break;

			default:
				out = null;
				break;
		}

		return out;
	}
	
	@Override
	public Bitmap getThumbnail( int index, Bitmap bitmap, int width, int height, int maxSize ) {

		Bitmap thumb;

		// Thumbnails take a position from 0 to 3 rather than degrees. Index 1 means 90 degrees
		// here, yet execute returns null for 1.
		switch ( index ) {
			case 0:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, ROTATION.ROTATE_NULL, maxSize );
				break;

			case 1:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, ROTATION.ROTATE_90, maxSize );
				break;

			case 2:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, ROTATION.ROTATE_180, maxSize );
				break;

			case 3:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, ROTATION.ROTATE_270, maxSize );
				break;

			default:
				thumb = null;
				break;
		}

		return thumb;
	}
}
