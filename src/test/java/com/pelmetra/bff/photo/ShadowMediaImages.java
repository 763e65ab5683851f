package com.pelmetra.bff.photo;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MediaStore's insertImage from a file, as a device does it: SDK 35 decodes the file through an
 * ImageDecoder call that Robolectric's legacy graphics leave null (an NPE), so this decodes it
 * with BitmapFactory and inserts the bitmap.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static String insertImage(ContentResolver resolver, String path, String name,
			String description) throws FileNotFoundException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(path), name,
				description);
	}
}
