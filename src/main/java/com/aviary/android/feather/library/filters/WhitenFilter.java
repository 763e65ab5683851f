/*
 * Whitens bright skin tones inside a circular brush. It first converts the whole pixel array to
 * HSV, lowers saturation where hue and brightness fall in skin ranges, and converts back into a
 * separate array. It then blends that result into the original pixels inside the brush, fading
 * toward the edge, using the same geometry and row-order indexing as the red-eye brush.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Color;
import android.graphics.Rect;

import com.aviary.android.feather.library.log.Logger;

class WhitenFilter implements IFilter, IPixelsBrushFilter {
	
	/**
	 * Allocates a fresh three-element array per pixel and stores it, replacing the rows the caller
	 * preallocated.
	 */
	private static void convertRgbToHsv( float[][] hsvPixels, final int[] rgbPixels, final int length  ){
		for( int i = 0; i < length; i++ ){
			float[] hsv = new float[3];
			Color.colorToHSV( rgbPixels[i], hsv );
			hsvPixels[i] = hsv;
		}
	}
	
	private static void convertHsvToRgb( int[] rgbPixels, final float[][] hsvPixels, final int length ){
		for( int i = 0; i < length; i++ )
			rgbPixels[i] = Color.HSVToColor( hsvPixels[i] );
	}
	
	@Override
	public void drawPixels( Rect brushSource, Rect brush, int[] pixels ) {
		Logger.info( this, "drawPixels" );
		final float SKIN_LOW  = 25.0f;
		final float SKIN_HIGH = 80.0f;
		final float SATURATION = 0.4f;

		final int radiusSquared = ( brush.width() / 2 ) * ( brush.height() / 2 );
		int radius = Math.max( brush.width() / 2, brush.height() / 2 );
		int length = pixels.length;
		// HSV conversion covers the whole array before the brush test, so every pixel is converted
		// even if it lies outside the circle.
		float[][] hsvPixels = new float[length][3]; 
		int[] whitenedPixels = new int[length]; 
		convertRgbToHsv(hsvPixels,pixels,length);
		for (int i = 0; i < length; i++) {
    		float h = hsvPixels[i][0];
    		float s = hsvPixels[i][1];
    		float v = hsvPixels[i][2];		
    		float hFactor = 0.0f, vFactor = 0.0f;
    		// hue within the skin range
    		if (h >= SKIN_LOW && h < SKIN_HIGH) {
                // Hue weight ramps up over the first 5 degrees and down over the last 10: hue 27
                // gives min(0.4, 5.3) = 0.4, and hue 50 gives min(5, 3), clamped to 1.
                hFactor = Math.min((h - SKIN_LOW) / 5f,
                        (SKIN_HIGH - h) / 10f);
                hFactor = hFactor > 1.0f ? 1.0f : hFactor;
            }
            if (v > 0.5f) {
            	// Brightness weight rises from 0 at 128 of 255 to 1 at 148: v 0.55 is 140.25, so
            	// (140.25 - 128) / 20 is about 0.61. Just above 0.5 the weight is slightly
            	// negative, and the f > 0 test then skips the pixel.
            	vFactor = (v * 255f - 128f) / 20f;
            	vFactor = vFactor > 1.0f ? 1.0f : vFactor;
            } 
            // reduce saturation of bright skin-toned pixels
            float f = hFactor * vFactor;
            if (f > 0.0f){
            	// At full weight saturation drops by 40%, so 0.5 becomes 0.3; hue and value are
            	// kept.
            	hsvPixels[i][1]  = s *(1- f * (SATURATION));
            }
            
        }
		convertHsvToRgb(whitenedPixels,hsvPixels,length);
    
		int index = 0;

		for ( int y = brushSource.top; y < brushSource.bottom; y++ ) {
			for ( int x = brushSource.left; x < brushSource.right; x++ ) {
				if ( radiusSquared >= ( x * x ) + ( y * y ) ) {
					float factor = (float) Math.sqrt( ( x * x ) + ( y * y ) );
					factor = ( ( factor / radius ) * 2 ) - 1;
					if ( factor < 0 ) factor = 0.0f;

					// Each channel blends original and whitened colors: factor 0, within half the
					// radius, takes the whitened color fully.
					final int srcColor = pixels[index];
					final float red = ( Color.red( srcColor ) / 255f );
					final float green = ( Color.green( srcColor ) / 255f );
					final float blue = ( Color.blue( srcColor ) / 255f );

					final int color = whitenedPixels[ index ];
										
					final int whiten = Color.argb(
							255 - (int) ( factor * ( 255 ) ),
							(int) ( ( red * factor + Color.red(color)/255f * ( 1 - factor ) ) * 255 ),
							(int) ( ( green * factor + (1-factor) * (Color.green(color) / 255f ) ) * 255 ),
							(int) ( ( blue * factor + Color.blue(color)/255f  * ( 1 - factor ) ) * 255 )
							);

					pixels[index] = whiten;
				}
				// index counts every position, inside the circle or not, keeping it aligned with
				// both pixels and whitenedPixels.
				index++;
			}
		}
	}
}
