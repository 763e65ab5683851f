/*
 * Supplies a contrast color matrix that scales the red, green and blue channels and re-centers
 * them, plus four preset amounts picked by index.
 */
package com.aviary.android.feather.library.filters;

class ContrastFilter extends AbstractColorMatrixFilter {

	@Override
	protected float[] getArray( float value ) {
		final float c = value;

		// The offset keeps mid-grey fixed: with c 1.32, transl is 128 * (-0.32) = -40.96, so 128
		// maps to 168.96 - 40.96 = 128.
		final float transl = ( 128 * ( 1.0f - c ) );
		// @formatter:off
		return new float[] { 
				c, 0, 0, 0, transl, 
				0, c, 0, 0, transl, 
				0, 0, c, 0, transl, 
				0, 0, 0, 1, 0, };
		//@formatter:on
	}

	@Override
	public float getAmount( int index, int available ) {
		
		float value;

		switch ( index ) {
			case 0:
				value = 0.66f;
				break;

			case 1:
				value = 0.88f;
				break;

			case 2:
				value = 1.10f;
				break;

			case 3:
				value = 1.32f;
				break;
			default:
				value = 0;
				break;
		}
		return value;
	}
}
