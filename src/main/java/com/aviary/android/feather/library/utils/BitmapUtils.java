package com.aviary.android.feather.library.utils;

import android.graphics.Bitmap;

/**
 * Flips, rotations and thumbnails that move the pixels themselves (getPixels / setPixels), so
 * that they hold on every graphics backend.
 */
public class BitmapUtils {

	public static enum FLIP_MODE {
		None, Horizontal, Vertical, HorizontalVertical
	}

	public static enum ROTATION {
		ROTATE_NULL, ROTATE_90, ROTATE_180, ROTATE_270
	}

	/**
	 * Return a flipped copy of the bitmap; None gives a plain copy
	 * 
	 * @param bitmap
	 * @param mode
	 * @return
	 */
	public static Bitmap flip( Bitmap bitmap, FLIP_MODE mode ) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		final boolean hor = mode == FLIP_MODE.Horizontal || mode == FLIP_MODE.HorizontalVertical;
		final boolean ver = mode == FLIP_MODE.Vertical || mode == FLIP_MODE.HorizontalVertical;
		int[] src = new int[w * h], dst = new int[w * h];
		bitmap.getPixels( src, 0, w, 0, 0, w, h );
		for ( int y = 0; y < h; y++ )
			for ( int x = 0; x < w; x++ )
				dst[( ver ? h - 1 - y : y ) * w + ( hor ? w - 1 - x : x )] = src[y * w + x];
		return create( dst, w, h );
	}

	/**
	 * Return a copy of the bitmap rotated clockwise
	 * 
	 * @param bitmap
	 * @param rotation
	 * @return
	 */
	public static Bitmap rotateBitmap( Bitmap bitmap, ROTATION rotation ) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		final boolean swap = rotation == ROTATION.ROTATE_90 || rotation == ROTATION.ROTATE_270;
		final int dw = swap ? h : w;
		int[] src = new int[w * h], dst = new int[w * h];
		bitmap.getPixels( src, 0, w, 0, 0, w, h );
		for ( int y = 0; y < h; y++ ) {
			for ( int x = 0; x < w; x++ ) {
				int dx = x, dy = y;
				switch ( rotation ) {
					case ROTATE_90:
						dx = h - 1 - y; dy = x;
						break;
					case ROTATE_180:
						dx = w - 1 - x; dy = h - 1 - y;
						break;
					case ROTATE_270:
						dx = y; dy = w - 1 - x;
						break;
					default:
						break;
				}
				dst[dy * dw + dx] = src[y * w + x];
			}
		}
		return create( dst, dw, swap ? w : h );
	}

	/**
	 * Scale the bitmap to fit width x height, at most maxSize on its longer side, then flip it
	 */
	public static Bitmap createThumbnail( Bitmap bitmap, int width, int height, FLIP_MODE mode, int maxSize ) {
		return flip( scale( bitmap, width, height, maxSize ), mode );
	}

	/**
	 * Scale the bitmap to fit width x height, at most maxSize on its longer side, then rotate it
	 */
	public static Bitmap createThumbnail( Bitmap bitmap, int width, int height, ROTATION rotation, int maxSize ) {
		return rotateBitmap( scale( bitmap, width, height, maxSize ), rotation );
	}

	// nearest-neighbour scaling, keeping the aspect ratio
	private static Bitmap scale( Bitmap bitmap, int width, int height, int maxSize ) {
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		float ratio = Math.min( (float) width / w, (float) height / h );
		ratio = Math.min( ratio, (float) maxSize / Math.max( w, h ) );
		final int tw = Math.max( 1, Math.round( w * ratio ) ), th = Math.max( 1, Math.round( h * ratio ) );
		int[] src = new int[w * h], dst = new int[tw * th];
		bitmap.getPixels( src, 0, w, 0, 0, w, h );
		for ( int y = 0; y < th; y++ )
			for ( int x = 0; x < tw; x++ )
				dst[y * tw + x] = src[( y * h / th ) * w + x * w / tw];
		return create( dst, tw, th );
	}

	private static Bitmap create( int[] pixels, int w, int h ) {
		Bitmap out = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		out.setPixels( pixels, 0, w, 0, 0, w, h );
		return out;
	}
}
