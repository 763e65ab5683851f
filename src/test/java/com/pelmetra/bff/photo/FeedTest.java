package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;

/** Posting about the app. */
public class FeedTest extends AppRun {

	@Test
	public void postAboutTheAppPostsToYourFeedWithTheSignedInClient() throws Exception {
		seed("{" + AlbumsTest.USERS + "}");
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		ListView rows = (ListView) tabs.findViewById(R.id.PhotoList);
		// BffApp.globalFacebook holds no token yet: the dialog fails
		rows.performItemClick(null, 3, 3);
		waitForToast("Error posting ");
		((BffApp) tabs.getApplication()).globalFacebook.setAccessToken(token);
		rows.performItemClick(null, 3, 3);
		waitForToast("Posted");
		// Reading the feed back confirms exactly one post, made as the signed-in user.
		JSONArray feed = graphGet("me/feed").getJSONArray("data");
		assertEquals(1, feed.length());
		assertEquals("BFFPhoto Android App", feed.getJSONObject(0).getString("name"));
		assertEquals(ME, feed.getJSONObject(0).getJSONObject("from").getString("id"));
	}
}
