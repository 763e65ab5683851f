/*
 * Supplies one fancyrow view per Page to a ListView, with the page name in both text fields and
 * the page picture loaded off the UI thread. getView binds the text, shows the photo placeholder,
 * tags the image view with the page's picture URL and starts a GetCover task. The task loads the
 * drawable through ImageCache in the background. On the UI thread it then looks the view up in
 * listView by that tag, so a row recycled for another page meanwhile is left alone.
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

public class PageRowAdapter extends BaseAdapter {
	  private final Activity context;
	  private final ArrayList<Page> pageRows;
	  /**
	   * The ImageCache map is static, so drawables cached here are shared with other adapters.
	   */
	  ImageCache albumCoverCache;
	  /**
	   * GetCover searches this list for the view still tagged with the fetched URL.
	   */
	  ListView listView;
	  
	  public PageRowAdapter(Activity context, ArrayList<Page> pages, ListView list) {

	    this.context = context;
	    this.pageRows = pages;
	    this.listView = list;
		  albumCoverCache = new ImageCache(context.getApplicationContext());
	  }

	  @Override
	  public int getCount()
	  { return pageRows.size(); }
	  
	  
	  @Override
	  public Object getItem(int position)
	  { return pageRows.get(position); }
	  
	  
	  @Override
	  public long getItemId(int position)
	  { return position; }
	  
	  
	  @Override
	  public View getView(int position, View convertView, final ViewGroup parent) {
		  Page currentPage = this.pageRows.get(position);
		  View pageRow = convertView;
		  PageViewHolder wrapper = null;
		  
		  // Only a fresh inflation needs a new holder; a recycled row keeps its holder in its tag.
		  if (pageRow == null) { 
			  final LayoutInflater inflater = context.getLayoutInflater();
			  
			  pageRow = inflater.inflate(R.layout.fancyrow, null);
		      wrapper = new PageViewHolder(pageRow);
		      pageRow.setTag(wrapper);
		  }
		  else { 
			  wrapper = (PageViewHolder) pageRow.getTag(); 
		  }
		    
		  wrapper.getTitle().setText(currentPage.name);
		  wrapper.getDescription().setText(currentPage.name);
		  
		  //set up the image
		  Drawable placeHolder = context.getResources().getDrawable(R.drawable.photo);
		  wrapper.getCoverImage().setImageDrawable(placeHolder);
		  // This tag is both the URL doInBackground loads and the key onProgressUpdate searches
		  // for, so it must be set before execute.
		  wrapper.getCoverImage().setTag(currentPage.picture);

		  // If the executor refuses the task, the placeholder stays until the row is bound again.
		  try {
			  new GetCover().execute(wrapper.getCoverImage());
		  }
		  catch (RejectedExecutionException e) {
			  //can't do anything but skip image, try again next time...
		  }

		  return pageRow;	  
	  }
	  
		private class GetCover extends AsyncTask <ImageView, ImageView, Long> 
		{
			Drawable bm = null;
			String tag;
			
			@Override
			protected void onProgressUpdate(ImageView... view)
			{
				// bm is null when the cache could not load the picture, so the placeholder is
				// kept.
				if (bm != null) {
					ImageView targetView = (ImageView) listView.findViewWithTag(tag);
					if (targetView != null) { 
						targetView.setImageDrawable(bm); 
					}
				}
			}

			@Override
			protected Long doInBackground(ImageView... view) {
				tag = (String) view[0].getTag();
				// With no URL there is nothing to fetch, so the placeholder is returned as the
				// image.
				if (tag == null) {
					bm = context.getResources().getDrawable(R.drawable.photo);				
				}
				else { 
					bm = albumCoverCache.fetch(tag); 
				}		
				publishProgress(view[0]);
				// The result is unused; the image travels through publishProgress.
				return null;
			}
		}
	  
	 /**
	  * Each getter runs findViewById on its first call and reuses the found view afterwards.
	  */
	 class PageViewHolder {
		  View base;
	    TextView title  = null;
		TextView description = null;
		ImageView navImage = null;
		  
	    PageViewHolder(View base) { 
	    	this.base = base;
	    }

	    TextView getTitle() { 
	    	if (title == null) { 
	    		title = (TextView) base.findViewById(R.id.Title);
	    	} 
	    	
	    	return title;
	    }

		TextView getDescription() { 
	    	if (description == null) {
	    		description = (TextView) base.findViewById(R.id.Description);
	    	}
	    	return description;
	    }
		
		ImageView getCoverImage() { 
	    	if (navImage == null) { 
	    		navImage = (ImageView) base.findViewById(R.id.NavImage);
	    	}
	    	return navImage;
	    }
	 }
}
