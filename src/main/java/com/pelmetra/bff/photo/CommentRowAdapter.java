/*
 * Binds each comment to an R.layout.fancyrow row: author name as title, message as description,
 * and the author's picture address returned to ImageRowAdapter for R.id.NavImage.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists comments by author, with the message and the author's picture.
 */
public class CommentRowAdapter extends ImageRowAdapter<Comment> {

	  public CommentRowAdapter(Activity context, ArrayList<Comment> comments, ListView list) {
		  super(context, comments, list, R.layout.fancyrow, R.id.NavImage);
	  }

	  @Override
	  String bind(Comment comment, TextView title, TextView description) {
		  // fromName is null when the comment had no from object.
		  title.setText(comment.fromName);
		  description.setText(comment.message);
		  return comment.picture;
	  }
}
