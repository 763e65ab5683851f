package com.pelmetra.bff.photo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * What the album, photo, friend and comment row adapters share: rows with a title, a description
 * and a picture loaded off the UI thread through ImageCache, as PageRowAdapter does. A subclass
 * fills one row's text and names its picture address.
 */
abstract class ImageRowAdapter<T> extends BaseAdapter {
	  private final Activity context;
	  private final ArrayList<T> rows;
	  private final int layout;
	  private final int imageId;
	  private final ImageCache imageCache;
	  private final ListView listView;
	  boolean showImages = true;

	  ImageRowAdapter(Activity context, ArrayList<T> rows, ListView list, int layout, int imageId) {
	    this.context = context;
	    this.rows = rows;
	    this.listView = list;
	    this.layout = layout;
	    this.imageId = imageId;
	    imageCache = new ImageCache(context.getApplicationContext());
	  }

	  /**
	   * Sets the row's title and description from the item.
	   * @return the address of the item's picture
	   */
	  abstract String bind(T item, TextView title, TextView description);

	  /**
	   * false stops the loading and shows the placeholder (during a fling); true loads again.
	   */
	  public void setShowImages(boolean showImages) {
		  this.showImages = showImages;
		  notifyDataSetChanged();
	  }

	  @Override
	  public int getCount()
	  { return rows.size(); }

	  @Override
	  public Object getItem(int position)
	  { return rows.get(position); }

	  @Override
	  public long getItemId(int position)
	  { return position; }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  View row = convertView;
		  RowViewHolder wrapper;

		  // A new row is inflated once and keeps its RowViewHolder in the tag; a recycled row
		  // reuses the holder.
		  if (row == null) {
			  row = context.getLayoutInflater().inflate(layout, null);
			  wrapper = new RowViewHolder(row);
			  row.setTag(wrapper);
		  }
		  else {
			  wrapper = (RowViewHolder) row.getTag();
		  }

		  String picture = bind(rows.get(position), wrapper.title, wrapper.description);

		  // The placeholder goes in first so that a recycled row does not show the previous
		  // item's picture while loading. The address in the tag is GetCover's cache key and the
		  // way it finds the view again; without images the tag is cleared, so a load still
		  // running finds no view.
		  wrapper.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo));
		  wrapper.image.setTag(showImages ? picture : null);

		  if (showImages) {
			  try {
				  new GetCover().execute(wrapper.image);
			  }
			  catch (RejectedExecutionException e) {
				  //can't do anything but skip image, try again next time...
			  }
		  }
		  return row;
	  }

		private class GetCover extends AsyncTask <ImageView, ImageView, Long>
		{
			Drawable bm = null;
			String tag;

			@Override
			protected void onProgressUpdate(ImageView... view)
			{
				// The view is found by tag, so a row recycled to another item during the load is
				// not given this picture.
				if (bm != null) {
					ImageView targetView = (ImageView) listView.findViewWithTag(tag);
					if (targetView != null) {
						targetView.setImageDrawable(bm);
					}
				}
			}

			@Override
			protected Long doInBackground(ImageView... view) {
				// Runs on a worker thread, because fetch may read the disk or download.
				tag = (String) view[0].getTag();
				if (tag == null) {
					bm = context.getResources().getDrawable(R.drawable.photo);
				}
				else {
					bm = imageCache.fetch(tag);
				}
				publishProgress(view[0]);
				return null;
			}
		}

	 /**
	  * Holds the child views so each findViewById runs once per row view.
	  */
	 class RowViewHolder {
		final TextView title;
		final TextView description;
		final ImageView image;

	    RowViewHolder(View base) {
	    	title = (TextView) base.findViewById(R.id.Title);
	    	description = (TextView) base.findViewById(R.id.Description);
	    	image = (ImageView) base.findViewById(imageId);
	    }
	 }
}
