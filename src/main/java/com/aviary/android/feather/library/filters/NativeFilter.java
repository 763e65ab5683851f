/*
 * Base for filters run in native code. It loads the native library on each construction and keeps
 * a per-instance string-keyed options map, which subclasses read before calling their native
 * execute.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class NativeFilter implements IFilter {

	private final HashMap<String, Object> mOptions;

	public static final class Options {
		public static final String AMOUNT = "amount";
	}

	public NativeFilter() {
		mOptions = new HashMap<String, Object>();
		
		// The library loads before any native method on the instance can run; later loads of the
		// same library by new instances are ignored by the runtime.
		System.loadLibrary( "feathernative" );
	}

	public Object getConfig( String key, Object defaultValue ) {
		// A key stored with a null value returns null, not the default.
		if ( mOptions.containsKey( key ) ) return mOptions.get( key );
		return defaultValue;
	}

	public void setConfig( String key, Object value ) {
		mOptions.put( key, value );
	}


	public abstract void execute( Bitmap bitmap );
}
