/*
 * Activity that creates a photo album from a name, a description and a privacy choice. onCreate
 * reads credentials from the launching intent, sets up one JSON-format FbApp client and fills the
 * privacy spinner with three fixed options. On each button click the selected option becomes a
 * privacy JSON object and photosCreateAlbum is called. The reply is then parsed into an Album, and
 * a toast reports success or the kind of failure.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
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
import org.json.JSONObject;

public class AddAlbum extends Activity {

	String session = null;
	String secret = null;
	String key = null;
	String accessToken = null;
	String userId = null;
	String captionString = null;
	FbApp fb;
	EditText name;
	EditText description;
	Spinner privacySpinner;
	Button addAlbum;
	ArrayList<FriendList> friendsList;
	ArrayList<String> friendsListDisplay = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Catch session info from calling activity.
		setContentView(R.layout.addalbum);
		// The launching intent must carry extras, since getExtras returns null without them; a
		// missing key gives null, which is passed to FbApp unchanged.
		Bundle b = getIntent().getExtras();
		session = b.getString("SESSION");
		secret = b.getString("API_SECRET");
		key = b.getString("API_KEY");
		userId = b.getString("USER_ID");
		accessToken = b.getString("ACCESS_TOKEN");

		// One client serves every click; the JSON format matters because the click handler parses
		// the reply as a JSONObject.
		fb = new FbApp(key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		fb.setAccessToken(accessToken);

		// Grab view elements
		name = (EditText) findViewById(R.id.Name);
		description = (EditText) findViewById(R.id.Description);
		addAlbum = (Button) findViewById(R.id.AddAlbum);

		friendsList = new ArrayList<FriendList>();
		privacySpinner = (Spinner) findViewById(R.id.PrivacySpinner);

		// Each option's flid equals its list index as a string, and the click handler maps "0",
		// "1" and "2" to privacy values.
		friendsList.add(0, new FriendList("Just Friends", "0"));
		friendsList.add(1, new FriendList("Friends of Friends", "1"));
		friendsList.add(2, new FriendList("Just Me", "2"));

		// Display names are copied in the same order, so spinner position i always refers to
		// friendsList.get(i).
		for (int i = 0; i < friendsList.size(); i++)
			friendsListDisplay.add(i, friendsList.get(i).getName());

		ArrayAdapter<String> privacyAdapter = new ArrayAdapter<String>(
				AddAlbum.this, android.R.layout.simple_spinner_item,
				friendsListDisplay);
		privacySpinner.setAdapter(privacyAdapter);

		// Create the album on click.
		addAlbum.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String nameString = name.getText().toString();
				String descriptionString = description.getText().toString();

				// The spinner position indexes friendsList directly; for example, choosing "Just
				// Me" gives position 2, flid "2" and privacy {"value":"SELF"}.
				FriendList value = friendsList.get(privacySpinner
						.getSelectedItemPosition());

				String flid = value.flid;
				JSONObject privacy = new JSONObject();
				// A null flid falls back to ALL_FRIENDS; an flid outside 0 to 2 leaves privacy
				// empty, so "{}" is sent.
				if (flid == null)
					flid = "0";

				try {

					if (flid.equalsIgnoreCase("0"))
						privacy.put("value", "ALL_FRIENDS");
					else if (flid.equalsIgnoreCase("1"))
						privacy.put("value", "FRIENDS_OF_FRIENDS");
					else if (flid.equalsIgnoreCase("2"))
						privacy.put("value", "SELF");

				} catch (JSONException e) {
					// A failed put is only logged, and the request still goes out with whatever
					// privacy holds.
					e.printStackTrace();
				}

				try {
					// The same client is passed as the first argument; the raw reply is logged and
					// then parsed.
					String albumData = fb.photosCreateAlbum(fb, userId,
							nameString, descriptionString, privacy.toString());
					System.out.println("ALBUM DATA IS: " + albumData);
					// The reply must parse as a JSON object. Otherwise a JSONException is thrown
					// and the "Album Added!" toast below is never shown.
					new Album(new JSONObject(albumData));

					Toast.makeText(getBaseContext(), "Album Added!",
							Toast.LENGTH_LONG).show();

				} catch (FbAppException e) {
					// Client errors get their own message, while I/O and JSON parse failures share
					// one.
					Toast.makeText(getBaseContext(), "Facebook Error",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getBaseContext(), "Error adding album",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (JSONException e) {
					Toast.makeText(getBaseContext(), "Error adding album",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Hands the framework a boxed Integer 0 to keep across a configuration change; nothing in
		// this class reads it back.
		return 0;
	}

}
