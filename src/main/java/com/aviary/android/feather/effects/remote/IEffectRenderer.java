package com.aviary.android.feather.effects.remote;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Base interface for implementing remote rendering effects
 * 
 */
public interface IEffectRenderer {

	/**
	 * Upload the image to the remote server
	 * @param bitmap
	 * @return
	 */
	public boolean upload( Bitmap bitmap );
	

	/**
	 * return true if the image has been uploaded
	 * @return
	 */
	public boolean getImageUploaded();


	/**
	 * Render the effect
	 * @param effectName The effect name
	 * @return
	 * @throws IOException 
	 */
	public Bitmap render( Bitmap out, String effectName ) throws IOException;
	

	/**
	 * Dispose the current context before closing the application
	 */
	public void dispose();
}
