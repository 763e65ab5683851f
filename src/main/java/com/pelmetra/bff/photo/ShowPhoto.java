/*
 * Shows the photos of one album in two steps. First it shows rows cached in the local photo table;
 * then a network fetch replaces them on screen and adds new photos to the table. GetPhotos does
 * this by handing the cached list to onProgressUpdate through publishProgress, while onPostExecute
 * swaps in the fetched list; each step builds a new PhotoRowAdapter and click listener. Tapping a
 * photo passes the current list and position through BffApp to the gallery screen. The options
 * menu offers help, logout, and SaveAlbum, which writes the listed photos to external storage as
 * JPEG files.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShowPhoto extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Name of the preferences file whose stored credentials logout overwrites.
	 */
	public static final String PREFS_NAME = "com.talkingandroid.bff.photo.pro.settings";
	ListView photoListView;
	PhotoRowAdapter photoAdapter;
	ArrayList <Photo> photoList;
	ProgressBar progress;
	String session=null, secret=null, key=null, subject=null;
	String albumId=null, photoIds=null;
	String accessToken=null;
	/**
	 * An AsyncTask instance can run only once, so onResume starts a new one when onPause cancelled
	 * this one.
	 */
	private GetPhotos mGetPhotos = new GetPhotos();
	FbApp fb;

	@Override
	public void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showphoto);
		Bundle b=getIntent().getExtras();
		session=b.getString("SESSION");
		secret=b.getString("API_SECRET");
		key=b.getString("API_KEY");
		// ShowGroup sets SUBJECT from a group id; any key missing from the extras leaves its field
		// null.
		subject=(b.getString("SUBJECT"));
		albumId=(b.getString("ALBUM_ID"));
		photoIds=(b.getString("PHOTO_IDS"));
		accessToken=(b.getString("ACCESS_TOKEN"));
		fb = new FbApp(key,secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		fb.setAccessToken(accessToken);
		setTitle("BFF Photo: Photos");
		photoList= new ArrayList<Photo>();
		photoListView = (ListView) findViewById(R.id.PhotoList);
		progress = (ProgressBar) findViewById(R.id.ProgressBar);
		mGetPhotos.execute("");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return 0;
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("Help").setIcon(android.R.drawable.ic_menu_help);
		menu.add("Logout").setIcon(android.R.drawable.ic_menu_revert);
		menu.add("Save Album Photos").setIcon(android.R.drawable.ic_menu_save);
		return true;
	}
	
	protected void onPause() {
		super.onPause();
		System.out.println("pausing photo load");
		// Only an unfinished task is cancelled, so onResume does not repeat a load that already
		// completed; cancel(true) also interrupts the background thread.
		if (mGetPhotos.getStatus() != AsyncTask.Status.FINISHED) {
			mGetPhotos.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate, the first task is running or finished but not cancelled, so no second
		// load starts here; only a task stopped in onPause is replaced.
		if (mGetPhotos.isCancelled()) {
			mGetPhotos = new GetPhotos();
			mGetPhotos.execute("");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle().equals("Help")) {
			String url = "http://photoapp.example/about-photo-app";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		// Logout clears the client session, writes "none" over each stored credential and returns
		// to the start screen. FLAG_ACTIVITY_CLEAR_TOP removes the activities above that screen if
		// it is already in the task. An exception from logout skips both the preference writes and
		// the restart.
		if (item.getTitle().equals("Logout")) {
			BffApp application = (BffApp) getApplication();
			try {
				application.globalFacebook.logout(ShowPhoto.this);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("SESSION","none");
				editor.putString("ACCESS_TOKEN","none");
				editor.putString("API_SECRET","none");
				editor.putString("API_KEY","none");
				editor.commit();
				startActivity((new Intent(".BFFPhotoStart")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (item.getTitle().equals("Save Album Photos")) {
			// Each menu selection starts its own SaveAlbum, which saves from photoList.
			SaveAlbum saver= new SaveAlbum();
			saver.execute("");
		}
		return true;
	}

	private class GetPhotos extends AsyncTask<String, String, Long> {

		// Built in the background; handed to photoList on the screen thread before it is shown.
		ArrayList<Photo> cachedList = new ArrayList<Photo>(), graphList;

		protected void onPreExecute () {
		}

		protected void onPostExecute(Long result) {
			// The codes are 0 for success, 1 for a FbAppException or a missing album id, 2 for an
			// IOException and 3 for a JSONException. If an error follows published cached rows,
			// those rows stay on screen under the toast.
			if (result > 0) {
				if (result == 1) {
					Toast.makeText(getBaseContext(),"Facebook Error",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(),"Service Not Available",Toast.LENGTH_LONG).show();
				}
			} else {
				// The fetched list is swapped in only on success; a new adapter is needed because
				// the previous one holds the cached list.
				photoList = graphList;
				photoAdapter = new PhotoRowAdapter(ShowPhoto.this,photoList,photoListView);
				photoListView.setAdapter(photoAdapter);
				photoListView.setOnScrollListener(ShowPhoto.this);
				photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

					public void onItemClick(AdapterView<?> aV, View v, int position,
							long id) {
						Bundle b = new Bundle();
		    			b.putString("API_KEY",key);
		    			b.putString("SESSION",session);
		    			b.putString("API_SECRET",secret);
		    			b.putString("ACCESS_TOKEN",accessToken);
		    			Intent i= new Intent(".ShowPhotoGallery");
		    			i.putExtras(b);
		    			BffApp application = (BffApp) getApplication();
		    	        // The list and position travel through the application object rather than
		    	        // Intent extras. photoList is read at tap time, so a tap after
		    	        // onPostExecute passes the fetched list.
		    	        application.globalPhotoList=photoList;
		    	        application.globalSelectedPosition=position;
		    			startActivity(i);
					}
				});
			}
			progress.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only the "ok" value shows the list. Hiding the spinner here lets the cached rows
			// appear without waiting for the fetch.
			if (values[0].equalsIgnoreCase("ok")) {
				System.out.println("publishing update");
				photoList = cachedList;
				photoAdapter = new PhotoRowAdapter(ShowPhoto.this,photoList,photoListView);
				photoListView.setAdapter(photoAdapter);
				photoListView.setOnScrollListener(ShowPhoto.this);
				photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

					public void onItemClick(AdapterView<?> aV, View v, int position,
							long id) {
						Bundle b = new Bundle();
		    			b.putString("API_KEY",key);
		    			b.putString("SESSION",session);
		    			b.putString("API_SECRET",secret);
		    			b.putString("ACCESS_TOKEN",accessToken);
		    			Intent i= new Intent(".ShowPhotoGallery");
		    			i.putExtras(b);
		    			BffApp application = (BffApp) getApplication();
		    	        application.globalPhotoList=photoList;
		    	        application.globalSelectedPosition=position;
		    			startActivity(i);
					}
				});	
			}
			progress.setVisibility(View.GONE);
		}

		@Override
		protected Long doInBackground(String... arg0) {	
			Long result=0L;
			PhotoDBHelper db = new PhotoDBHelper(ShowPhoto.this);
			db.open();
			System.out.println("AlbumId id "+albumId);
			// SUBJECT stands in for a missing album id; with neither set, the task returns 1
			// before any query, which shows the error toast.
			if (albumId==null) {
				albumId=subject;
			}
			if (albumId==null) {
				result=1L;
				db.close();
				return result;
			}
			Cursor c=db.fetchByAlbumId(albumId);
			System.out.println("Cursor size: "+c.getCount());
			if (c.moveToFirst()) {
				do {
					Photo p = PhotoDBHelper.getPhotoFromCursor(c);
					System.out.println("reading album: "+p.id+" "+p.name);
					// Cached URLs for both image sizes are completed with the current access token
					// before they are displayed.
					p.picture=p.picture+fb.accessToken;
					p.square = p.square+fb.accessToken;
					cachedList.add(p);
				} while (c.moveToNext());
				c.close();
				db.close();
				// Rows are published only when the cursor had any; with an empty table the spinner
				// stays up until the fetch ends.
				if (!cachedList.isEmpty()) {
					publishProgress("ok");
				}
			}
			try {
				String photoData = Photo.getPhotos(fb,subject,albumId,photoIds);
				// onPostExecute hands this list to photoList as it sets a new adapter; until then
				// the adapter built from cached rows keeps the old list.
				graphList = Photo.makePhotoList(fb,photoData);
				db.close();
				// reuses db so the finally block closes the helper used for writing
				db = new PhotoDBHelper(ShowPhoto.this);
				db.open();
				for (Photo p : graphList) {
					System.out.println("Current Album: "+p);
					System.out.println("writing album: "+p.id+" "+p.album+" "+p.subject);
					// Each fetched photo is filed under subject when one was passed, otherwise
					// under albumId. For example, coming from ShowGroup with only SUBJECT set,
					// albumId already equals subject, so both give the group id.
					p.album=albumId;
					if (subject != null) {
						p.album=subject;
					}
					Photo exists = db.fetchPhotoById(p.id);
					// Only photos whose id is not yet in the table are inserted; existing rows are
					// left as they were stored.
					if ((exists == null)) {
						long updateId = db.createPhoto(p);
						if (updateId > 0) {
							System.out.println("Creating ID  "+updateId);
						} else {
							System.out.println("update for ID  "+updateId);
						}
					}
				}
				c.close();
				db.close();
			} catch  (FbAppException fbe) {
				fbe.printStackTrace();
				result = 1L;
			} catch (IOException iOe) {
				iOe.printStackTrace();
				result = 2L;
			} catch (JSONException jSONe) {
				jSONe.printStackTrace();
				result = 3L;
			} finally {
				c.close();
				db.close();
			}
			return result;
		}	
	}

	private class SaveAlbum extends AsyncTask<String, String, Long> {

		String mUri;
		String mName;

		public SaveAlbum() {
			
		}
		
		@Override
		protected void onPreExecute() {
	    	
		}

		@Override
		protected void onPostExecute(Long result) {
			if (result > 0) {
				Toast.makeText(getBaseContext(),"An error occurred",Toast.LENGTH_LONG).show();				
			} else {
				Toast.makeText(getBaseContext(),"Photo Album Saved",Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Long doInBackground(String... urls) {
			System.out.println("URI: "+mUri);
			System.out.println("name: "+mName);
			ImageCache photoCache = new ImageCache(getApplicationContext());
	        // Photos are saved in list order. The first IOException or OutOfMemoryError returns 1,
	        // and files already written stay in place.
	        for (Photo p : photoList) {
		        String filename=p.name;
		        filename=filename.trim();
		        // Blank or whitespace-only names fall back to the photo id.
		        if ((filename.equalsIgnoreCase(""))||(filename==null)) {
		        	filename=p.id;
		        }
		        // Spaces and the listed punctuation marks become underscores. For example, "My
		        // trip.v2?" becomes "My_trip_v2_" and is saved as My_trip_v2_.jpg.
		        filename= filename.replace(" ","_").replace(".","_").replace("?", "_").replace("!", "_").replace(";", "_").replace("/", "_").replace("\\", "_").replace("+", "_").replace("=", "_");
		        mUri=p.picture;
		        mName=filename;
		        // The image is fetched through ImageCache by its picture URL; when the list came
		        // from cached rows, that URL already carries the access token.
		        BitmapDrawable bmd= (BitmapDrawable) photoCache.fetch(mUri);
		        Bitmap bm = bmd.getBitmap();	
		    	String directory = Environment.getExternalStorageDirectory()+"/BFFPhoto"; 
		        File path=new File(directory);
		        // mkdir creates the folder on the first pass; on later passes the folder exists
		        // and is left unchanged.
		        path.mkdir();
		        try {
		        	File imageFile = new File(path,mName+".jpg");
		            FileOutputStream imageOS = new FileOutputStream(imageFile);
		            if (bm != null) {
		                // Quality 100 is the highest JPEG setting. Only a non-null bitmap is
		                // written, and after writing, insertImage also registers the file with the
		                // device's image collection.
		                bm.compress(Bitmap.CompressFormat.JPEG, 100, imageOS);
		                imageOS.flush();
		                imageOS.close();
		                MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
		            } 
		        } catch (IOException e) {
					e.printStackTrace();
					return 1L;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return 1L;
				}
		    }
			return 0L;
	    }
	}

	/**
	 * Required by OnScrollListener; the scroll position is not used.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Image loading stops during a fling and resumes once scrolling goes idle, while a finger drag
	 * keeps whichever setting was made last. photoAdapter is assigned wherever this listener is
	 * attached, so it exists by the first call.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			photoAdapter.setShowImages(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			photoAdapter.setShowImages(false);
			break;
		}	
	}
}
