/*
 * Shows the user's groups in a list and opens the photo list for a tapped group. onCreate copies
 * the session and key strings from the starting Intent, then starts GetGroups, which fetches and
 * parses the group data off the screen thread into groupList. Its onPostExecute runs back on the
 * screen thread. On success it binds groupList to the ListView through GroupRowAdapter; otherwise
 * it shows a toast. In both cases it hides the spinner.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShowGroup extends Activity {

	ListView groupListView;
	ArrayList <Group> groupList;
    ProgressBar progress;
    String session=null, secret=null, key=null, userId=null;
	
	@Override
	public void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showalbum);
		Bundle b=getIntent().getExtras();
		session=b.getString("SESSION");
		secret=b.getString("API_SECRET");
		key=b.getString("API_KEY");
		userId=b.getString("USER_ID");
		groupList = new ArrayList<Group>();
		groupListView = (ListView) findViewById(R.id.AlbumList);
        progress = (ProgressBar) findViewById(R.id.ProgressBar);
        // The list stays empty and the spinner stays visible until GetGroups ends; the string
        // argument is never read.
        new GetGroups().execute("");
	}
	
	public Object onRetainNonConfigurationInstance() {
		return 0;
	} 
	
	private class GetGroups extends AsyncTask<String, String, Long> {
		 
		protected void onPreExecute () {
		}

		/**
		 * result is the code set in doInBackground: 0 for success, 1 for a FbAppException, 2 for
		 * an IOException and 3 for a JSONException, so codes 2 and 3 share one message.
		 */
		protected void onPostExecute(Long result) {
			if (result > 0) {
				if (result == 1) {
					Toast.makeText(getBaseContext(),"Facebook Error",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(),"Service Not Available",Toast.LENGTH_LONG).show();
				}
			} else {
				GroupRowAdapter groupAdapter = new GroupRowAdapter(ShowGroup.this,groupList,groupListView);
				groupListView.setAdapter(groupAdapter);
				groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

					public void onItemClick(AdapterView<?> aV, View v, int position,
							long id) {
						 Group group = groupList.get(position);
						 Bundle b = new Bundle();
	        			 b.putString("API_KEY",key);
	        			 b.putString("SESSION",session);
	        			 b.putString("API_SECRET",secret);
	        			 // The group id goes under SUBJECT, which ShowPhoto uses as the album id
	        			 // when no ALBUM_ID is given.
	        			 b.putString("SUBJECT",group.groupId);
	        			 Intent i= new Intent(".ShowPhoto");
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
			try {
				String groupData = Group.getInfo(key,secret,session,userId,null);
				groupList = Group.makeGroupList(groupData);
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
