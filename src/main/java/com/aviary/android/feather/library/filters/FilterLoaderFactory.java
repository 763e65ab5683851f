package com.aviary.android.feather.library.filters;

/**
 * The one public way to get the filters of this package.
 */
public final class FilterLoaderFactory {

	/**
	 * The simple native effects; the ordinal is the effect code passed to the native library.
	 */
	public static enum SimpleEffectType {
		Invert, Edge, Emboss
	}

	public static enum FilterType {
		Color, Contrast, Flip, Rotate, Redeye, Whiten, Blur, Sharpen
	}

	/**
	 * Return a new filter of the specified type, to be cast to the interface it implements
	 * (IColorFilter, AbstractColorMatrixFilter, ISimpleFilter and IThumbnailIndexFilter,
	 * IPixelsBrushFilter, NativeSingleRangeFilter)
	 * 
	 * @param type
	 * @return
	 */
	public static IFilter get( FilterType type ) {
		switch ( type ) {
			case Color:
				return new ColorFilter();
			case Contrast:
				return new ContrastFilter();
			case Flip:
				return new FlipFilter();
			case Rotate:
				return new RotateFilter();
			case Redeye:
				return new RedeyeFilter();
			case Whiten:
				return new WhitenFilter();
			case Blur:
				return new BlurFilter();
			default:
				return new SharpenFilter();
		}
	}

	public static SimpleNativeFilter get( SimpleEffectType type ) {
		return new SimpleNativeFilter( type );
	}
}
