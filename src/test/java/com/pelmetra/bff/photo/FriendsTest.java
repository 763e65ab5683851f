package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Friends tab and the Friends screen. */
public class FriendsTest extends AppRun {

	static final String BO = "100000000014002", AL = "100000000014003", CY = "100000000014004";

	/** Sam's friends bo and Al (ids distinct per test: the image cache keeps files by id). */
	static String friends(String bo, String al) {
		return "{'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam','friends':['" + bo + "','" + al
				+ "']},{'id':'" + bo + "','name':'bo'},{'id':'" + al + "','name':'Al'}],"
				+ "'albums':[{'name':'Bo at sea','owner':'" + bo + "'}]}";
	}

	/** Taps the friend in this row; gives the first album name in the ShowAlbum it opens. */
	static String openAlbums(Activity screen, ListView friends, int row, String friend) throws Exception {
		friends.performItemClick(null, row, row);
		ShowAlbum albums = (ShowAlbum) next(screen);
		assertEquals(friend, albums.getIntent().getStringExtra("USER_ID"));
		final ListView list = (ListView) albums.findViewById(R.id.AlbumList);
		waitFor(() -> list.getAdapter() != null);
		return ((Album) list.getAdapter().getItem(0)).name;
	}

	@Test
	public void theFriendsTabShowsTheCacheAndCachesTheGraphList() throws Exception {
		seed(friends(BO, AL));
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		final ListView friends = (ListView) tabs.findViewById(R.id.FriendList);
		waitFor(() -> rows(friends).equals(Arrays.asList("Al", "bo")));
		assertEquals("Bo at sea", openAlbums(tabs, friends, 1, BO));

		FriendDBHelper cache = new FriendDBHelper(tabs);
		cache.open();
		Friend cy = new Friend();
		cy.id = CY;
		cy.name = "Cy";
		cache.createFriend(cy);
		cache.close();
		// with the session gone, the tab shows the cache: the Graph's friends and an older one
		BFFPhotoTab expired = start(BFFPhotoTab.class, signedIn().putExtra("ACCESS_TOKEN", "expired"));
		final ListView cached = (ListView) expired.findViewById(R.id.FriendList);
		waitFor(() -> cached.getAdapter() != null);
		assertEquals(Arrays.asList("Al", "bo", "Cy"), rows(cached));
		cached.performItemClick(null, 2, 2);
		assertEquals(CY, shadowOf(expired).getNextStartedActivity().getStringExtra("USER_ID"));
	}

	@Test
	public void aRowTappedWhileASecondLoadRunsOpensTheFriendItShows() throws Exception {
		String bo = "100000000014012", al = "100000000014013";
		seed(friends(bo, al));
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		// opening the Friends tab before the first load ends starts a second one
		tabs.tabs.setCurrentTab(1);
		final ListView friends = (ListView) tabs.findViewById(R.id.FriendList);
		background.runNext();
		waitFor(() -> rows(friends).equals(Arrays.asList("Al", "bo")));
		// the second load reads the cache the first wrote and the Graph list, unsorted
		background.runNext();
		friends.performItemClick(null, 1, 1);
		assertEquals(bo, shadowOf(tabs).getNextStartedActivity().getStringExtra("USER_ID"));
	}

	/** The address of the small picture the row shows, or null while it shows the placeholder. */
	static String picture(ListView list, int row) {
		ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.NavImage);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 50 ? (String) image.getTag() : null;
	}

	@Test
	public void theFriendsScreenListsFriendsWithPicturesSortedAndOpensTheirAlbums() throws Exception {
		String bo = "100000000023002", al = "100000000023003";
		seed(friends(bo, al));
		ShowFriend screen = start(ShowFriend.class, signedIn().setAction(".ShowFriend"));
		final ListView friends = (ListView) screen.findViewById(R.id.AlbumList);
		waitFor(() -> friends.getAdapter() != null);
		assertEquals(Arrays.asList("Al", "bo"), rows(friends));
		// the stand-in's pictures are 50 pixels wide, the placeholder 48
		waitFor(() -> friends.getChildCount() == 2 && picture(friends, 0) != null && picture(friends, 1) != null);
		assertTrue(picture(friends, 0).startsWith(FbApp.graphUrl() + al + "/picture"));
		assertTrue(picture(friends, 1).startsWith(FbApp.graphUrl() + bo + "/picture"));
		assertEquals("Bo at sea", openAlbums(screen, friends, 1, bo));
	}

	@Test
	public void withoutACardTheRowsStillShowTheirPictures() throws Exception {
		String bo = "100000000023012", al = "100000000023013";
		seed(friends(bo, al));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// the card's folder is gone: nothing can be made in it
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("card", ""));
		ShowFriend screen = start(ShowFriend.class, signedIn().setAction(".ShowFriend"));
		final ListView friends = (ListView) screen.findViewById(R.id.AlbumList);
		waitFor(() -> friends.getChildCount() == 2 && picture(friends, 0) != null && picture(friends, 1) != null);
	}
}
