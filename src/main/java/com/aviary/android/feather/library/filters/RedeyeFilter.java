/*
 * Removes red eye inside a circular brush over a pixel array. Strongly red pixels take the
 * green-blue average as their red, and the effect fades toward the brush edge.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Color;
import android.graphics.Rect;

class RedeyeFilter implements IFilter, IPixelsBrushFilter {

	@Override
	public void drawPixels( Rect brushSource, Rect brush, int[] pixels ) {
		
		// Distance is measured from (0,0), so a point counts as inside only when brushSource is
		// given around that origin.
		final int radiusSquared = ( brush.width() / 2 ) * ( brush.height() / 2 );
		int radius = Math.max( brush.width() / 2, brush.height() / 2 );
		// index walks pixels in row order across brushSource, so the array must hold width times
		// height entries; it also advances for skipped pixels.
		int index = 0;

		for ( int y = brushSource.top; y < brushSource.bottom; y++ ) {
			for ( int x = brushSource.left; x < brushSource.right; x++ ) {

				if ( radiusSquared >= ( x * x ) + ( y * y ) ) {
					float factor = (float) Math.sqrt( ( x * x ) + ( y * y ) );
					// 0 within half the radius, rising to 1 at the edge: distance 5 with radius 10
					// gives 0.
					factor = ( ( factor / radius ) * 2 ) - 1;
					if ( factor < 0 ) factor = 0.0f;

					final int color = pixels[index];
					final float red = ( Color.red( color ) / 255f );
					final float green = ( Color.green( color ) / 255f );
					final float blue = ( Color.blue( color ) / 255f );

					float redAction = red;

					// strongly red pixels take the average of green and blue
					final float avg = ( green + blue ) / 2f;
					if ( avg > 0 ) {
						// Example: red 0.8, green 0.2, blue 0.2 gives avg 0.2 and ratio 4, so red
						// becomes 0.2; zero green and blue skip the test.
						if ( ( red / avg ) > 2 ) {
							redAction = avg;
						}
					}

					// Alpha falls from 255 near the center to 0 at the edge. Red moves from the
					// corrected value back toward the original as factor rises.
					final int redEye = Color.argb(
							255 - (int) ( factor * ( 255 ) ),
							(int) ( ( red * factor + redAction * ( 1 - factor ) ) * 255 ),
							(int) ( green * 255 ),
							(int) ( blue * 255 )
							);

					pixels[index] = redEye;
				}
				index++;
			}
		}
	}
}
