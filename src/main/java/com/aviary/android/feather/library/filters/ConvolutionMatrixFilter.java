package com.aviary.android.feather.library.filters;

/**
 * 3x3 convolution taps, row by row, for the native filters.
 */
public final class ConvolutionMatrixFilter {

	/** Taps 1, 3, 5 and 7 at -1 around a centre of 5: the taps sum to 1. */
	public static final float[] SHARPEN = { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
}
