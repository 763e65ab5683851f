package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each cache helper's rules (ids of their own, as the cache may outlive a test). */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	/**
	 * Every helper below is opened on the Robolectric application context.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Drains the cursor's "id" column into a sorted set and closes the cursor, so assertions
	 * ignore row order and duplicates.
	 */
	static Set<String> ids(Cursor c) {
		Set<String> ids = new TreeSet<String>();
		while (c.moveToNext())
			ids.add(c.getString(c.getColumnIndex("id")));
		c.close();
		return ids;
	}

	/**
	 * Sets the name to "Album <id>" and the count to "3", so a read-back album can be checked as
	 * one joined string such as "Album 100000000003101 3 100000000003001".
	 */
	static Album album(String id, String owner) {
		Album a = new Album("Album " + id, id);
		a.count = "3";
		a.fromId = owner;
		return a;
	}

	static Photo photo(String id, String album) {
		Photo p = new Photo();
		p.id = id;
		p.name = "Photo " + id;
		p.album = album;
		return p;
	}

	@Test
	public void albumsAreReadBackByIdAndByTheirOwner() {
		AlbumDBHelper db = new AlbumDBHelper(context);
		db.open();
		db.createAlbum(album("100000000003101", "100000000003001"));
		db.createAlbum(album("100000000003102", "100000000003001"));
		db.createAlbum(album("100000000003103", "100000000003002"));
		// An album without an id is expected to be refused with -1.
		assertEquals(-1, db.createAlbum(album(null, "100000000003001")));
		Album a = db.fetchAlbumById("100000000003101");
		assertEquals("Album 100000000003101 3 100000000003001", a.name + " " + a.count + " " + a.fromId);
		// The cover address is not read back as stored but rebuilt from the Graph base and the id,
		// here with an empty token.
		assertEquals(FbApp.graphUrl() + a.id + "/picture/?type=album&access_token=", a.coverImage);
		assertNull(db.fetchAlbumById("100000000003199"));
		// Only the first owner's two albums come back; the other owner's album and the refused one
		// are left out.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("100000000003101", "100000000003102")),
				ids(db.fetchByUserId("100000000003001")));
		db.close();
	}

	@Test
	public void photosAreReadBackByIdAndByTheirAlbum() {
		PhotoDBHelper db = new PhotoDBHelper(context);
		db.open();
		db.createPhoto(photo("100000000003201", "100000000003111"));
		db.createPhoto(photo("100000000003202", "100000000003112"));
		Photo p = db.fetchPhotoById("100000000003201");
		assertEquals("Photo 100000000003201 100000000003111", p.name + " " + p.album);
		// Both picture addresses are rebuilt from the Graph base and the id, differing only in
		// their type, normal or album.
		assertEquals(FbApp.graphUrl() + p.id + "/picture?type=normal&access_token=", p.picture);
		assertEquals(FbApp.graphUrl() + p.id + "/picture?type=album&access_token=", p.square);
		assertNull(db.fetchPhotoById("100000000003299"));
		assertEquals(java.util.Collections.singleton("100000000003201"), ids(db.fetchByAlbumId("100000000003111")));
		db.close();
	}

	@Test
	public void friendsAreReadBackByIdAndAllTogether() {
		FriendDBHelper db = new FriendDBHelper(context);
		db.open();
		Friend f = new Friend();
		f.id = "100000000003301";
		f.name = "Zed";
		db.createFriend(f);
		Friend read = db.fetchFriendById(f.id);
		assertEquals("Zed", read.getName());
		assertEquals(FbApp.graphUrl() + f.id + "/picture?type=square&access_token=", read.picture);
		assertNull(db.fetchFriendById("100000000003399"));
		// Other tests may have cached friends too, so only membership is checked, not the whole
		// set.
		assertEquals(true, ids(db.fetchFriends()).contains(f.id));
		db.close();
	}
}
