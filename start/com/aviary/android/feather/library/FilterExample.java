package com.aviary.android.feather.library;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.aviary.android.feather.library.filters.FilterLoaderFactory.FilterType;
import com.aviary.android.feather.library.filters.FilterLoaderFactory.SimpleEffectType;
import com.aviary.android.feather.library.filters.ISimpleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter library example of the README (not a test): flips a 2x2 bitmap, inverts it with a
 * native effect and prints the pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterExample {

	@Test
	public void run() {
		Bitmap bitmap = Bitmap.createBitmap( 2, 2, Bitmap.Config.ARGB_8888 );
		bitmap.setPixels( new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE }, 0, 2, 0, 0, 2, 2 );

		ISimpleFilter flip = (ISimpleFilter) FilterLoaderFactory.get( FilterType.Flip );
		Bitmap out = flip.execute( bitmap, 1 ); // 1: horizontal
		FilterLoaderFactory.get( SimpleEffectType.Invert ).execute( out );

		for ( int y = 0; y < 2; y++ )
			for ( int x = 0; x < 2; x++ )
				System.out.println( "(" + x + "," + y + ") " + String.format( "#%08X", out.getPixel( x, y ) ) );
	}
}
