/*
 * Activity form for adding a tag to one photo. onCreate reads the session, secret, key and photo
 * id from the launching intent and offers name autocomplete from the application's global friend
 * list. Each click on Add builds a fresh FbApp client and sends the typed text as the tag, then
 * shows a toast with the outcome.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddTagToPhoto extends Activity {

	Button		 addTag;
	AutoCompleteTextView tag;

	String session = null;
	String secret = null;
	String key = null;
	String pid = null;

	ArrayList<String> friends = new ArrayList<String>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Catch session info from calling activity.
		setContentView(R.layout.addtag);
		// Extras must be present, or b is null; PID names the photo the tag goes to.
		Bundle b = getIntent().getExtras();
		session = b.getString("SESSION");
		secret = b.getString("API_SECRET");
		key = b.getString("API_KEY");
		pid = b.getString("PID");
		
		 
		setTitle("BFF Photo: Add Photo Tag");
    	// The application object must be a BffApp, or this cast throws ClassCastException.
    	BffApp application = (BffApp)getApplication();
    	HashMap<String, String> friendMap = new HashMap<String, String>();
		if (application != null) {
			if (application.globalFriendList.size() != 0) {
		 	for (Friend currentFriend : application.globalFriendList) {
		 		friends.add(currentFriend.getName());
		 		// Duplicate names appear twice in the suggestions, and the map keeps only the last
		 		// id.
		 		friendMap.put(currentFriend.getName(), currentFriend.id);
		 	}
			}
		} 
		 tag = (AutoCompleteTextView) findViewById(R.id.Tag);
		 
		 tag.addTextChangedListener(new TextWatcher() {
				 
			   public void afterTextChanged(Editable s) {
			   }
	 
			   public void	beforeTextChanged(CharSequence s, int start, int count, int after) {
			   }
	 
			   public void	onTextChanged(CharSequence s, int start, int before, int count) {
			   }
		  });
		  tag.setAdapter(new ArrayAdapter<String>(AddTagToPhoto.this,
				  android.R.layout.simple_dropdown_item_1line,
		    friends));
		  
		// Add the tag on click.
		addTag = (Button) findViewById(R.id.AddTag);
		addTag.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// The typed text is sent unchanged, so a name picked from the suggestions is sent
				// as a name, not as an id.
				String tagString = tag.getText().toString();

				// A new client is made on every click with only the session set; no format or
				// access token is applied here.
				FbApp fb = new FbApp(key, secret);
				fb.setSession(session);
				try {
					fb.addTag(pid, tagString, true);
					Toast.makeText(getBaseContext(), "Tag Added!",
							Toast.LENGTH_LONG).show();
				} catch (FbAppException e) {
					// Client errors and I/O errors get separate messages, and both are logged.
					Toast.makeText(getBaseContext(), "Facebook Error",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getBaseContext(), "Error adding tag",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

		});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{

	    // Returns a boxed Integer 0 for the framework to keep; this class never reads it back.
	    return 0;
	}
}
