/*
 * Runs the app's main tabbed screen and everything launched from it. onCreate reads the session
 * credentials from the launching intent, builds the FbApp client and fills four tabs (Photos,
 * Friends, Upload, Shoot) with row lists. A row click starts another screen by action string and
 * passes the same credentials bundle. Picked or shot media comes back through onActivityResult,
 * which opens a stream into shared fields and asks an info screen for caption or title; an
 * AsyncTask then uploads that stream and reports by toast and status-bar notification. GetFriends
 * first shows friends cached in the local database, then replaces them with the server's list and
 * stores any new ones.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFFPhotoTab extends Activity {

	/**
	 * Name of the preferences file that Logout overwrites, setting the SESSION, ACCESS_TOKEN,
	 * API_SECRET and API_KEY keys to "none".
	 */
	public static final String PREFS_NAME = "com.talkingandroid.bff.photo.pro.settings";

	/**
	 * Client for every server call on this screen, configured once in onCreate from the intent
	 * extras; the background tasks use it from their worker threads.
	 */
	FbApp fb;
	BffApp application;
	NotificationManager notificationManager;
	/**
	 * One Notification object shared by both upload tasks; each posts it under id 0, so a later
	 * upload result replaces the earlier one in the status bar.
	 */
	Notification notification;
	ProgressDialog progressDialog;
	TabHost tabs;

	/**
	 * Row data for each tab; the index of a row here is the position that the matching click
	 * listener's switch tests.
	 */
	ArrayList<ListRow> photoTab = new ArrayList<ListRow>();
	ArrayList<ListRow> friendTab = new ArrayList<ListRow>();
	ArrayList<ListRow> uploadTab = new ArrayList<ListRow>();
	ArrayList<ListRow> shootTab = new ArrayList<ListRow>();
	String user;
	LinearLayout feature;
	ListView photoList;
	ListView friendListView;
	ListView uploadList;
	ListView shootList;
	private AdView adView;
	LinearLayout adLayout;
	InputStream startStream;
	FriendRowAdapter friendAdapter;
	/**
	 * Stays null until a GetFriends load publishes a list; the tab listener uses null to decide
	 * whether to start another load.
	 */
	ArrayList<Friend> friendList;

	/**
	 * Credentials from the launching intent, copied into every bundle handed to child screens so
	 * they can make their own calls.
	 */
	String accessToken;
	String session;
	String secret;
	String key;
	/**
	 * Set in onActivityResult for picked or recorded video and read later by UploadVideo, whose
	 * chunking choice depends on its length.
	 */
	AssetFileDescriptor photoFile;
	FileDescriptor photoFileDescriptor;
	/**
	 * Stream of the media to upload; opened in onActivityResult and left open for the upload task
	 * to read in the background.
	 */
	InputStream photoStream;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to decide what
	 * the returned intent holds.
	 */
	private static final int PICK_PHOTO = 0;
	private static final int PICK_VIDEO = 1;
	private static final int SHOOT_PHOTO = 2;
	private static final int SHOOT_VIDEO = 3;
	private static final int UPLOAD_PHOTO = 4;
	private static final int UPLOAD_VIDEO = 5;
	private static final int SET_PERMISSION = 6;
	private static final int WRITE_ON_WALL = 7;
	/**
	 * Set to SystemClock.elapsedRealtime() on resume and on every tab change.
	 */
	private long lastActionTime = 0;
	// for image and video upload
	String photoCaption = null;
	String albumId = null;
	String title = null;
	String description = null;
	String flid = null;
	boolean overrideSizeCheck = false;

	/**
	 * Feedback for the feed dialog opened from the Photos tab: a short toast on success, a long
	 * one on either error type, and nothing when the user cancels.
	 */
	private final class PostDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			Toast.makeText(getBaseContext(), "Posted", Toast.LENGTH_SHORT)
					.show();
		}

		public void onFacebookError(FacebookError e) {
			Toast.makeText(getBaseContext(), "Error posting ", Toast.LENGTH_LONG).show();
		}

		public void onError(DialogError e) {
			Toast.makeText(getBaseContext(), "Error posting ", Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
		}
	}

	/**
	 * Order matters: the credentials must be read before FbApp is built, and user is fetched
	 * before any row can pass it on. If the logged-in user lookup fails, user stays null and is
	 * handed on as null to the child screens.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.maintab);
		feature = (LinearLayout) findViewById(R.id.FeatureLayout);
		// Expects the launching intent to carry extras; if it has none, b is null and the
		// getString call on the next line throws.
		Bundle b = this.getIntent().getExtras();
		// Get auth token from activity
		accessToken = b.getString("ACCESS_TOKEN");

		System.out.println("ACCESS TOKEN ACQUIRED");
		session = b.getString("SESSION");
		secret = b.getString("API_SECRET");
		key = b.getString("API_KEY");

		// The client gets its key and secret first, then the session, the JSON response format and
		// the access token, before its first call.
		fb = new FbApp(key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		// Set the access Token
		fb.setAccessToken(accessToken);

		application = (BffApp) getApplication();

		// this stuff for notifications
		this.notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// Built with empty ticker text and a zero timestamp; each upload task sets when and the
		// event info just before posting it.
		notification = new Notification(android.R.drawable.stat_sys_download_done,
				"", 0);
		// get the logged in user's facebook ID
		try {
			// Runs on the UI thread and blocks until the server answers; either exception is only
			// logged, so the screen still opens with a null user.
			user = fb.usersGetLoggedInUser();
		} catch (FbAppException e) {
			e.printStackTrace();

		} catch (IOException e2) {
			e2.printStackTrace();
		}

		setTitle("BFF Photo Pro");

		// Rows are added in the order 0 to 3, and the Photos click switch relies on that order.
		photoTab.add(new ListRow(getResources().getDrawable(R.drawable.albums),
				"Your Photo Albums",
				"Albums with photos you have uploaded"));

		photoTab
				.add(new ListRow(getResources().getDrawable(R.drawable.photo),
						"Photos of You", "Photos tagged to include you"));

		photoTab.add(new ListRow(
				getResources().getDrawable(R.drawable.pages), "Page Photos",
				"Albums from your Pages"));
		  photoTab.add(new ListRow(getResources().getDrawable(R.drawable.bffphotoiconpng), "Post about BffPhoto", "Tell everyone about this app. Post to your wall."));

		photoList = (ListView) this.findViewById(R.id.PhotoList);
		ListRowAdapter modeNavAdapter = new ListRowAdapter(BFFPhotoTab.this,
				photoTab);
		photoList.setAdapter(modeNavAdapter);
		// Positions 0 to 2 start child screens whose action strings are resolved only inside this
		// package because of setPackage. Position 0 and position 2 pass the user under USER_ID,
		// while position 1 passes it under SUBJECT. Position 3 opens the SDK feed dialog.
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					Bundle b = new Bundle();
					Intent i = new Intent();
					b.putString("API_KEY", key);
					b.putString("SESSION", session);
					b.putString("API_SECRET", secret);
					b.putString("USER_ID", user);
					b.putString("ACCESS_TOKEN", accessToken);
					// Replaces the empty intent built above with one addressed by action string.
					i = new Intent(
					".ShowAlbum");
					i.setPackage(getPackageName());
					i.putExtras(b);
					startActivity(i);

					break;
				case 1:
					b = new Bundle();
					i = new Intent();
					b.putString("API_KEY", key);
					b.putString("SESSION", session);
					b.putString("API_SECRET", secret);
					b.putString("SUBJECT", user);
					b.putString("ACCESS_TOKEN", accessToken);
					i = new Intent(
							".ShowPhoto");
					i.setPackage(getPackageName());
					i.putExtras(b);
					startActivity(i);
					break;
				case 2:
					b = new Bundle();
					i = new Intent();
					b.putString("API_KEY", key);
					b.putString("SESSION", session);
					b.putString("API_SECRET", secret);
					b.putString("USER_ID", user);
					b.putString("ACCESS_TOKEN", accessToken);
					i = new Intent(
							".ShowPage");
					i.setPackage(getPackageName());
					i.putExtras(b);
					startActivity(i);
					
					break;
				case 3:

                    // Parameters for the feed dialog: the link, name, caption, description and
                    // picture of the post.
                    Bundle params = new Bundle();
		            params.putString("link", "http://www.photoapp.example/");

		            params.putString("name", "BFFPhoto Android App");
		            params.putString("caption", "Your app for Facebook Photos");
		            params.putString("description", "View, Share, and upload photos");
		            params.putString("picture",
		                    "http://www.photoapp.example/logo-small.png");

		            BffApp application;

		            application = (BffApp) getApplication();
		            // Uses the application-wide Facebook instance, not fb, so the dialog runs on
		            // that instance's session.
		            application.globalFacebook.dialog(BFFPhotoTab.this, "feed",
		                    params, new PostDialogListener());
								
					
				   break;
					
				case 4:
				
					Intent pf = new Intent("FbPermissionActivity");
					
	                startActivityForResult(pf, SET_PERMISSION); 
						
					
					
				break;
				
				

				default:
					break;
				}

			}
		});

		friendListView = (ListView) this.findViewById(R.id.FriendList);

		uploadTab.add(new ListRow(getResources().getDrawable(
				R.drawable.uploadphoto), "Upload a Photo",
				"Choose a photo from the gallery to upload"));
		uploadTab.add(new ListRow(getResources().getDrawable(
				R.drawable.uploadvideo), "Upload a Video",
				"Choose a video to upload"));
		uploadList = (ListView) this.findViewById(R.id.UploadList);
		ListRowAdapter uploadNavAdapter = new ListRowAdapter(BFFPhotoTab.this,
				uploadTab);
		uploadList.setAdapter(uploadNavAdapter);
		// Row 0 hands off to the PhotoEdit screen with the credentials. Row 1 opens the system
		// content picker limited to video MIME types, and its result comes back as PICK_VIDEO.
		uploadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent i;
				switch (position) {
				case 0:
					Bundle b = new Bundle();
					i = new Intent();
					b.putString("API_KEY", key);
					b.putString("SESSION", session);
					b.putString("API_SECRET", secret);
					b.putString("USER_ID", user);
					b.putString("ACCESS_TOKEN", accessToken);
					i = new Intent(
											".PhotoEdit");
					i.setPackage(getPackageName());
					i.putExtras(b);
					startActivityForResult(i, SET_PERMISSION);
					
					break;
				case 1:

					i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("video/*");
					startActivityForResult(i, PICK_VIDEO);

					break;

				default:
					break;
				}

			}
		});

		shootTab.add(new ListRow(getResources().getDrawable(
				R.drawable.shootphoto), "Take a Photo",
				"Take a photo and upload"));
		shootTab.add(new ListRow(getResources().getDrawable(
				R.drawable.shootvideo), "Shoot a Video",
				"Shoot a video and upload"));
		shootList = (ListView) this.findViewById(R.id.ShootList);
		ListRowAdapter shootNavAdapter = new ListRowAdapter(BFFPhotoTab.this,
				shootTab);
		shootList.setAdapter(shootNavAdapter);
		shootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent i;
				switch (position) {
				case 0:
					// Take a photo and upload

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "Image");
					values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

					// Let's check if user has an SD card

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// Only runs while external storage is mounted; otherwise the user gets a
						// toast and no camera is started.
						getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						Intent startCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startCamera
								.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri
												.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														"123.jpg")));
						startActivityForResult(startCamera, SHOOT_PHOTO);
					} else {
						Toast.makeText(BFFPhotoTab.this.getBaseContext(),
								"Please insert an SD Card to save Photo for uploading",
								Toast.LENGTH_LONG).show();

					}

					break;
				case 1:

					// Shoot a video!
					i = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
					// The recorded video comes back as a content URI in the result intent and is
					// handled by the same branch as a picked video.
					startActivityForResult(i, SHOOT_VIDEO);

					break;

				default:
					break;
				}

			}
		});

		tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();
		// Recolors every tab indicator on each change: the selected one gets the highlight color
		// and the rest get black. The cast assumes the first touchable view of each indicator is a
		// RelativeLayout. Index 1 is the Friends tab, and it starts a load only when friendList is
		// still null and a network is connected.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String _tabId) {
				lastActionTime = SystemClock.elapsedRealtime();
				int currentTab = tabs.getCurrentTab();
				TabWidget tw = tabs.getTabWidget();
				for (int i = 0; i < tw.getChildCount(); i++) {
					ArrayList<View> views = tabs.getTabWidget().getChildAt(i)
							.getTouchables();
					RelativeLayout relLayout = (RelativeLayout) views.get(0);
					if (i == currentTab) {
						relLayout.setBackgroundColor(Color.parseColor(
								"#0456A1")); // Selected tab
					} else {
						relLayout.setBackgroundColor(Color.parseColor("#000000")); // Unselected
						// tab
					}
				}
				// Load friends only if needed
				if (currentTab == 1 && friendList == null) {

					System.out.println("Current Tab is " + currentTab + " "
							+ _tabId + "friends");

					// Check Network Connection
					if (isNetworkAvailable() == false) {
						Toast
								.makeText(
										BFFPhotoTab.this.getBaseContext(),
										"No Connection to Internet found. Check your connection.  WiFi recommended.",
										Toast.LENGTH_LONG).show();

					} else {

						// load the friend list
						new GetFriends().execute("testing");

					}

				}

			}
		});

		// Tabs are added in the order Photos, Friends, Upload, Shoot, so the index tests in the
		// change listener and in the coloring loop below depend on this order.
		TabHost.TabSpec spec = tabs.newTabSpec("tag1");
		spec.setContent(R.id.LinearLayout01);
		spec.setIndicator("Photos", getResources().getDrawable(
				R.drawable.icon_user));
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag2");

		spec.setContent(R.id.LinearLayout04);
		spec.setIndicator("Friends", getResources().getDrawable(
				R.drawable.icon_users));
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag3");
		spec.setContent(R.id.LinearLayout02);
		spec.setIndicator("Upload", getResources().getDrawable(
				R.drawable.icon_upload));
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag4");
		spec.setContent(R.id.LinearLayout06);
		spec.setIndicator("Shoot", getResources().getDrawable(
				R.drawable.icon_photo));
		tabs.addTab(spec);

		// Sets the first look before any change event: index 0 is highlighted as selected, the
		// rest are black, and all labels are white. This assumes child 1 of each indicator layout
		// is the label TextView.
		TabWidget tw = tabs.getTabWidget();
		for (int i = 0; i < tw.getChildCount(); i++) {

			RelativeLayout relLayout = (RelativeLayout) tabs.getTabWidget()
					.getChildAt(i).getTouchables().get(0);
			TextView tv = (TextView) relLayout.getChildAt(1);
			tv.setTextColor(Color.WHITE);
			switch (i) {
			case 0:
				relLayout.setBackgroundColor(Color.parseColor("#0456A1")); // Selected
				// tab
				break;
			case 1:
				relLayout.setBackgroundColor(Color.parseColor("#000000")); // Unselected
				// Tabs
				break;
			case 2:
				relLayout.setBackgroundColor(Color.parseColor("#000000")); // Unselected
				// Tabs
				break;
			case 3:
				relLayout.setBackgroundColor(Color.parseColor("#000000")); // Unselected
				// Tabs
				break;

			}
		}

		// restore the tab retained across a configuration change
		Integer tab = (Integer) getLastNonConfigurationInstance();
		System.out.println("In onCreate " + tab);
		// null on a first launch; after a configuration change it holds the tab index returned by
		// onRetainNonConfigurationInstance, so the user stays on the same tab.
		if (tab != null) {
			if (tabs != null) {
				tabs.setCurrentTab(tab);
			}
		}
		// Adds a banner ad to its layout and requests an ad. The GetFriends task started just
		// after it runs on every create, so the tab listener only starts a second load if
		// friendList is still null when the Friends tab opens.
		adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
		adLayout = (LinearLayout) findViewById(R.id.LinearLayout05);
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());
		// load the friend list
		new GetFriends().execute("testing");
		
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("Help").setIcon(android.R.drawable.ic_menu_help);
		menu.add("Logout").setIcon(android.R.drawable.ic_menu_revert);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle().equals("Help")) {
			String url = "http://help.photoapp.example/about-photo-app";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		// Logs out through the SDK, then overwrites the four stored credential keys with "none"
		// and closes the screen. If logout throws, the error is only logged, the preferences stay
		// as they were and the screen stays open.
		if (item.getTitle().equals("Logout")) {

			BffApp application;
			application = (BffApp) getApplication();

			try {
				application.globalFacebook.logout(this);

				// store settings
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// Editor used to write data to the user's preferences file
				SharedPreferences.Editor editor = settings.edit();

				editor.putString("SESSION", "none");
				editor.putString("ACCESS_TOKEN", "none");
				editor.putString("API_SECRET", "none");
				editor.putString("API_KEY", "none");

				// Commit the data we just wrote
				editor.commit();
				finish();

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Returns true for every item, including titles that match neither branch.
		return true;

	}

	protected void onResume() {
		super.onResume();
		lastActionTime = SystemClock.elapsedRealtime();
		System.out.println("TAB Resume");
	}

	public void onDestroy() {
		// The ad view is released before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Returns the current tab index, boxed as an Integer, or 0 if the tab host was never set up;
	 * onCreate reads it back through getLastNonConfigurationInstance.
	 */
	public Object onRetainNonConfigurationInstance() {
		int currentTab = 0;
		if (tabs != null) {
			currentTab = tabs.getCurrentTab();
			System.out.println("retain config " + currentTab);
		}

		return currentTab;
	}

	/**
	 * Each request code has its own if, not an else chain. The photo path runs a pick or shot
	 * photo, then PhotoInfo (UPLOAD_PHOTO), then UploadPhoto. The video path runs a pick or shot
	 * video, then VideoInfo (UPLOAD_VIDEO), then UploadVideo. Results other than RESULT_OK are
	 * ignored, except for WRITE_ON_WALL.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		System.out.println("Tab Activity Result Resume " + resultCode + " "
				+ requestCode);

		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			try {
				// Opens the returned content URI read-only; this needs intent.getData() to be
				// non-null.
				photoFile = getContentResolver().openAssetFileDescriptor(
						intent.getData(), "r");
				photoStream = photoFile.createInputStream();

				Bundle b = new Bundle();
				Intent i = new Intent();
				b.putString("API_KEY", key);
				b.putString("SESSION", session);
				b.putString("API_SECRET", secret);
				b.putString("USER_ID", user);
				b.putString("ACCESS_TOKEN", accessToken);
				i = new Intent(".PhotoInfo");
				i.setPackage(getPackageName());
				i.putExtras(b);
				startActivityForResult(i, UPLOAD_PHOTO);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Could not find Photo file",
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(getBaseContext(), "Could not read Photo file",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		if ((requestCode == PICK_VIDEO || requestCode == SHOOT_VIDEO)
				&& resultCode == RESULT_OK) {
			try {

				photoFile = getContentResolver().openAssetFileDescriptor(
						intent.getData(), "r");
				// photoFile is kept and not just the stream, because UploadVideo later reads its
				// length to choose a chunked or single upload.
				photoFileDescriptor = photoFile.getFileDescriptor();
				photoStream = photoFile.createInputStream();

				Bundle b = new Bundle();
				Intent i = new Intent();
				b.putString("API_KEY", key);
				b.putString("SESSION", session);
				b.putString("API_SECRET", secret);
				b.putString("USER_ID", user);
				b.putString("ACCESS_TOKEN", accessToken);
				i = new Intent(".VideoInfo");
				i.setPackage(getPackageName());
				i.putExtras(b);
				startActivityForResult(i, UPLOAD_VIDEO);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Could not find Video file",
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Could not read Video file",
						Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == SHOOT_PHOTO && resultCode == RESULT_OK) {

			File out = new File(Environment.getExternalStorageDirectory(),
					"123.jpg");

			// If the camera did not write the file, nothing happens and the user gets no message.
			if (out.exists()) {

				try {
					// Adds a copy to the gallery, but the upload reads the file at the original
					// path.
					MediaStore.Images.Media.insertImage(getContentResolver(),
							out.getPath(), "BFF Photo Upload", "");
					photoStream = new FileInputStream(out);

					Bundle b = new Bundle();
					Intent i = new Intent();
					b.putString("API_KEY", key);
					b.putString("SESSION", session);
					b.putString("API_SECRET", secret);
					b.putString("USER_ID", user);
					b.putString("ACCESS_TOKEN", accessToken);
					i = new Intent(".PhotoInfo");
					i.setPackage(getPackageName());
					i.putExtras(b);
					startActivityForResult(i, UPLOAD_PHOTO);

				} catch (FileNotFoundException e) {
					// handle the error
					e.printStackTrace();
				}

			}

		}

		// CAPTION may be absent, which leaves photoCaption null; UploadPhoto then fills in a
		// default caption.
		if (requestCode == UPLOAD_PHOTO && resultCode == RESULT_OK) {
			Bundle b = intent.getExtras();
			this.photoCaption = b.getString("CAPTION");
			this.albumId = b.getString("ALBUM_ID");
			new UploadPhoto().execute("testing");

		}
		// A missing FLID leaves flid null, and UploadVideo maps null to "0", the all-friends
		// privacy value.
		if (requestCode == UPLOAD_VIDEO && resultCode == RESULT_OK) {
			Bundle b = intent.getExtras();
			this.title = b.getString("TITLE");
			this.description = b.getString("DESCRIPTION");
			this.flid = b.getString("FLID");
			System.out.println("Flid is " + this.flid);
			new UploadVideo().execute("testing");

		}
		// Posts on the UI thread and reports success, server error or connection failure by toast;
		// a canceled result only shows "Nothing posted".
		if (requestCode == WRITE_ON_WALL) {
			if (resultCode == RESULT_OK) {
				Bundle b = intent.getExtras();
				String post = b.getString("WALL_POST");
				try {
					// Post to Wall
					fb.streamPublishSimple("FACEBOOK_PAGE_ID", post);
					Toast.makeText(getBaseContext(), "Posted to Wall",
							Toast.LENGTH_SHORT).show();
				} catch (FbAppException e) {
					Toast.makeText(getBaseContext(),
							"Facebook returned an Error",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getBaseContext(), "Could not post",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getBaseContext(), "Nothing posted",
						Toast.LENGTH_SHORT).show();

			}

		}

	}// end onActivityResult

	/**
	 * Returns true as soon as any network reports CONNECTED. For example, with Wi-Fi DISCONNECTED
	 * and mobile CONNECTED, it returns true on the second entry. It returns false if the service
	 * is missing or no network is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns 0 on success and 2 on any failure; errorMsg is set in the background step and shown
	 * in onPostExecute on the UI thread.
	 */
	private class UploadPhoto extends AsyncTask<String, String, Long> {

		String errorMsg = "Error uploading photo.";
		String errorInfo;

		protected void onPreExecute() {
			Toast.makeText(BFFPhotoTab.this.getBaseContext(),
					"Starting Photo Upload", Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(Long result) {
			// The notification reopens this activity with the same extras, so the credentials are
			// available again. FLAG_ACTIVITY_SINGLE_TOP reuses the instance if it is already on
			// top.
			if (result == 2) {
				Toast.makeText(BFFPhotoTab.this.getBaseContext(), errorMsg,
						Toast.LENGTH_LONG).show();
				// Update Status Bar
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Intent notificationIntent = new Intent(
						BFFPhotoTab.this, BFFPhotoTab.class).putExtras(getIntent())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent p = PendingIntent.getActivity(
						BFFPhotoTab.this, -1, notificationIntent, 0);

				notification.setLatestEventInfo(BFFPhotoTab.this, "BFF Photo",
						"Photo Upload Failed", p);

				notificationManager.notify(0, notification);

			} else if (result == 0) {
				// Update Status Bar
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Intent notificationIntent = new Intent(
						BFFPhotoTab.this, BFFPhotoTab.class).putExtras(getIntent())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent p = PendingIntent.getActivity(
						BFFPhotoTab.this, -1, notificationIntent, 0);

				notification.setLatestEventInfo(BFFPhotoTab.this, "BFF Photo",
						"Photo Uploaded", p);

				notificationManager.notify(0, notification);

				Toast.makeText(BFFPhotoTab.this.getBaseContext(),
						"Photo Upload Complete", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Long doInBackground(String... params) {

			try {

				// The default is written back into the shared field, so it stays until the next
				// UPLOAD_PHOTO result replaces it.
				if (photoCaption == null) {
					photoCaption = "BFF Android Upload";

				}
				fb.photosUpload(photoCaption, albumId, photoStream);
				return 0L;
			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMsg = "An error occurred connecting to Facebook "
							+ e.getMessage();
				} else {
					errorMsg = "An error occurred connecting to Facebook ";
				}
				return 2L;
			} catch (FbAppException e) {
				if (e.getFbErrorMessage() != null) {
					errorMsg = "Facebook Error: " + e.getFbErrorMessage();

				} else {
					errorMsg = "A Facebook error occurred";
				}

				e.printStackTrace();
				return 2L;
			} catch (OutOfMemoryError e) {
				if (e.getMessage() != null) {
					errorMsg = "Not enough memory for operation "
							+ e.getMessage();
				} else {
					errorMsg = "Not enough memory for operation ";
				}

				return 2L;
			} catch (KeyManagementException e) {
				errorMsg = "An error occurred";
				e.printStackTrace();
				return 2L;
			} catch (NoSuchAlgorithmException e) {
				errorMsg = "An error occurred";
				e.printStackTrace();
				return 2L;
			}

		}

	}

	/**
	 * Same result codes as UploadPhoto (0 on success, 2 on failure), but its notifications open
	 * FbLoginActivity with FLAG_UPDATE_CURRENT instead of returning to this screen.
	 */
	private class UploadVideo extends AsyncTask<String, String, Long> {

		String errorMsg = "Error uploading photo.";
		String errorInfo;

		protected void onPreExecute() {
			Toast.makeText(BFFPhotoTab.this.getBaseContext(),
					"Starting Video Upload", Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(Long result) {
			if (result == 2) {
				Toast.makeText(BFFPhotoTab.this.getBaseContext(), errorMsg,
						Toast.LENGTH_LONG).show();
				// Update Status Bar
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						BFFPhotoTab.this, FbLoginActivity.class);
				PendingIntent p = PendingIntent.getActivity(
						BFFPhotoTab.this, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.setLatestEventInfo(BFFPhotoTab.this, "BFF Photo",
						"Video Upload Failed", p);

				notificationManager.notify(0, notification);

			} else if (result == 0) {

				Toast.makeText(BFFPhotoTab.this.getBaseContext(),
						"Video Upload Complete", Toast.LENGTH_LONG).show();

				// Update Status Bar
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						BFFPhotoTab.this, FbLoginActivity.class);
				PendingIntent p = PendingIntent.getActivity(
						BFFPhotoTab.this, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.setLatestEventInfo(BFFPhotoTab.this, "BFF Photo",
						"Video Upload Complete", p);

				notificationManager.notify(0, notification);

			}
			

		}

		/**
		 * Turns flid into a privacy JSON object: "0" gives ALL_FRIENDS, "1" gives
		 * FRIENDS_OF_FRIENDS, "2" gives SELF, and any other value gives CUSTOM with SOME_FRIENDS
		 * and allow set to flid. For example, flid "12345" gives
		 * {"value":"CUSTOM","friends":"SOME_FRIENDS","allow":"12345"}.
		 */
		@Override
		protected Long doInBackground(String... params) {
			// If FLID is null
			if (flid == null) {
				flid = "0";
			}

			try {
				JSONObject jsonObj = new JSONObject();

				if (flid != null) {

					System.out.println("FriendList is " + flid);
					if (flid.equalsIgnoreCase("0")) {
						jsonObj.put("value", "ALL_FRIENDS");
					} else {
						if (flid.equalsIgnoreCase("1")) {
							jsonObj.put("value", "FRIENDS_OF_FRIENDS");
						} else {
							if (flid.equalsIgnoreCase("2")) {
								jsonObj.put("value", "SELF");

							} else {
								jsonObj.put("value", "CUSTOM");
								jsonObj.put("friends", "SOME_FRIENDS");
								jsonObj.put("allow", flid);
								System.out.println("FriendList is " + flid);
							}
						}
					}
				}

				// The limit is 2,048,000 bytes. A 1,500,000-byte file is sent in one piece
				// (false), while a 3,000,000-byte file is sent in chunks (true).
				// AssetFileDescriptor.getLength returns UNKNOWN_LENGTH (-1) when the length is
				// unknown, which falls on the single-piece side.
				int maxSize = 2048 * 1000;
				// larger videos are uploaded in chunks
				if (photoFile.getLength() < maxSize) {

					fb.videoUpload(title, description, jsonObj.toString(), false,
							photoStream);
				} else {
					fb.videoUpload(title, description, jsonObj.toString(), true,
							photoStream);
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (e.getMessage() != null) {

					// A timeout is reported to the user as a probable success, but the task still
					// returns 2, so the status-bar notification reads Video Upload Failed.
					if (e.getMessage().equalsIgnoreCase(
							"The operation timed out")) {
						errorMsg = "Video Uploaded! Facebook did not respond.  Check the video. See Help for more info[ Menu, Help]";
					} else {
						errorMsg = "An error occurred connecting to Facebook "
								+ e.getMessage();
					}
				} else {
					errorMsg = "An error occurred connecting to Facebook";
				}
				return 2L;
			} catch (FbAppException e) {
				if (e.getFbErrorMessage() != null) {
					errorMsg = "Facebook Error: " + e.getFbErrorMessage();
					System.out.println("Facebook Error: "
							+ e.getFbErrorMessage());
				} else {
					errorMsg = "A Facebook error occurred";
				}

				e.printStackTrace();
				return 2L;
			} catch (JSONException e) {
				e.printStackTrace();
				errorMsg = "An error occurred";
				return 2L;

			} catch (OutOfMemoryError e) {

				e.printStackTrace();
				if (e.getMessage() != null) {
					errorMsg = "Not enough memory for operation "
							+ e.getMessage();
				} else {
					errorMsg = "Not enough memory for operation ";
				}

				return 2L;
			} catch (KeyManagementException e) {
				errorMsg = "An error occurred";
				e.printStackTrace();
				return 2L;
			} catch (NoSuchAlgorithmException e) {
				errorMsg = "An error occurred";
				e.printStackTrace();
				return 2L;
			}

			return 0L;

		}

	}

	/**
	 * Compares names without regard to case by upper-casing both. A null name is replaced by
	 * "ZZZZZZ", which sorts it after most names; for example, "alice" against null compares
	 * "ALICE" with "ZZZZZZ" and gives a negative result.
	 */
	public class FriendNameComparator implements Comparator<Friend> {

		@Override
		public int compare(Friend firstFriend, Friend secondFriend) {

			String firstName = "ZZZZZZ";
			String secondName = "ZZZZZZ";

			if (firstFriend.name != null) {
				firstName = firstFriend.getName().toUpperCase();
			}
			if (secondFriend.name != null) {
				secondName = secondFriend.getName().toUpperCase();
			}

			return firstName.compareTo(secondName);
		}
	}

	/**
	 * Works in two phases: rows cached in the database are published through progress "ok" so the
	 * list shows at once, then the server list is fetched, new friends are stored, and
	 * onPostExecute shows that list. Returns 0 on success, 1 on an FbAppException and 2 on an IO
	 * or JSON error; only 0 updates the screen.
	 */
	private class GetFriends extends AsyncTask<String, String, Long> {

		String errorMsg = "Error uploading photo.";
		String errorInfo;
		// Built in the background; handed to friendList on the screen thread before it is shown.
		ArrayList<Friend> cachedList, graphList;

		protected void onPreExecute() {

		}

		protected void onPostExecute(Long result) {

			if (result == 0) {

				// The server list replaces the cached one shown earlier, and the adapter and click
				// listener are rebuilt for it. The listener reads friendList when clicked, so a
				// click always maps to the list currently shown.
				friendList = graphList;
				Collections.sort(friendList, new FriendNameComparator());
				friendAdapter = new FriendRowAdapter(BFFPhotoTab.this,
						friendList, friendListView);
				friendListView.setAdapter(friendAdapter);
				friendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						Friend curFriendRow = friendList.get(position);

						Bundle b = new Bundle();
						Intent i = new Intent();
						b.putString("API_KEY", key);
						b.putString("SESSION", session);
						b.putString("API_SECRET", secret);
						b.putString("USER_ID", curFriendRow.id);
						b.putString("ACCESS_TOKEN", accessToken);
						i = new Intent(
								".ShowAlbum");
						i.setPackage(getPackageName());

						i.putExtras(b);
						startActivity(i);

					}
				});

			}

		}

		@Override
		protected void onProgressUpdate(String... Progress) {

			// "ok" is the only value this task publishes, and it is sent only when the cache
			// produced a non-empty list.
			if (Progress[0].equalsIgnoreCase("ok")) {
				friendList = cachedList;
				Collections.sort(friendList, new FriendNameComparator());
				friendAdapter = new FriendRowAdapter(BFFPhotoTab.this,
						friendList, friendListView);
				friendListView.setAdapter(friendAdapter);
				friendListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {

								Friend curFriendRow = friendList
										.get(position);

								Bundle b = new Bundle();
								Intent i = new Intent();
								b.putString("API_KEY", key);
								b.putString("SESSION", session);
								b.putString("API_SECRET", secret);
								b.putString("USER_ID", curFriendRow.id);
								b.putString("ACCESS_TOKEN", accessToken);
								i = new Intent(
										".ShowAlbum");
								i.setPackage(getPackageName());

								i.putExtras(b);
								startActivity(i);

							}
						});

			}

		}

		@Override
		protected Long doInBackground(String... params) {

			// If the table is empty, moveToFirst fails, cachedList stays null and nothing is
			// published, so the list appears only after the server call.
			FriendDBHelper db = new FriendDBHelper(
					BFFPhotoTab.this);
			db.open();
			System.out.println("User id " + user);
			Cursor friendCursor = db.fetchFriends();
			System.out.println("Cursor size: " + friendCursor.getCount());
			if (friendCursor.moveToFirst()) {
				cachedList = new ArrayList<Friend>();
				do {
					Friend curFriend = FriendDBHelper
							.getFriendFromCursor(friendCursor);
					System.out.println("reading album: " + curFriend.id + " "
							+ curFriend.name);

					// append the access token to the stored picture address
					curFriend.picture = curFriend.picture + fb.accessToken;
					cachedList.add(curFriend);
				}

				while (friendCursor.moveToNext());
				// Close the database
				friendCursor.close();
				db.close();
				if (cachedList.isEmpty() == false) {
					publishProgress("ok");
				}
			}

			try {

				JSONArray field = new JSONArray();
				field.put("uid");
				field.put("name");

				// Asks for the uid and name fields, passed as the JSON array text ["uid","name"].
				graphList = Friend.getFriendDataList(fb,user, field
						.toString());

				db.close();
				db = new FriendDBHelper(
						BFFPhotoTab.this);

				db.open();

				// Only friends not yet stored by id are inserted; rows that already exist are
				// neither updated nor removed.
				for (Friend bf : graphList) {
					System.out.println("Current Friend: " + bf);

					System.out.println("writing Friend: " + bf.id + " "
							+ bf.name);

					Friend existingFriend = db.fetchFriendById(bf.id);
					if (existingFriend == null) {

						long id = db.createFriend(bf);
						if (id > 0) {
							System.out.println("Creating ID  " + id);
						} else {
							System.out.println("update for ID  " + id);
						}
					}

				}
				// Close the database
				friendCursor.close();
				db.close();
				// Replaces the contents of the app-wide friend list with the server list, so other
				// screens see the same friends.
				if ((graphList != null & application != null)) {
					if (application.globalFriendList != null) {
						application.globalFriendList.clear();
					}

					application.globalFriendList.addAll(graphList);
				}

			} catch (FbAppException e) {
				e.printStackTrace();
				return 1L;
			} catch (IOException e) {
				e.printStackTrace();
				return 2L;
			} catch (JSONException e) {
				e.printStackTrace();
				return 2L;
			} finally {
				// Runs on every path out of the try, including the early returns, so the cursor
				// and database are closed whatever the outcome.
				friendCursor.close();
				db.close();
			}

			return 0L;

		}

	}

}
