/*
 * Lists a user's albums and opens the photos of the one tapped. onCreate reads credentials from
 * the intent extras, sets up an FbApp client and starts a GetAlbums task. That task first reads
 * the albums cached in a local database for the user and shows them through onProgressUpdate. It
 * then fetches the list over the network and inserts albums that are not yet cached, and
 * onPostExecute shows the new list or a toast for error codes 1 to 4. onPause cancels an
 * unfinished load and onResume starts a new one, while the scroll callbacks swap between a fling
 * adapter and the normal row adapter.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public class ShowAlbum extends Activity implements AbsListView.OnScrollListener {
    /**
     * Read by the adapters and the row click handlers. It is only ever replaced as a whole, first
     * with the cached list and then with the network list.
     */
    ArrayList<Album> albumList;
    ProgressBar progress;
    AlbumRowAdapter albumAdapter;
    ListView albumListView;
    String session = null;
    String secret = null;
    String key = null;
    String userId = null;
    String accessToken = null;
    /**
     * Name of the preferences file whose credential entries Logout overwrites.
     */
    public static final String PREFS_NAME = "com.talkingandroid.bff.photo.pro.settings";
    FbApp fb;
    
    /**
     * onCreate replaces this instance before running it. onPause and onResume always work on
     * whichever instance is current.
     */
    private GetAlbums mGetAlbums = new GetAlbums();
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.showalbum);
        
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the next line would throw.
        Bundle b = getIntent().getExtras();
        
        this.session = b.getString("SESSION");
        this.secret = b.getString("API_SECRET");
        this.key = b.getString("API_KEY");
        this.userId = b.getString("USER_ID");
        this.accessToken = b.getString("ACCESS_TOKEN");
        
        // The background task uses this same client for the network call and reads its accessToken
        // for the cover images.
        this.fb = new FbApp(key, secret);
        fb.setSession(session);
        fb.setFormat("JSON");
        fb.setAccessToken(accessToken);
        
        this.albumList = new ArrayList<Album>();
        this.albumListView = (ListView) findViewById(R.id.AlbumList);
        this.progress = (ProgressBar) findViewById(R.id.ProgressBar);
        
        setTitle("BFF Photo: Albums");
        
        // start up a new instance 
        
        mGetAlbums = new GetAlbums();
        
        try {
        	// An AsyncTask instance can run only once. If the executor refuses the task, the
        	// screen stays on its progress bar with no rows.
        	mGetAlbums.execute("");
        } catch (RejectedExecutionException rejected) {
        	// do nothing
        }
        
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        
        // onOptionsItemSelected matches these titles as strings, so a title changed here must also
        // be changed there.
        MenuItem add = menu.add("Add Album");
        add.setIcon(android.R.drawable.ic_menu_add);
        
        MenuItem help = menu.add("Help");
        help.setIcon(android.R.drawable.ic_menu_help);
        
        MenuItem logout = menu.add("Logout");
        logout.setIcon(android.R.drawable.ic_menu_revert);
        
        return true;
    }
      
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if (item.getTitle().equals("Home")) {
        }
        
        if (item.getTitle().equals("Help")) {
        	 String url = "http://helpdesk.example/about-bff-photo";
             // Opens the help page in whatever app handles ACTION_VIEW for that URI.
             Intent showURL = new Intent(Intent.ACTION_VIEW);
             showURL.setData(Uri.parse(url));
             this.startActivity(showURL);
        }
        
        if (item.getTitle().equals("Logout")) {
            BffApp application = (BffApp) getApplication();
            try {
                // If logout throws, the stored preferences stay as they were and no navigation
                // happens.
                application.globalFacebook.logout(this);
                // remove session information
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The entries are overwritten with "none" rather than removed, and commit writes
                // them before the start screen is launched.
                editor.putString("SESSION", "none");
                editor.putString("ACCESS_TOKEN", "none");
                editor.putString("API_SECRET", "none");
                editor.putString("API_KEY", "none");
                editor.commit();
            
                // With FLAG_ACTIVITY_CLEAR_TOP, if the start activity is already in the task, the
                // activities above it are finished, including this one.
                this.startActivity(new Intent(".BFFPhotoStart").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        
        if (item.getTitle().equals("Add Album")) {
            Bundle b = new Bundle();
            Intent i = new Intent();
            
             // All five credential values are passed on to ".AddAlbum", which is resolved by
             // action string.
             b.putString("API_KEY", this.key);
             b.putString("SESSION", this.session);
             b.putString("API_SECRET", this.secret);
             b.putString("ACCESS_TOKEN", this.accessToken);
             b.putString("USER_ID", this.userId);
             
             i = new Intent(".AddAlbum");
        
             i.putExtras(b);
             this.startActivity(i);
        }
         
        return true;
    }
    
    
    /**
     * Returns a Long status: 0 for success, 1 or 4 for a service error, 2 for I/O and 3 for JSON.
     * onPostExecute maps each code to a toast.
     */
    private class GetAlbums extends AsyncTask<String, String, Long> {
        
        // Built in the background; handed to albumList on the screen thread before it is shown.
        ArrayList<Album> cachedList = new ArrayList<Album>(), graphList;
        
        protected void onPreExecute(){     
        }
      
        /**
         * Runs on the UI thread after doInBackground returns, unless the task was cancelled.
         */
        protected void onPostExecute(Long result){
          // update the main GUI with the result
            if (result > 0){
                // do something different based on error code
                if (result == 1) {
                    Toast.makeText(getBaseContext(), "Facebook Error. If you have no Facebook albums, please create at least one", Toast.LENGTH_LONG).show();
                } else if (result == 2) {
                    Toast.makeText(getBaseContext(), "An error occurred", Toast.LENGTH_LONG).show();
                } else if (result == 3) {
                    Toast.makeText(getBaseContext(), "No Album Data Returned. Check Facebook Permissions.  See Help for more info. [Menu, Help].", Toast.LENGTH_LONG).show();
                } else if (result == 4) {
                	Toast.makeText(getBaseContext(), "Facebook Session timed out.  Please logout and try again", Toast.LENGTH_LONG).show();
                }
                
            } else {
            	System.out.println("onPostExecute update");
            	// Only the reference changes. The adapter is rebuilt, so rows and clicks now index
            	// the network list.
            	albumList = graphList;
            	albumAdapter = new AlbumRowAdapter(ShowAlbum.this, ShowAlbum.this.albumList, ShowAlbum.this.albumListView);
            	albumListView.setAdapter(albumAdapter);
            	// This activity receives scroll state changes and swaps adapters on fling or idle.
            	albumListView.setOnScrollListener(ShowAlbum.this);
                albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                    
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                    {
                        // albumList is read when the click happens, so position indexes whichever
                        // list was assigned last.
                        Album selected = ShowAlbum.this.albumList.get(position);
    
                        Bundle b = new Bundle();
                        Intent i = new Intent();
                            
                         b.putString("API_KEY", ShowAlbum.this.key);
                         b.putString("SESSION", ShowAlbum.this.session);
                         b.putString("API_SECRET", ShowAlbum.this.secret);
                         b.putString("ALBUM_ID", selected.id);
                         b.putString("ACCESS_TOKEN", ShowAlbum.this.accessToken);
                         
                         // The photo screen gets the album id and credentials, but no USER_ID.
                         i = new Intent(".ShowPhoto");
                    
                         i.putExtras(b);
                         startActivity(i);
                    } 

                });
            }
            
            if (ShowAlbum.this.progress != null) {
            	// The spinner is hidden after both success and failure.
            	ShowAlbum.this.progress.setVisibility(View.GONE);
            }
        
        }
      
        protected void onProgressUpdate(String... values){     
          // show cached albums as soon as they are loaded
        	if (values[0].equalsIgnoreCase("ok")) {
            	System.out.println("publishing update");
            	// The cached rows appear while the network fetch is still running. The click
            	// handler is identical to the one in onPostExecute.
            	albumList = cachedList;
            	albumAdapter = new AlbumRowAdapter(ShowAlbum.this, ShowAlbum.this.albumList, ShowAlbum.this.albumListView);
            	albumListView.setAdapter(albumAdapter);
            	albumListView.setOnScrollListener(ShowAlbum.this);
                albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                    
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                    {
                        Album selected = ShowAlbum.this.albumList.get(position);
    
                        Bundle b = new Bundle();
                        Intent i = new Intent();
                            
                         b.putString("API_KEY", ShowAlbum.this.key);
                         b.putString("SESSION", ShowAlbum.this.session);
                         b.putString("API_SECRET", ShowAlbum.this.secret);
                         b.putString("ALBUM_ID", selected.id);
                         b.putString("ACCESS_TOKEN", ShowAlbum.this.accessToken);
                         
                         i = new Intent(".ShowPhoto");
                    
                         i.putExtras(b);
                         startActivity(i);
                    } 

                });
            }
            // Hides the spinner as soon as the cached rows are visible, even though the network
            // load continues.
            ShowAlbum.this.progress.setVisibility(View.GONE);
        }
      
        /**
         * This runs off the UI thread; albumList, which the UI callbacks read, is set only on the
         * screen thread. The cache is read and published first; then the network list replaces it
         * and new entries are written back.
         */
        protected Long doInBackground(String... name){
            Long result = 0L; // 0 = OK, > 0 = Error
            // Separate helper instances are opened for the read phase and the write phase.
            AlbumDBHelper dbHelper = new AlbumDBHelper(ShowAlbum.this);
            dbHelper.open();
        
            
            System.out.println("User id " + userId);
            
            // first get any data from local cache
          	Cursor albumCursor = dbHelper.fetchByUserId(userId);
            System.out.println("Cursor size: " + albumCursor.getCount());
            if (albumCursor.moveToFirst()) {
            	do { 
    	            // Turns the current cursor row into an Album. The loop walks from moveToFirst
    	            // until moveToNext returns false.
    	            Album currentAlbum = AlbumDBHelper.getAlbumFromCursor(albumCursor);
    	            
    	            System.out.println("reading album: " + currentAlbum.id + " " + currentAlbum.fromId);
    	          
    	            // append access token to cover image
    	            currentAlbum.coverImage = currentAlbum.coverImage + fb.accessToken;
    	            // The token is appended only to the in-memory album. This read loop writes
    	            // nothing back to the database.
    	            cachedList.add(currentAlbum);
            	} while (albumCursor.moveToNext());
            	
            	albumCursor.close();
            	// Both are closed before the network call, so the database is not held open during
            	// the fetch.
            	dbHelper.close();
            	
            	// When the cache is empty, no early update is shown and the spinner stays until
            	// onPostExecute.
            	if (!cachedList.isEmpty()) {
            		publishProgress("ok");
            	}
            } else {
            	// close this dbinstance
            	dbHelper.close();
            }
            
            try {   
                // The reference is replaced, not the contents, and only in onPostExecute, which
                // builds a new adapter on this list. If the network call throws, albumList still
                // holds the cached albums.
                graphList = Album.getAlbumDataList(fb, userId);
                
                // write to cache
                dbHelper = new AlbumDBHelper(ShowAlbum.this);
                dbHelper.open();
                
                for (Album currentAlbum : graphList) {
                	System.out.println("Current Album: " + currentAlbum);
                	System.out.println("writing album: " + currentAlbum.id + " " + currentAlbum.fromId);
                	
                	// Albums already present by id are left unchanged, and only missing ones are
                	// inserted.
                	Album exists = dbHelper.fetchAlbumById(currentAlbum.id);
                	System.out.println("Exists " + exists);
                	
                	if (exists == null) {
                		// The returned row id is only logged, and neither branch below changes any
                		// state.
                		long id = dbHelper.createAlbum(currentAlbum);
                		System.out.println("Id " + id);
                		if (id > 0) {
                			System.out.println("Creating ID  " + id);
                		} else {
                			System.out.println("update for ID  " + id);
                		}
                	}
                	
                }
            } catch (FbAppException e) {
            	// error code 102 means the session timed out
                e.printStackTrace();
                
                // Any other service error code becomes result 1.
                if (e.getFbErrorCode() == 102) {
                	result = 4L;
                } else {
                	result = 1L;
                }
                
            } catch (IOException iOException){
                iOException.printStackTrace();
                result = 2L;  
            } catch (JSONException jException){
                jException.printStackTrace();
                result = 3L;
            } finally {
                // Runs on success and after each caught exception, so the write-phase helper is
                // closed whichever way the try ends.
                albumCursor.close();
            	dbHelper.close();
            }
        
          return result;
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The boxed 0 carries no state. After a configuration change, onCreate runs again and
    	// starts a fresh load.
    	return 0;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	System.out.println("pausing album load");
    	// A cancelled AsyncTask skips onPostExecute, so the list stays as it was when paused, and
    	// onResume starts the load again.
    	if (mGetAlbums.getStatus() != AsyncTask.Status.FINISHED) {
    		// cancel(true) also interrupts the worker thread if it is running. A task that has not
    		// started yet is cancelled too.
    		mGetAlbums.cancel(true);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Only a cancelled task is restarted. Returning after a finished load does not fetch
    	// again.
    	if (mGetAlbums.isCancelled()) {
    		mGetAlbums = new GetAlbums();
    		mGetAlbums.execute("");
    	}
    }


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// do nothing
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// SCROLL_STATE_TOUCH_SCROLL matches no case, so the current adapter stays in place.
		switch (scrollState) {
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	    	// Each return to idle builds a new image adapter over the same list.
	    	albumAdapter = new AlbumRowAdapter(this, albumList, albumListView);
        	albumListView.setAdapter(albumAdapter);
	        break;
	    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	        // swap out for non image view row adapter   
	    	AlbumRowFlingAdapter albumFlingAdapter = new AlbumRowFlingAdapter(this, albumList, albumListView);
        	albumListView.setAdapter(albumFlingAdapter);
	        break;
	}
	}
}
