/*
 * Collects a caption and description for a video upload and returns them with the credentials to
 * the calling activity through setResult. onCreate also starts GetFriendList. Until that task
 * succeeds, Upload returns no privacy choice. After it succeeds, the spinner shows three fixed
 * privacy options followed by the fetched lists, and Upload is rebound to also return the chosen
 * entry's flid. friendsList and friendsListDisplay are filled in the same order, so a spinner
 * position indexes both.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class VideoInfo extends Activity{

	String session = null;
	String secret = null;
	String key = null;
	String userId = null;
	String captionString = null;
	EditText caption;
	EditText description;
	Button upload;
	ArrayList<String> friendsListDisplay = new ArrayList<String> ();
	ArrayList<FriendList> friendsList;
	Spinner privacySpinner;
	/**
	 * An AsyncTask instance can be executed only once, and onCreate starts this one a single time.
	 */
	private GetFriendList mGetFriendList = new  GetFriendList();
	private String accessToken;

	FbApp fb;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.videoinfo);

		Bundle b = this.getIntent().getExtras(); 
		session = b.getString("SESSION");	
		secret = b.getString("API_SECRET");
		key = b.getString("API_KEY");
		userId = b.getString("USER_ID");
		accessToken = b.getString("ACCESS_TOKEN");

		// Create a new application
		fb = new FbApp (key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		fb.setAccessToken(accessToken);

		//set the views
		caption = (EditText) findViewById(R.id.Caption);
		description = (EditText) findViewById(R.id.Description);
		upload = (Button) findViewById(R.id.Upload);
		privacySpinner = (Spinner) findViewById(R.id.PrivacySpinner);

		friendsList = new ArrayList<FriendList>();

		upload.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				captionString = caption.getText().toString();
				String descriptionString = description.getText().toString();
				Bundle b = new Bundle();
				Intent i = new Intent();
				b.putString("API_KEY", key);
				b.putString("SESSION", session);
				b.putString("API_SECRET", secret);
				b.putString("TITLE", captionString);
				b.putString("DESCRIPTION", descriptionString);
				i.putExtras(b);            
				// This first listener returns no FLID; it is replaced once the friend lists load.
				setResult(RESULT_OK, i);
				finish();
			}
		});
		mGetFriendList.execute("");

	}

	public Object onRetainNonConfigurationInstance(){
		return 0;
	}

	private class GetFriendList extends AsyncTask<String, String, Long>{
		int selected;

		@Override
		protected void onPreExecute() {
		}



		@Override
		protected void onPostExecute(Long result) {

			// Codes match doInBackground: 1 is a service error, and 2 or 3 are shown as
			// unavailable.
			if (result > 0){
				//error 
				if (result == 1){
					Toast.makeText( getBaseContext(), "Facebook Error", Toast.LENGTH_LONG ).show();  
				}else{
					Toast.makeText( getBaseContext(), "Service Not Available", Toast.LENGTH_LONG ).show();  
				}
			}else{

				ArrayAdapter<String> privacyAdapter =
					new ArrayAdapter<String>(VideoInfo.this, android.R.layout.simple_spinner_item, friendsListDisplay);

				privacySpinner.setAdapter(privacyAdapter);

				upload.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						captionString = caption.getText().toString();
						String descriptionString = description.getText().toString();
						Bundle b = new Bundle();
						Intent i = new Intent();
						b.putString("API_KEY", key);
						b.putString("SESSION", session);
						b.putString("API_SECRET", secret);

						// The spinner position indexes friendsList directly because the display
						// list was built entry for entry from it.
						b.putString("FLID", friendsList.get(privacySpinner.getSelectedItemPosition()).flid);

						b.putString("TITLE", captionString);
						b.putString("DESCRIPTION", descriptionString);
						i.putExtras(b);            
						setResult(RESULT_OK, i);
						finish();
					}
				});

			}
		}

		@Override
		protected Long doInBackground(String... params) {

			ArrayList<FriendList> tempList = new ArrayList<FriendList>();
			try {
				tempList = FriendList.getFriendListDataAsList(fb);
				// The fixed entries are added only after the fetch succeeds, so on an error both
				// lists stay empty. With two fetched lists the spinner has five entries, and
				// choosing index 3 returns the first fetched list's flid.
				friendsList.add(0, new FriendList("Just Friends", "0"));
				friendsList.add(1, new FriendList("Friends of Friends", "1"));
				friendsList.add(2, new FriendList("Just Me", "2"));

				if(!tempList.isEmpty()){
					friendsList.addAll(3, tempList);
				}

				for(int i=0; i<friendsList.size(); i++){

					friendsListDisplay.add(i, friendsList.get(i).getName());		
				}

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


}
