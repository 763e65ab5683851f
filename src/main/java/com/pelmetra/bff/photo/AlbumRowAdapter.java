/*
 * Binds each album to an R.layout.albumrow row: name as title, count as description, and the cover
 * address returned to ImageRowAdapter for R.id.AlbumCover.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists albums by name with their photo count and cover.
 */
public class AlbumRowAdapter extends ImageRowAdapter<Album> {

	  public AlbumRowAdapter(Activity context, ArrayList<Album> albums, ListView list) {
		  super(context, albums, list, R.layout.albumrow, R.id.AlbumCover);
	  }

	  @Override
	  String bind(Album album, TextView title, TextView description) {
		  title.setText(album.name);
		  // count is read back as text, so this sets it as a string rather than as a resource id.
		  description.setText(album.count);
		  return album.coverImage;
	  }
}
