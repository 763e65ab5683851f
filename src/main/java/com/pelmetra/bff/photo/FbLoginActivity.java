/*
 * Signs the user in to Facebook and opens BFFPhotoTab. On create it reads the credentials saved
 * under BFFPhotoTab.PREFS_NAME; if a saved access token is not "none", it is set on the shared
 * client and the tabs start at once. Otherwise the Login button shows the progress bar and starts
 * the authorize dialog with PERMISSIONS. LoginDialogListener then saves the returned token as both
 * session and access token, together with the app id and secret, and starts the tabs. Each failure
 * path hides the progress bar and shows a message.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * The start screen: signs in to Facebook, saves the credentials under BFFPhotoTab.PREFS_NAME and
 * opens the main tabs with them. Saved credentials other than "none" skip the sign-in.
 */
public class FbLoginActivity extends Activity {

	private static final String[] PERMISSIONS = { "user_photos", "friends_photos",
			"user_videos", "user_groups", "manage_pages", "read_friendlists",
			"publish_stream" };

	BffApp application;
	TextView message;
	ProgressBar progress;
	Button login;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.logon);
		setTitle("BFF Photo");

		application = (BffApp) getApplication();
		message = (TextView) findViewById(R.id.Message);
		progress = (ProgressBar) findViewById(R.id.ProgressBar01);
		login = (Button) findViewById(R.id.Login);

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				message.setText("Signing in to Facebook");
				application.globalFacebook.authorize(FbLoginActivity.this,
						PERMISSIONS, new LoginDialogListener());
			}
		});

		// Logout writes "none" over the saved credentials.
		SharedPreferences settings = getSharedPreferences(BFFPhotoTab.PREFS_NAME, MODE_PRIVATE);
		String accessToken = settings.getString("ACCESS_TOKEN", "none");
		// Only the token decides the skip; the other three values fall back to "none" when absent
		// and are passed on as read.
		if (!accessToken.equals("none")) {
			application.globalFacebook.setAccessToken(accessToken);
			startTabs(settings.getString("SESSION", "none"), accessToken,
					settings.getString("API_SECRET", "none"),
					settings.getString("API_KEY", "none"));
		}
	}

	/**
	 * The four credentials travel as extras under the same keys the preferences use.
	 */
	private void startTabs(String session, String accessToken, String secret, String key) {
		Bundle b = new Bundle();
		b.putString("SESSION", session);
		b.putString("ACCESS_TOKEN", accessToken);
		b.putString("API_SECRET", secret);
		b.putString("API_KEY", key);
		Intent i = new Intent(this, BFFPhotoTab.class);
		i.putExtras(b);
		startActivity(i);
	}

	private void failed(String text) {
		progress.setVisibility(View.GONE);
		message.setText(text);
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			progress.setVisibility(View.GONE);
			message.setText("");
			// The Graph token is also the session.
			String accessToken = values.getString("access_token");
			// The values are saved before startTabs so that a later launch skips the sign-in;
			// commit writes them synchronously.
			SharedPreferences.Editor editor = getSharedPreferences(
					BFFPhotoTab.PREFS_NAME, MODE_PRIVATE).edit();
			editor.putString("SESSION", accessToken);
			editor.putString("ACCESS_TOKEN", accessToken);
			editor.putString("API_SECRET", BffApp.FACEBOOK_APP_SECRET);
			editor.putString("API_KEY", BffApp.FACEBOOK_APP_ID);
			editor.commit();
			startTabs(accessToken, accessToken, BffApp.FACEBOOK_APP_SECRET,
					BffApp.FACEBOOK_APP_ID);
		}

		public void onFacebookError(FacebookError e) {
			failed("Facebook Error: " + e.getMessage());
		}

		public void onError(DialogError e) {
			failed("Could not sign in: " + e.getMessage());
		}

		/**
		 * Cancel, dialog errors and Facebook errors all leave the Login button enabled for another
		 * try.
		 */
		public void onCancel() {
			failed("Sign in cancelled");
		}
	}
}
