/*
 * End-to-end Robolectric tests of the album and photo screens. Each test seeds a JSON description
 * of users, albums, photos and comments, starts screens signed in, and then checks the rows shown,
 * the toasts, the files saved and the rows left in the album and photo caches. The static helpers
 * open AlbumDBHelper or PhotoDBHelper directly, either to pre-fill the cache before a screen
 * starts or to read cached ids back afterwards. holdBackground lets a test decide when AsyncTask
 * work and screen-thread results run.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Your albums, an album's photos, photos of you, saving them, adding an album. */
public class AlbumsTest extends AppRun {

	/**
	 * A single-quoted JSON fragment naming ME as the signed-in user, with ME and FRIEND as users.
	 * Tests splice it inside braces, with other keys after it.
	 */
	static final String USERS = "'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam'},{'id':'"
			+ FRIEND + "','name':'zoe'}]";

	/**
	 * Collects the id column in cursor order, then closes both the cursor and the helper, so the
	 * helper must already be open.
	 */
	static List<String> ids(CacheDBHelper db, Cursor rows) {
		List<String> ids = new ArrayList<String>();
		while (rows.moveToNext()) {
			ids.add(rows.getString(rows.getColumnIndex("id")));
		}
		rows.close();
		db.close();
		return ids;
	}

	/**
	 * A fresh helper on the application context is opened for each read, so the result reflects
	 * whatever the screens have written so far.
	 */
	static List<String> cachedAlbums(String owner) {
		AlbumDBHelper db = new AlbumDBHelper(RuntimeEnvironment.getApplication());
		db.open();
		return ids(db, db.fetchByUserId(owner));
	}

	static List<String> cachedPhotos(String album) {
		PhotoDBHelper db = new PhotoDBHelper(RuntimeEnvironment.getApplication());
		db.open();
		return ids(db, db.fetchByAlbumId(album));
	}

	static void cacheAlbum(String id, String name) {
		AlbumDBHelper db = new AlbumDBHelper(RuntimeEnvironment.getApplication());
		db.open();
		Album album = new Album(name, id);
		// fromId is set to ME because the tests read these albums back with cachedAlbums(ME).
		album.fromId = ME;
		db.createAlbum(album);
		db.close();
	}

	/**
	 * Stores only the id and album; createPhoto derives the picture addresses from the id and
	 * leaves the name null.
	 */
	static void cachePhoto(String id, String album) {
		PhotoDBHelper db = new PhotoDBHelper(RuntimeEnvironment.getApplication());
		db.open();
		Photo old = new Photo();
		old.id = id;
		old.album = album;
		db.createPhoto(old);
		db.close();
	}

	/** Holds the screens' background work until the test runs it. */
	static PausedExecutorService holdBackground() {
		// AsyncTask work queues here until runAll, which lets a test order background completion
		// against the screen thread.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		return background;
	}

