/*
 * Lists pages and opens the album screen for the tapped one. It reads the pages first from the
 * local page table and goes to the network only when that table gives no usable rows. onCreate
 * copies the session strings from the Intent and sets up an FbApp for JSON with the access token,
 * which GetPages then uses off the screen thread. GetPages fills pageList. Its onPostExecute
 * either binds the list to the ListView or shows an error toast, then hides the spinner.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShowPage extends Activity {

	ListView pageListView;
	ArrayList <Page> pageList;
    ProgressBar progress;
    String session=null, secret=null, key=null, userId=null;
    String accessToken=null;
    FbApp fb;
	
	@Override
	public void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showalbum);
		Bundle b=getIntent().getExtras();
		session=b.getString("SESSION");
		secret=b.getString("API_SECRET");
		key=b.getString("API_KEY");
		userId=b.getString("USER_ID");
		accessToken=b.getString("ACCESS_TOKEN");
		setTitle("BFF Photo: Facebook Pages");
		pageList = new ArrayList<Page>();
		pageListView = (ListView) findViewById(R.id.AlbumList);
        progress = (ProgressBar) findViewById(R.id.ProgressBar);
        fb = new FbApp(key,secret);
        fb.setSession(session);
    	fb.setFormat("JSON");
    	fb.setAccessToken(accessToken);
        new GetPages().execute("");
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return 0;
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("Help").setIcon(android.R.drawable.ic_menu_help);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by title, so this text must equal the one added in
		// onCreateOptionsMenu; every item is reported as handled by returning true.
		if (item.getTitle().equals("Help")) {
			String url = "http://photoapp.example/about-photo-app";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		return true;
	}
	
	private class GetPages extends AsyncTask<String, String, Long> {
		 
		protected void onPreExecute () {
		}

		protected void onPostExecute(Long result) {
			if (result > 0) {
				if (result == 1) {
					Toast.makeText(getBaseContext(),"Facebook Error",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(),"Service Not Available",Toast.LENGTH_LONG).show();
				}
			} else {
				PageRowAdapter pageAdapter = new PageRowAdapter(ShowPage.this,pageList,pageListView);
				pageListView.setAdapter(pageAdapter);
				pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

					public void onItemClick(AdapterView<?> aV, View v, int position,
							long id) {
						 Page page = pageList.get(position);
						 Bundle b = new Bundle();
	        			 b.putString("API_KEY",key);
	        			 b.putString("SESSION",session);
	        			 b.putString("API_SECRET",secret);
	        			 // The page id takes the USER_ID slot, the same key this screen reads its
	        			 // own user id from in onCreate, and the access token goes along with it.
	        			 b.putString("USER_ID",page.id);
	        	    	 b.putString("ACCESS_TOKEN",accessToken);
	        			 Intent i= new Intent(".ShowAlbum");
	        			 i.putExtras(b);
	        			 startActivity(i);
					}
				});
			}
			progress.setVisibility(View.GONE);
		}

		@Override
		protected Long doInBackground(String... arg0) {	
			Long result=0L;
			// The cache is read first: when the table yields at least one page, the task returns 0
			// without any network call.
			PageDBHelper db = new PageDBHelper(ShowPage.this);
			db.open();
			System.out.println("User id "+userId);
			Cursor c=db.fetchPages();
			System.out.println("Cursor size: "+c.getCount());
			if (c.moveToFirst()) {
				pageList= new ArrayList<Page>();
				do {
		    		Page p = PageDBHelper.getPageFromCursor(c);
		    		System.out.println("reading album: "+p.id+" "+p.name);
		    		// Stored picture URLs are completed by appending the current access token each
		    		// time they are read.
		    		p.picture = p.picture+fb.accessToken;
		    		pageList.add(p);
				} while (c.moveToNext());
				c.close();
				db.close();
				// A non-empty cached list ends the task with result 0; otherwise control falls
				// through to the network fetch below.
				if (!pageList.isEmpty()) {
					return result;
				}
			} else {
				c.close();
				db.close();
			}
			try {
				// On the network path, pageList is replaced with the fetched pages and each one is
				// stored through createPage. Any of the three caught exceptions leaves pageList as
				// it was and sets the error code that onPostExecute turns into a toast.
				pageList = Page.makePageList(fb,userId);
				PageDBHelper writeDb = new PageDBHelper(ShowPage.this);
				writeDb.open();
				for (Page p : pageList) {
					System.out.println("Current Page: "+p);
					System.out.println("writing page: "+p.id+" "+p.name);
					long updateId = writeDb.createPage(p);
					// The returned id only picks the log line: a positive id is logged as a
					// created row, and anything else as an update.
					if (updateId > 0) {
						System.out.println("Creating ID  "+updateId);
					} else {
						System.out.println("update for ID  "+updateId);
					}
				}
				writeDb.close();
			} catch  (FbAppException fbe) {
				fbe.printStackTrace();
				result = 1L;
			} catch (IOException iOe) {
				iOe.printStackTrace();
				result = 2L;
			} catch (JSONException jSONe) {
				jSONe.printStackTrace();
				result = 3L;
			}
			return result;
		}	
	}
}
