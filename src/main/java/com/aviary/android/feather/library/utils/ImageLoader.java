package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

	/**
	 * Decode the image of a content or file Uri, subsampled to fit width x height (a side of 0 or
	 * less sets no bound)
	 * 
	 * @param context
	 * @param uri
	 * @param width
	 * @param height
	 * @param options
	 *           decode options, or null
	 * @return
	 * @throws IOException
	 *            when the image can't be read
	 */
	public static Bitmap loadFromUri( Context context, Uri uri, int width, int height, BitmapFactory.Options options ) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode( resolver, uri, bounds );

		if ( options == null ) options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while ( ( width > 0 && bounds.outWidth / options.inSampleSize > width )
				|| ( height > 0 && bounds.outHeight / options.inSampleSize > height ) )
			options.inSampleSize *= 2;

		Bitmap bitmap = decode( resolver, uri, options );
		if ( bitmap == null ) throw new IOException( "Cannot decode " + uri );
		return bitmap;
	}

	private static Bitmap decode( ContentResolver resolver, Uri uri, BitmapFactory.Options options ) throws IOException {
		InputStream in = resolver.openInputStream( uri );
		try {
			return BitmapFactory.decodeStream( in, null, options );
		} finally {
			in.close();
		}
	}
}
