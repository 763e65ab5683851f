/*
 * Checks signing in and out against the seeded Graph data: a click on Login stores the credentials
 * in the tabs' preferences and opens BFFPhotoTab. Saved credentials make the login screen start
 * the tabs by itself, and a refused sign-in shows an error and stores nothing. The tabs' lists are
 * checked on a seeded user. Logout overwrites the stored tokens and leaves the old token rejected
 * by the Graph.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign in, the main tabs, logout. */
public class LoginTest extends AppRun {

	/**
	 * The signed-in user Sam has two friends, "zoe" and "Al". The friend list test expects them
	 * sorted as Al, zoe, the reverse of their order here.
	 */
	static final String SEED = "{'me':'" + ME + "','users':[{'id':'" + ME
			+ "','name':'Sam','friends':['" + FRIEND + "','100000000001003']},{'id':'" + FRIEND
			+ "','name':'zoe'},{'id':'100000000001003','name':'Al'}]}";

	/**
	 * The same preferences file that both FbLoginActivity and BFFPhotoTab read, so the tests see
	 * what the app saved.
	 */
	SharedPreferences saved(Context context) {
		return context.getSharedPreferences(BFFPhotoTab.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void signInSavesTheCredentialsAndOpensTheTabs() throws Exception {
		seed(SEED);
		FbLoginActivity login = start(FbLoginActivity.class, new Intent());
		// With nothing saved yet, the login screen waits for the click instead of starting the
		// tabs.
		assertNull(shadowOf(login).getNextStartedActivity());
		login.findViewById(R.id.Login).performClick();

		String accessToken = saved(login).getString("ACCESS_TOKEN", null);
		// The saved SESSION holds the same value as ACCESS_TOKEN.
		assertEquals(accessToken, saved(login).getString("SESSION", null));
		assertEquals(BffApp.FACEBOOK_APP_ID, saved(login).getString("API_KEY", null));
		BFFPhotoTab tabs = (BFFPhotoTab) next(login);
		assertEquals(accessToken, tabs.accessToken);
		assertEquals(ME, tabs.user);
	}

	@Test
	public void savedCredentialsSkipTheSignIn() throws Exception {
		seed(SEED);
		SharedPreferences.Editor editor = saved(RuntimeEnvironment.getApplication()).edit();
		// The preferences are committed before the login screen starts, so it finds them as it
		// opens.
		editor.putString("SESSION", token).putString("ACCESS_TOKEN", token)
				.putString("API_KEY", "k").putString("API_SECRET", "s").commit();
		FbLoginActivity login = start(FbLoginActivity.class, new Intent());
		Intent tabs = shadowOf(login).getNextStartedActivity();
		assertEquals(BFFPhotoTab.class.getName(), tabs.getComponent().getClassName());
		assertEquals(token, tabs.getStringExtra("ACCESS_TOKEN"));
	}

	@Test
	public void aRefusedSignInSaysSoAndSavesNothing() throws Exception {
		// A seed with no users makes the Graph refuse the sign-in.
		seed("{'users':[]}");
		FbLoginActivity login = start(FbLoginActivity.class, new Intent());
		login.findViewById(R.id.Login).performClick();
		assertTrue(((TextView) login.findViewById(R.id.Message)).getText().toString()
				.startsWith("Facebook Error"));
		// A refused sign-in leaves the user on the login screen, and no access token is saved.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(saved(login).getString("ACCESS_TOKEN", null));
	}

	@Test
	public void theTabsShowTheRowsAndTheFriendsSortedByName() throws Exception {
		seed(SEED);
		final BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		assertEquals(ME, tabs.user);
		// Row counts of the fixed lists: four photo choices, two upload choices and two shoot
		// choices.
		assertEquals(4, rows((ListView) tabs.findViewById(R.id.PhotoList)).size());
		assertEquals(2, rows((ListView) tabs.findViewById(R.id.UploadList)).size());
		assertEquals(2, rows((ListView) tabs.findViewById(R.id.ShootList)).size());
		final ListView friends = (ListView) tabs.findViewById(R.id.FriendList);
		// The friends load after the screen starts, so their adapter is only there once the load
		// has finished.
		waitFor(() -> friends.getAdapter() != null);
		assertEquals(Arrays.asList("Al", "zoe"), rows(friends));
		// The application keeps the same two friends for the other screens to use.
		assertEquals(2, ((BffApp) tabs.getApplication()).globalFriendList.size());
		assertEquals(1, ((ViewGroup) tabs.findViewById(R.id.LinearLayout05)).getChildCount());
	}

	@Test
	public void logoutRevokesTheTokenAndForgetsTheCredentials() throws Exception {
		seed(SEED);
		FbLoginActivity login = start(FbLoginActivity.class, new Intent());
		login.findViewById(R.id.Login).performClick();
		BFFPhotoTab tabs = (BFFPhotoTab) next(login);
		String accessToken = tabs.accessToken;
		menu(tabs, "Logout");
		// Logout writes "none" over both tokens rather than removing them.
		assertEquals("none", saved(tabs).getString("ACCESS_TOKEN", null));
		assertEquals("none", saved(tabs).getString("SESSION", null));
		assertTrue(tabs.isFinishing());
		FbApp fb = new FbApp("k", "s");
		fb.setAccessToken(accessToken);
		// A fresh client using the old token must fail. Graph error 102 marks the session as no
		// longer valid, so the token was revoked, not just forgotten.
		try {
			fb.usersGetLoggedInUser();
			assertTrue("token still valid", false);
		} catch (FbAppException e) {
			assertEquals(102, e.getFbErrorCode());
		}
	}
}
