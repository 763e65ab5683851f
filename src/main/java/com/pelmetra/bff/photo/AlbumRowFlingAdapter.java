package com.pelmetra.bff.photo;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The rows of AlbumRowAdapter with the placeholder and no loading; ShowAlbum swaps it in during a
 * fling.
 */
public class AlbumRowFlingAdapter extends AlbumRowAdapter {

	  public AlbumRowFlingAdapter(Activity context, ArrayList<Album> albums, ListView list) {
		  super(context, albums, list);
		  showImages = false;
	  }
}
