/*
 * Shows a swipeable photo gallery over the application-wide photo list held in BffApp, starting at
 * the position stored there, and offers a menu to save, comment on or tag the selected photo, open
 * help, or log out. onCreate reads credentials from the launching intent, configures an FbApp
 * client with them, and binds a PhotoGalleryAdapter over the shared list. Every photo action uses
 * the gallery's selected position as an index into photoList. Tagging goes through AddTagDialog
 * and the OnReadyListener callback. Saving runs SavePhoto off the UI thread, which writes a JPEG
 * to external storage and registers it with the media store.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShowPhotoGallery extends Activity{

	String session = null;
	String secret = null;
	String key = null;
	String subject = null;
	String albumId = null;
	String photoIds = null;
	String pidToTag = null;
	String accessToken;
	ArrayList<Photo> photoList;
	PhotoGalleryAdapter photoAdapter;
	TextView title;
	SlowGallery galleryView;
	public static final String PREFS_NAME = "com.talkingandroid.bff.photo.pro.settings";

	FbApp fb;
	

	/**
	 * Requires the launching intent to carry extras, since every getString below is called on the
	 * returned bundle without a null check.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showphotogallery);
		setTitle("BFF Photo: Photo Gallery");

		Bundle b = this.getIntent().getExtras(); 
		session = b.getString("SESSION");	
		secret = b.getString("API_SECRET");
		key = b.getString("API_KEY");
		accessToken = b.getString("ACCESS_TOKEN");
		System.out.println("access token in addTag " + accessToken);

		// Create a new application
		fb = new FbApp (key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		fb.setAccessToken(accessToken);

		photoList=new ArrayList<Photo>();

		//start the gallery
		galleryView = (SlowGallery) findViewById(R.id.Gallery01);

		//get the photolist from global variable
		BffApp appState = ((BffApp)getApplication());
		// The field now refers to the same list object BffApp holds, so the gallery shows the
		// global entries and the empty list created above is dropped.
		photoList = appState.globalPhotoList;
		// This index must be within photoList, since it becomes the initial selection and later
		// menu actions index the list with the selected position.
		int position = appState.globalSelectedPosition;

		PhotoGalleryAdapter photoAdapter = new PhotoGalleryAdapter(this, photoList, galleryView);
		galleryView.setAdapter(photoAdapter);

		//set the starting position
		galleryView.setSelection(position);
		galleryView.setCallbackDuringFling(false);

		galleryView.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					// Assumes each item view is a FrameLayout whose second child is a LinearLayout
					// whose second child is the caption TextView. A tap toggles that caption, and
					// INVISIBLE keeps its layout space so the item does not resize.
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						FrameLayout f =(FrameLayout) view;
						LinearLayout layout = (LinearLayout) f.getChildAt(1);
						
						title = (TextView) layout.getChildAt(1);
						
						if(title.getVisibility() == View.VISIBLE){
							title.setVisibility(View.INVISIBLE);
						}else{
							title.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance(){
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		menu.add("Save to Gallery").setIcon(android.R.drawable.ic_menu_save);
		menu.add("Comments").setIcon(android.R.drawable.ic_menu_share);
		menu.add("Add Tag").setIcon(android.R.drawable.ic_menu_edit);
		menu.add("Help").setIcon(android.R.drawable.ic_menu_help);
		menu.add("Logout").setIcon(android.R.drawable.ic_menu_revert);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		if(item.getTitle().equals("Home")){

		}

		if(item.getTitle().equals("Help")){
			String url = "http://photoapp.example/about-bff-photo";
			Intent showURL = new Intent(Intent.ACTION_VIEW);
			showURL.setData(Uri.parse(url));
			startActivity(showURL);
		}

		if(item.getTitle().equals("Add Tag")){

			// Relies on the gallery having a selected item whose position is a valid index into
			// photoList.
			int selectedPosition = galleryView.getSelectedItemPosition();
			String selectedPid = photoList.get(selectedPosition).id;
			System.out.println("SELECTED PID: " + selectedPid);
			AddTagDialog addTagDialog = new AddTagDialog (this, selectedPid, new OnReadyListener());
			addTagDialog.show();

		}

		if(item.getTitle().equals("Comments")){
			int selectedPosition = galleryView.getSelectedItemPosition();
			System.out.println("object id: " + photoList.get(selectedPosition).id);
			Bundle b = new Bundle();
			// The intent is resolved by this action string and carries the credentials plus the
			// selected photo's id as OBJECT_ID.
			Intent i = new Intent(".ShowComment");
			b.putString("API_KEY", key);
			b.putString("SESSION", session);
			b.putString("API_SECRET", secret);
			b.putString("ACCESS_TOKEN", accessToken);	
			b.putString("OBJECT_ID", photoList.get(selectedPosition).id);
			i.putExtras(b);            
			startActivity(i);
		}

		if(item.getTitle().equals("Logout")){
			BffApp appState = ((BffApp)getApplication());
			try {
				// If logout throws, the catch blocks skip both the preference overwrite and the
				// navigation below, so stored credentials stay as they were.
				appState.globalFacebook.logout(this);

				// Credentials are overwritten with the literal "none" rather than removed.
				SharedPreferences prefs = getSharedPreferences(ShowPhotoGallery.PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("SESSION", "none");
				editor.putString("ACCESS_TOKEN", "none");
				editor.putString("API_SECRET", "none");
				editor.putString("API_KEY", "none");
				editor.commit();		

				// With CLEAR_TOP, if the start activity is already in the task, the activities
				// above it are finished instead of a new copy being stacked.
				Intent intentMain = new Intent( ".BFFPhotoStart").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMain);                 

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}  

		}

		if(item.getTitle().equals("Save to Gallery")){
			//check the name, if not found, default to id
			int selectedPosition = galleryView.getSelectedItemPosition();
			String fileName = photoList.get(selectedPosition).name;
			// Trimming here lets a name of only spaces count as empty, so it falls back to the
			// photo id.
			fileName = fileName == null ? null : fileName.trim();
			
			if(fileName == null || fileName.equalsIgnoreCase(""))			{
				fileName = photoList.get(selectedPosition).id;
			}
			
			// Each listed character becomes an underscore. For example, "Beach day. Fun!" becomes
			// "Beach_day__Fun_", and SavePhoto then appends ".jpg".
			fileName = fileName.replace(" ", "_");
			fileName = fileName.replace(".", "_");
			fileName = fileName.replace("?", "_");
			fileName = fileName.replace("!", "_");
			fileName = fileName.replace(";", "_");
			fileName = fileName.replace("/", "_");
			fileName = fileName.replace("\\", "_");
			fileName = fileName.replace("+", "_");
			fileName = fileName.replace("=", "_");
			
			SavePhoto savePhoto = new SavePhoto(photoList.get(selectedPosition).picture, fileName);
			// The execute argument is not read; the picture URI and file name reach the task
			// through its constructor.
			savePhoto.execute("");		
		}

		return true;
	};


	/**
	 * doInBackground returns 0 on success, 1 on FbAppException, 2 on IOException and 3 on
	 * JSONException. onPostExecute shows a service-specific toast for 1 and a generic one for any
	 * other non-zero code. On success it rebinds the gallery to the new list and swaps the click
	 * listener for one that opens ".Success".
	 */
	private class GetPhotos extends AsyncTask<String, String, Long>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Long result) {

			if (result > 0){
				//error 
				if (result == 1){
					Toast.makeText( getBaseContext(), "A Facebook Error occurred", Toast.LENGTH_LONG ).show();  
				}else{
					Toast.makeText( getBaseContext(), "An error occurred", Toast.LENGTH_LONG ).show();  
				}
			}else{
				photoAdapter = new PhotoGalleryAdapter(ShowPhotoGallery.this, photoList, galleryView);   
				galleryView.setAdapter(photoAdapter);

				galleryView.setOnItemClickListener(
						new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								Bundle b = new Bundle();
								Intent i = new Intent(".Success");
								i.putExtras(b);            
								startActivity(i);

							}
						});  

			}
		}

		@Override
		protected Long doInBackground(String... params) {

			try{
				String photoData = Photo.getPhotos(fb, subject, albumId, photoIds);				

				// The list is replaced on the background thread and read only in onPostExecute,
				// which runs after doInBackground returns.
				photoList = Photo.makePhotoList(fb, photoData);
			}catch (FbAppException e) {
				e.printStackTrace();
				return 1L;
			} catch (IOException e) {
				e.printStackTrace();
				return 2L;
			} catch (JSONException e) {
				e.printStackTrace();
				return 3L;
			} 
			return 0L;
		}
	} 


	/**
	 * AddTagDialog calls ready with the chosen tag, a flag saying whether it is a user id, and the
	 * photo id. The exceptions are caught here and reported as toasts, so failures never reach the
	 * dialog.
	 */
	class OnReadyListener implements AddTagDialog.ReadyListener {
		public void ready( String selected, Boolean userId, String pid) {
			System.out.println ("access token in addTag onready  "+ accessToken);
			System.out.println ("selected TAG:  "+ selected);
			try {
				fb.addTag(pid, selected, userId);
				Toast.makeText( getBaseContext(), "Tag Added!", Toast.LENGTH_LONG ).show();  
			} catch (FbAppException e) {
				e.printStackTrace();
				Toast.makeText( getBaseContext(), "Facebook Error", Toast.LENGTH_LONG ).show();  
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText( getBaseContext(), "Something went wrong adding tag", Toast.LENGTH_LONG ).show();  
			}
		}                                    
	}
	

	/**
	 * A null or positive result means failure, and 0 means the photo was written and registered.
	 */
	private class SavePhoto extends AsyncTask<String, String, Long>{
		String mUri;
		String mName;

		public SavePhoto(String uri, String name){
			mUri = uri;
			mName = name;
		}


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Long result) {
			if(result == null || result > 0){
				Toast.makeText( getBaseContext(), "An error occurred", Toast.LENGTH_LONG ).show();  
			}else{
				Toast.makeText( getBaseContext(), "Photo Saved", Toast.LENGTH_LONG ).show();  
			}

		}

		@Override
		protected Long doInBackground(String... params) {
			Long result = null;
			System.out.println("URI: " + mUri);
			System.out.println("name: " + mName);

			ImageCache photoCache = new ImageCache(getApplicationContext());
			// The cached drawable for the picture URI is cast to BitmapDrawable so its Bitmap can
			// be compressed below.
			BitmapDrawable bmd = (BitmapDrawable) photoCache.fetch(mUri);

			Bitmap bm = bmd.getBitmap();
		
			getPackageName();
			String directory = Environment.getExternalStorageDirectory() + "/BFFPhoto";
			File path = new File(directory);

			if(!path.exists()){
				// mkdirs also creates any missing parent folders.
				path.mkdirs();
			}

			try {

				File imageFile = new File(path, mName + ".jpg");
				// FileOutputStream truncates an existing file, so a second save with the same name
				// overwrites the earlier JPEG.
				FileOutputStream imageOS = new FileOutputStream(imageFile);

				if(bm != null){
					bm.compress(Bitmap.CompressFormat.JPEG, 100, imageOS);
					imageOS.flush();
					imageOS.close();
					// Success is set before media registration, but an IOException from
					// insertImage still resets the result to null in the catch below.
					result = 0L;
					
					// Adds the saved file to the media store, using the file name as both title
					// and description.
					MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
					
					MediaScannerConnection scanner = new MediaScannerConnection(ShowPhotoGallery.this, null);
					scanner.connect();
					if (scanner.isConnected()){
						scanner.scanFile(imageFile.getAbsolutePath(), null);
					}
					scanner.disconnect();
					
				}else{
					System.out.println("failed: " + mName);
					result = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
	}
}
