/*
 * Shows each friend in a fancyrow, with the name as the title and an empty description, and has
 * ImageRowAdapter load the picture address the friend carries.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists friends by name with their picture.
 */
public class FriendRowAdapter extends ImageRowAdapter<Friend> {

	  public FriendRowAdapter(Activity context, ArrayList<Friend> friends, ListView list) {
		  super(context, friends, list, R.layout.fancyrow, R.id.NavImage);
	  }

	  @Override
	  String bind(Friend friend, TextView title, TextView description) {
		  title.setText(friend.name);
		  // Cleared on every bind because ImageRowAdapter reuses row views, so a recycled row
		  // would otherwise keep another item's description.
		  description.setText("");
		  return friend.picture;
	  }
}
