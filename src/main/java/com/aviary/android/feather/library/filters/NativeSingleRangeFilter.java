/*
 * Keeps one float amount in the options map under the amount key, defaulting to 0 when it is
 * unset.
 */
package com.aviary.android.feather.library.filters;

public abstract class NativeSingleRangeFilter extends NativeFilter {

	Float getValue() {
		return (Float) getConfig( Options.AMOUNT, 0f );
	}

	public void setValue( Float value ) {
		setConfig( Options.AMOUNT, value );
	}

}
