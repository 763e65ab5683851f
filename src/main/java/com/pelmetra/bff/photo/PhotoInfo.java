/*
 * Loads the current user's albums from the local album database in the GetAlbums task and fills a
 * spinner with their names. On Upload, it returns the chosen album's id and the typed caption to
 * the caller as a RESULT_OK intent. The spinner and albumList are in the same order, so a spinner
 * position indexes albumList directly. The FbApp client is built from the intent extras, and here
 * only its access token is used, appended to each album's cover image URL.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/*
 * Lets the user pick an album and enter a caption, and returns them to the calling activity
 */
public class PhotoInfo extends Activity {

       EditText caption;
       Button upload;
       ArrayList<Album> albumList;
       ListView albumListView;
       Spinner albumSpinner;
       String session = null;
       String secret = null;
       String key = null;
       String userId = null;
       String captionString = null;
       ArrayList<String> albumTitles = new ArrayList<String>();
       FbApp fb;
       private String accessToken;

       private GetAlbums mGetAlbums = new GetAlbums();
       
       @Override
	public Object onRetainNonConfigurationInstance() {		
		return 0;
	}
       
       
       @Override
       public void onCreate(Bundle icicle) {
               super.onCreate(icicle);
               setContentView(R.layout.photoinfo);

               // The launching intent must carry these extras; PhotoEdit's upload button supplies
               // them.
               Bundle b = this.getIntent().getExtras();

               session = b.getString("SESSION");
               secret = b.getString("API_SECRET");
               key = b.getString("API_KEY");
               userId = b.getString("USER_ID");
               accessToken = b.getString("ACCESS_TOKEN");
               
       		fb = new FbApp(key,secret);
    		fb.setSession(session);
    		fb.setFormat("JSON");
    		fb.setAccessToken(accessToken);
               
               
    		caption = (EditText) this.findViewById(R.id.Caption);
            upload = (Button) this.findViewById(R.id.Upload);
            albumList = new ArrayList<Album>();
            albumListView = (ListView) this.findViewById(R.id.AlbumList);
            albumSpinner = (Spinner) this.findViewById(R.id.AlbumSpinner);
               
   			// Album loading starts at once; the Upload button gets its listener only when loading
   			// succeeds.
   			new GetAlbums().execute("");               

 
       }
       
    	/**
    	 * Returns 0 when albums were loaded and 1 when the user has none stored.
    	 */
    	private class GetAlbums extends AsyncTask<String, String, Long> {

    		/**
    		 * Never assigned, so the spinner starts at position 0, the first album.
    		 */
    		int selected;
    		
    		@Override
    		protected void onPreExecute() {
    			
    		}

    		@Override
    		protected void onPostExecute(Long result) {
    			if (result > 0){
    			if (result == 1){
    				// With no stored albums, the spinner stays empty and Upload has no listener.
    				Toast.makeText(getBaseContext(),"Facebook Error. If you have no Facebook albums, please create at least one", Toast.LENGTH_LONG).show();
    			} else{
    				Toast.makeText(getBaseContext(),"Service Not Available", Toast.LENGTH_LONG).show();    				
    			}
    			} else {
    				ArrayAdapter<String> simpleAlbumAdapter = new ArrayAdapter<String>(PhotoInfo.this,
    						android.R.layout.simple_spinner_item, albumTitles);

    				// albumTitles is filled in doInBackground and read here on the UI thread after
    				// that has finished.
    				albumSpinner.setAdapter(simpleAlbumAdapter);
    				albumSpinner.setSelection(selected);
    					
    				albumSpinner.getSelectedItemPosition();
    				
    					upload.setOnClickListener(new View.OnClickListener() {
    			    		
    						@Override
    			    		public void onClick(View arg0) {
    							captionString = caption.getText().toString();
    							// The spinner position indexes albumList because the titles were
    							// added in the same order.
    							Album album = albumList.get(albumSpinner.getSelectedItemPosition());

    							// An album named Profile Pictures, in any letter case, is refused
    							// and the activity stays open.
    							if (album.name.equalsIgnoreCase("Profile Pictures")){
    								Toast.makeText(getBaseContext(),"Facebook Apps can not upload Profile Pics directly.  Upload to another album and make profile pic on FB site. (sorry)", Toast.LENGTH_LONG).show();
    			    				
    							} else {
    						
    						Bundle extras = new Bundle();
    						Intent intent = new Intent();
    						extras.putString("API_KEY",key);
    						extras.putString("SESSION",session);
    						extras.putString("API_SECRET",secret);
    						// PhotoEdit reads ALBUM_ID and CAPTION from this result.
    						extras.putString("ALBUM_ID",album.id);
    						extras.putString("CAPTION",captionString); 
    						// return the intent with the extras attached back to the original caller
    						intent.putExtras(extras);
    						PhotoInfo.this.setResult( Activity.RESULT_OK, intent );
	    					PhotoInfo.this.finish();					    				
    						}
			    			}
			    		});
    		
    			}     			
						
    			
    		}
    		
    		@Override
    		protected Long doInBackground(String... params) {

    			Long success;
    			AlbumDBHelper dbHelper = new AlbumDBHelper(PhotoInfo.this);
    			dbHelper.open();
    			
    			System.out.println("User id " +userId );
    			// Albums come only from the local database for this user id; nothing is fetched
    			// over the network here.
    			Cursor albumCursor = dbHelper.fetchByUserId(userId);
    			System.out.println("Cursor size: " +albumCursor.getCount());

				if (albumCursor.moveToFirst()) {
					do {
						Album currentAlbum = AlbumDBHelper.getAlbumFromCursor(albumCursor);
						System.out.println("reading album: "+ currentAlbum.id + " "+ currentAlbum.fromId);
						
						// append the access token to the cover image
						currentAlbum.coverImage = currentAlbum.coverImage +fb.accessToken;
						albumList.add(currentAlbum);
					} while (albumCursor.moveToNext());
					
		    			
	    			albumCursor.close();
    				dbHelper.close();
    				
    				// Titles are built after the cursor loop, so each index matches albumList.
    				for(int i = 0; i<albumList.size(); i++){
    					albumTitles.add(i, albumList.get(i).getName());
    				}
    				
    				success = 0l;
				} else {
	    			// An empty cursor gives result 1 and leaves both lists empty.
	    			albumCursor.close();
	    			dbHelper.close();
	    			success = 1l;
				}

    			return success;
    		}
    		
    	}


}
