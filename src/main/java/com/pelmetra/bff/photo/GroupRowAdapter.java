/*
 * Supplies one fancyrow view per Group to a ListView, with the group name in both text fields and
 * a cover image loaded off the UI thread. getView binds the text, shows the photo placeholder,
 * tags the image view with the group's picSmall URL and starts a GetCover task. The task fetches
 * the drawable through ImageCache on a worker thread. On the UI thread it then finds the view in
 * listView by that URL tag, so a row recycled for another group in the meantime does not get this
 * image.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class GroupRowAdapter extends BaseAdapter {
	  private final Activity context;
	  private final ArrayList<Group> groupRows;
	  /**
	   * Each adapter builds its own ImageCache, but the map inside ImageCache is static, so loaded
	   * drawables are shared with every other adapter.
	   */
	  ImageCache albumCoverCache;
	  /**
	   * Searched by GetCover for the image view whose tag still equals the fetched URL.
	   */
	  ListView listView;

	  
	  public GroupRowAdapter(Activity context, ArrayList<Group> groups, ListView list) {

	    this.context = context;
	    this.groupRows = groups;
	    this.listView = list;
		  albumCoverCache = new ImageCache(context.getApplicationContext());
	  }

	  @Override
	  public int getCount()
	  { return groupRows.size(); }
	  
	  
	  @Override
	  public Object getItem(int position)
	  { return groupRows.get(position); }
	  
	  
	  @Override
	  public long getItemId(int position)
	  { return position; }
	  
	  
	  @Override
	  public View getView(int position, View convertView, final ViewGroup parent) {	  

		  Group currentGroup = this.groupRows.get(position);
		  
		  View groupRow = convertView;
		  GroupViewHolder wrapper = null;
		  
		  // Only a freshly inflated row needs a new holder; a recycled row already carries its
		  // holder in its tag.
		  if (groupRow == null)
		  { final LayoutInflater inflater = context.getLayoutInflater();
		  	groupRow = inflater.inflate(R.layout.fancyrow, null);

		  	wrapper = new GroupViewHolder(groupRow);
		  	groupRow.setTag(wrapper);
		  }
		  
		  else
		  { wrapper = (GroupViewHolder) groupRow.getTag(); }
		  
		  wrapper.getTitle().setText(currentGroup.name);
		  wrapper.getDescription().setText(currentGroup.name);
		  
		  //set up the image
		  Drawable placeHolder = context.getResources().getDrawable(R.drawable.photo);
		  wrapper.getCoverImage().setImageDrawable(placeHolder);
		  // doInBackground reads this tag as the URL to load, and onProgressUpdate searches for
		  // it, so it must be set before the task starts.
		  wrapper.getCoverImage().setTag(currentGroup.picSmall);

		  // If the executor refuses the task, the row keeps the placeholder until getView binds it
		  // again.
		  try {
			  new GetCover().execute(wrapper.getCoverImage());
		  }
		  catch (RejectedExecutionException e) {
			  //can't do anything but skip image, try again next time...
		  }

		  return groupRow;	  
	  }

		/**
		 * bm and tag are written in doInBackground and read in onProgressUpdate, which runs after
		 * publishProgress.
		 */
		private class GetCover extends AsyncTask <ImageView, ImageView, Long> 
		{
			Drawable bm = null;
			String tag;
			
			@Override
			protected void onProgressUpdate(ImageView... view)
			{
				// bm is null when ImageCache.fetch could not load or decode the image, so the
				// placeholder stays.
				if (bm != null)
				{
					ImageView targetView = (ImageView) listView.findViewWithTag(tag);
					if (targetView != null) { targetView.setImageDrawable(bm); }
				}
			}

			@Override
			protected Long doInBackground(ImageView... view)
			{
				tag = (String) view[0].getTag();
				// A row without a URL gets the placeholder again instead of a cache lookup.
				if (tag == null) {bm = context.getResources().getDrawable(R.drawable.photo);}
				else { bm = albumCoverCache.fetch(tag); }
				
				publishProgress(view[0]);
				// The result is unused; the image is handed over only through publishProgress.
				return null;
			}
		}
	  
	 /**
	  * Each getter calls findViewById on its first call and reuses the found view afterwards.
	  */
	 class GroupViewHolder
	  { View base;
	    TextView title  = null;
		TextView description = null;
		ImageView navImage = null;
		  
	    GroupViewHolder(View base)
	    { this.base = base; }

	    TextView getTitle()
	    { if (title == null)
	    	{ title = (TextView) base.findViewById(R.id.Title);}
	    	return title;
	    }

		TextView getDescription()
	    { if (description == null)
	    	{ description = (TextView) base.findViewById(R.id.Description);}
	    	return description;
	    }
		
		ImageView getCoverImage()
	    { if (navImage == null)
	    	{ navImage = (ImageView) base.findViewById(R.id.NavImage);
	    	}
	    	return navImage;
	    }
	 }
}
