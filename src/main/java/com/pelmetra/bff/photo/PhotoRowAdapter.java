/*
 * Shows each photo in a fancyrow, with its caption as the title and an empty description, and has
 * ImageRowAdapter load the photo's album-size picture.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists photos by caption with their album-size picture.
 */
public class PhotoRowAdapter extends ImageRowAdapter<Photo> {

	  public PhotoRowAdapter(Activity context, ArrayList<Photo> photos, ListView list) {
		  super(context, photos, list, R.layout.fancyrow, R.id.NavImage);
	  }

	  @Override
	  String bind(Photo photo, TextView title, TextView description) {
		  title.setText(photo.name);
		  description.setText("");
		  // The square address, not the normal picture, becomes the row image's tag and the cache
		  // key that GetCover loads.
		  return photo.square;
	  }
}