	static ListView list(android.app.Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	@Test
	public void yourAlbumsShowTheGraphListAndCacheTheNewOnes() throws Exception {
		seed("{" + USERS + ",'albums':[{'id':'100000000031001','name':'Beach','photos':[{'id':'100000000031011'},"
				+ "{'id':'100000000031012'}]},{'id':'100000000031002','name':'Snow'},{'id':'100000000031003','name':'Zoo'}]}");
		cacheAlbum("100000000031009", "Old");
		// Beach is both cached and in the Graph list, and must not be stored twice.
		cacheAlbum("100000000031001", "Beach");
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		list(tabs, R.id.PhotoList).performItemClick(null, 0, 0);
		ShowAlbum albums = (ShowAlbum) next(tabs);
		ListView shown = list(albums, R.id.AlbumList);
		// Four cached rows are expected: Old and Beach as they were, followed by the new Snow and
		// Zoo. Only the Graph's three are shown, each as "name | photo count".
		waitFor(() -> cachedAlbums(ME).size() == 4);
		waitForRows(shown, 3);
		assertEquals(Arrays.asList("Beach | 2", "Snow | 0", "Zoo | 0"), rows(shown));
		assertEquals(Arrays.asList("100000000031009", "100000000031001", "100000000031002", "100000000031003"),
				cachedAlbums(ME));
	}

	@Test
	public void albumErrorsToastAndCacheNothing() throws Exception {
		seed("{" + USERS + "}");
		cacheAlbum("100000000032009", "Old");
		// an unknown token: the cached albums stay shown, with the timed-out session toast
		ShowAlbum albums = start(ShowAlbum.class, signedIn().putExtra("ACCESS_TOKEN", "revoked"));
		waitForToast("Facebook Session timed out.  Please logout and try again");
		assertEquals(Arrays.asList("Old"), rows(list(albums, R.id.AlbumList)));
		assertEquals(Arrays.asList("100000000032009"), cachedAlbums(ME));
		// another error answer (an unknown owner): its own toast, no list
		albums = start(ShowAlbum.class, signedIn().putExtra("USER_ID", "100000000032099"));
		waitForToast("Facebook Error. If you have no Facebook albums, please create at least one");
		// No adapter is expected at all for an unknown owner, because that error path leaves the
		// list empty and caches nothing.
		assertNull(list(albums, R.id.AlbumList).getAdapter());
		assertEquals(0, cachedAlbums("100000000032099").size());
	}

	@Test
	public void anAlbumOpensItsPhotosAndCachesThem() throws Exception {
		String owner = "100000000033000", album = "100000000033001";
		// The replace adds Ann as a third user right after zoe, so the owner exists.
		seed("{" + USERS.replace("'name':'zoe'", "'name':'zoe'},{'id':'" + owner + "','name':'Ann'") + ",'albums':[{'id':'"
				+ album + "','name':'Beach','owner':'" + owner + "','photos':[{'id':'100000000033011','name':'Sun'},"
				+ "{'id':'100000000033012','name':'Sea'}]}]}");
		cachePhoto("100000000033019", album);
		ShowAlbum albums = start(ShowAlbum.class, signedIn().putExtra("USER_ID", owner));
		waitForRows(list(albums, R.id.AlbumList), 1);
		list(albums, R.id.AlbumList).performItemClick(null, 0, 0);
		ShowPhoto photos = (ShowPhoto) next(albums);
		// One photo was cached beforehand and the Graph adds two, giving three cached rows, but
		// only the Graph's two are shown.
		waitFor(() -> cachedPhotos(album).size() == 3);
		waitForRows(list(photos, R.id.PhotoList), 2);
		assertEquals(Arrays.asList("Sun", "Sea"), rows(list(photos, R.id.PhotoList)));
	}

	@Test
	public void aCachedRowTappedBeforeTheGraphListShowsOpensWhatItShows() throws Exception {
		String album = "100000000037001";
		seed("{" + USERS + ",'albums':[{'id':'" + album + "','name':'Beach','photos':[{'id':'100000000037011'}]}]}");
		cacheAlbum("100000000037009", "Old");
		cachePhoto("100000000037019", album);
		PausedExecutorService background = holdBackground();
		ShowAlbum albums = start(ShowAlbum.class, signedIn());
		// runAll finishes both the cache read and the Graph fetch. Running one main-looper task
		// then shows only the cached list, so the tap must open the cached album, not the Graph's.
		background.runAll();
		// the cached list shows; the Graph's list waits on the screen thread
		shadowOf(Looper.getMainLooper()).runOneTask();
		list(albums, R.id.AlbumList).performItemClick(null, 0, 0);
		assertEquals("100000000037009", shadowOf(albums).getNextStartedActivity().getStringExtra("ALBUM_ID"));

		ShowPhoto photos = start(ShowPhoto.class, signedIn().putExtra("ALBUM_ID", album));
		background.runAll();
		shadowOf(Looper.getMainLooper()).runOneTask();
		list(photos, R.id.PhotoList).performItemClick(null, 0, 0);
		// The same applies to photos: the tapped row's photo, taken from globalPhotoList, must be
		// the cached one.
		assertEquals("100000000037019", ((BffApp) photos.getApplication()).globalPhotoList.get(0).id);
	}

	@Test
	public void aLoadStoppedByLeavingTheScreenStartsAgainOnReturn() throws Exception {
		String album = "100000000038001";
		seed("{" + USERS + ",'albums':[{'id':'" + album + "','name':'Beach','photos':[{'id':'100000000038011'}]}]}");
		PausedExecutorService background = holdBackground();
		ActivityController<ShowAlbum> albums = Robolectric.buildActivity(ShowAlbum.class, signedIn()).setup();
		ActivityController<ShowPhoto> photos = Robolectric.buildActivity(ShowPhoto.class,
				signedIn().putExtra("ALBUM_ID", album)).setup();
		// Both screens are paused and resumed while their background work is still held. After
		// runAll, each list must still show its row.
		albums.pause().resume();
		photos.pause().resume();
		background.runAll();
		waitForRows(list(albums.get(), R.id.AlbumList), 1);
		waitForRows(list(photos.get(), R.id.PhotoList), 1);
	}

	@Test
	public void photosOfYouAreThoseYouAreTaggedIn() throws Exception {
		// Only the photo tagged with ME must appear, and it is cached under ME's id rather than
		// its album's id.
		seed("{" + USERS + ",'albums':[{'id':'100000000034001','owner':'" + FRIEND + "','photos':[{'id':'100000000034011',"
				+ "'name':'With Sam','tags':['" + ME + "']},{'id':'100000000034012','name':'Alone','tags':['" + FRIEND + "']}]}]}");
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		list(tabs, R.id.PhotoList).performItemClick(null, 1, 1);
		ShowPhoto photos = (ShowPhoto) next(tabs);
		waitForRows(list(photos, R.id.PhotoList), 1);
		assertEquals(Arrays.asList("With Sam"), rows(list(photos, R.id.PhotoList)));
		waitFor(() -> cachedPhotos(ME).equals(Arrays.asList("100000000034011")));
	}

	static Object picture(ListView list) {
		// Builds row 0 fresh and reads the tag of its first child, which the test takes as the
		// image view whose tag getView sets to the picture address or null.
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getTag();
	}

	@Test
	public void aFlingStopsLoadingRowPicturesUntilScrollingStops() throws Exception {
		String album = "100000000036001", photo = "100000000036011";
		seed("{" + USERS + ",'albums':[{'id':'" + album + "','name':'A','photos':[{'id':'" + photo
				+ "','name':'P','comments':[{'message':'Hi'}]}]}]}");
		// The album, photo and comment screens are each expected to react the same way to a fling.
		ListView[] lists = { list(start(ShowAlbum.class, signedIn()), R.id.AlbumList),
				list(start(ShowPhoto.class, signedIn().putExtra("ALBUM_ID", album)), R.id.PhotoList),
				list(start(ShowComment.class, signedIn().putExtra("OBJECT_ID", photo)), R.id.AlbumList) };
		for (ListView list : lists) {
			waitForRows(list, 1);
			AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			// During a fling the row image's tag must be null. Once scrolling is idle, it must
			// carry a picture address again.
			assertNull(picture(list));
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(picture(list).toString().contains("/picture"));
		}
	}

	@Test
	public void saveAlbumPhotosSavesEveryPhotoUnderItsCleanedName() throws Exception {
		seed("{" + USERS + ",'albums':[{'id':'100000000035001','photos':[{'id':'100000000035011','name':' Beach day! '},"
				+ "{'id':'100000000035012'}]}]}");
		ShowPhoto photos = start(ShowPhoto.class, signedIn().putExtra("ALBUM_ID", "100000000035001"));
		waitForRows(list(photos, R.id.PhotoList), 2);
		menu(photos, "Save Album Photos");
		waitForToast("Photo Album Saved");
		File saved = new File(Environment.getExternalStorageDirectory(), "BFFPhoto");
		// The caption " Beach day! " is expected as "Beach_day_.jpg": the outer spaces are dropped
		// and the inner space and "!" each become "_". A photo without a caption is saved under
		// its id.
		assertTrue(new File(saved, "Beach_day_.jpg").length() > 0);
		assertTrue(new File(saved, "100000000035012.jpg").length() > 0);
	}

	@Test
	public void addAlbumCreatesItWithTheChosenPrivacy() throws Exception {
		seed("{" + USERS + "}");
		ShowAlbum albums = start(ShowAlbum.class, signedIn());
		menu(albums, "Add Album");
		AddAlbum add = (AddAlbum) next(albums);
		((EditText) add.findViewById(R.id.Name)).setText("Party");
		((EditText) add.findViewById(R.id.Description)).setText("Friday");
		((Spinner) add.findViewById(R.id.PrivacySpinner)).setSelection(2);
		add.findViewById(R.id.AddAlbum).performClick();
		waitForToast("Album Added!");
		JSONObject album = graphGet("me/albums").getJSONArray("data").getJSONObject(0);
		assertEquals("Party", album.getString("name"));
		assertEquals("Friday", album.getString("description"));
		assertEquals("SELF", album.getJSONObject("privacy").getString("value"));
	}
}
