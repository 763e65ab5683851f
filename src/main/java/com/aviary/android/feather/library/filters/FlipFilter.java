/*
 * Maps an index from 0 to 3 to a flip mode, either to flip a full bitmap or to build a flipped
 * thumbnail. All pixel work is delegated to BitmapUtils. Both switch statements use the same
 * index-to-mode mapping, so an index means the same flip in execute and getThumbnail.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.utils.BitmapUtils;
import com.aviary.android.feather.library.utils.BitmapUtils.FLIP_MODE;

class FlipFilter implements IFilter, ISimpleFilter, IThumbnailIndexFilter {

	@Override
	public Bitmap execute( Bitmap bitmap, int index ) {
		
		Bitmap out;

		// Index order is 0 none, 1 horizontal, 2 vertical and 3 both; any other index returns
		// null, so callers must check the result.
		switch ( index ) {
			case 0:
				out = BitmapUtils.flip( bitmap, FLIP_MODE.None );
				break;

			case 1:
				out = BitmapUtils.flip( bitmap, FLIP_MODE.Horizontal );
				break;

			case 2:
				out = BitmapUtils.flip( bitmap, FLIP_MODE.Vertical );
				break;

			case 3:
				out = BitmapUtils.flip( bitmap, FLIP_MODE.HorizontalVertical );
				break;

			default:
				out = null;
				break;
		}

		return out;
	}
	
	
	/**
	 * Flip the bitmap according to the specified flip mode
	 * 
	 * @param bitmap
	 * @param mode
	 * @return
	 */
	public Bitmap flip( Bitmap bitmap, FLIP_MODE mode ){
		// Direct path for callers that already hold a FLIP_MODE rather than an index.
		return BitmapUtils.flip( bitmap, mode );
	}

	@Override
	public Bitmap getThumbnail( int index, Bitmap bitmap, int width, int height, int maxSize ) {

		Bitmap thumb;

		switch ( index ) {
			case 0:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, FLIP_MODE.None, maxSize );
				break;

			case 1:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, FLIP_MODE.Horizontal, maxSize );
				break;

			case 2:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, FLIP_MODE.Vertical, maxSize );
				break;

			case 3:
				thumb = BitmapUtils.createThumbnail( bitmap, width, height, FLIP_MODE.HorizontalVertical, maxSize );
				break;

			// An out-of-range index gives a null thumbnail rather than throwing.
			default:
				thumb = null;
				break;
		}

		return thumb;
	}
}
