package com.aviary.android.feather.library.log;

import android.util.Log;

public class Logger {

	/**
	 * Log the message at info level, tagged with the object's class name
	 * 
	 * @param object
	 * @param message
	 */
	public static void info( Object object, String message ) {
		Log.i( object.getClass().getSimpleName(), message );
	}
}
