/*
 * Supplies the gallery with one view per Photo, showing its name and a cover image. getView reuses
 * row views and caches their child views in a PhotoViewHolder stored as the row's tag, and it
 * shows a filler image at once. The cover URL is stored as the ImageView's tag, and a GetCover
 * task fetches it through ImageCache. The result goes to whichever view in the gallery still
 * carries that tag.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class PhotoGalleryAdapter extends BaseAdapter {
	/**
	 * Finds each child view on first use and keeps it, so a reused row does no further lookups.
	 */
	class PhotoViewHolder {
		PhotoViewHolder(View base) {
			this.base = base;
		}

		TextView getTitle() {
			if (title == null) {
				title = (TextView) base.findViewById(R.id.Title);
			}

			return (title);
		}

		TextView getDescription() {
			if (description == null) {
				description = (TextView) base.findViewById(R.id.Description);
			}
			return (description);
		}

		ImageView getCoverImage() {
			if (navImage == null) {
				navImage = (ImageView) base.findViewById(R.id.DisplayImage);
			}

			return (navImage);
		}

		TextView title = null;
		TextView description = null;
		ImageView navImage = null;
		View base;
	}

	private final Activity context;
	private final ArrayList<Photo> photoRows;
	ImageCache albumCoverCache;
	Gallery galleryView;

	/**
	 * The Constructor.
	 * 
	 * @param context
	 *            the context
	 * @param photos
	 *            the photos to show
	 * @param galleryView
	 *            the gallery that shows the photos
	 */
	public PhotoGalleryAdapter(final Activity context,
			final ArrayList<Photo> photos, Gallery galleryView) {
		this.context = context;
		this.photoRows = photos;
		this.galleryView = galleryView;
		albumCoverCache = new ImageCache(context.getApplicationContext());
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	@Override
	public int getCount() {
		return photoRows.size();
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 */
	@Override
	public Object getItem(final int position) {
		return photoRows.get(position);
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position
	 *            the position
	 * @return the item id
	 */
	@Override
	public long getItemId(final int position) {
		// Ids are simply list positions.
		return position;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final Photo currentPhoto = photoRows.get(position);
		View photoRow = convertView;
		PhotoViewHolder wrapper = null;

		// A new row is inflated only when there is no view to reuse; otherwise its holder comes
		// from the tag set here.
		if (photoRow == null) {

			photoRow = context.getLayoutInflater().inflate(R.layout.photoview,
					parent, false);
			wrapper = new PhotoViewHolder(photoRow);
			photoRow.setTag(wrapper);

		} else {
			wrapper = (PhotoViewHolder) photoRow.getTag();
		}

		wrapper.getTitle().setText(currentPhoto.name);
		
		System.out.println("Caption is |" + currentPhoto.name+"|");
		// A null, empty or single-space name hides the description; INVISIBLE keeps its space in
		// the layout.
		if (currentPhoto.name == null || currentPhoto.name.equals("") || currentPhoto.name.equals(" ")){
			wrapper.getDescription().setVisibility(View.INVISIBLE);
		}
		else{
			wrapper.getDescription().setText(currentPhoto.name);
			wrapper.getDescription().setVisibility(View.VISIBLE);
		}

		Drawable cover = context.getResources().getDrawable(R.drawable.fillerimage);

		wrapper.getCoverImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
		wrapper.getCoverImage().setImageDrawable(cover);
		// GetCover finds this view again through the URL tag; a reused row gets a new tag, so a
		// late result for its old photo no longer matches it.
		wrapper.getCoverImage().setTag(currentPhoto.picture);

		System.out.println("Fetching photo " + currentPhoto.picture);
		// If the executor refuses the task, the row keeps the filler image.
		try {
			new GetCover()
					.execute(wrapper.getCoverImage());
		} catch (RejectedExecutionException rex) {
			// ignore
		}

		return (photoRow);
	}

	/**
	 * Loads the cover in the background and hands it to the UI thread through publishProgress.
	 */
	private class GetCover extends
			AsyncTask<ImageView, ImageView, Long> {

		Drawable bm;
		String tag;

		@Override
		protected void onProgressUpdate(ImageView... params) {
			if (bm != null) {
				// Looks the view up by URL instead of using params, since the view passed in may
				// by now show another photo.
				final ImageView imageViewByTag = (ImageView) galleryView
						.findViewWithTag(tag);

				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(bm);
				}
			}

		}

		@Override
		protected Long doInBackground(ImageView... params) {
			// The tag is read once; a null URL gets the filler image.
			tag = (String) params[0].getTag();

			if (tag == null) {
				bm = context.getResources().getDrawable(R.drawable.fillerimage);
			} else {

			bm = albumCoverCache.fetch(tag);
			}

			publishProgress(params[0]);
			return null;
		}

		

	}
}
