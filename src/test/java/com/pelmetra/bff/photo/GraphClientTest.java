package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** FbApp's errors and each data class's parsing, against the Graph stand-in. */
public class GraphClientTest extends AppRun {

	static final String AL = "100000000002003", TRIP = "100000000002101", ZOES = "100000000002102",
			BEACH = "100000000002201", HILL = "100000000002202", DOG = "100000000002203",
			MEET = "100000000002204", SHOP = "100000000002301", CLUB = "100000000002401",
			CLOSE = "100000000002501";

	/**
	 * Sam's friends are Zoe and Al; Sam owns Trip with beach, which tags Zoe and has her comment,
	 * and hill; Zoe owns Zoe pics with one unnamed photo; Sam belongs to Club, which holds meet.
	 */
	static final String SEED = "{'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam','friends':['"
			+ FRIEND + "','" + AL + "']},{'id':'" + FRIEND + "','name':'Zoe'},{'id':'" + AL + "','name':'Al'}],"
			+ "'pages':[{'id':'" + SHOP + "','name':'Shop','category':'Retail','created_time':'2011-07-02T09:30:00+0000'}],"
			+ "'groups':[{'id':'" + CLUB + "','name':'Club','members':['" + ME + "'],'photos':[{'id':'" + MEET
			+ "','name':'meet'}]}],'albums':[{'id':'" + TRIP + "','name':'Trip','photos':[{'id':'" + BEACH
			+ "','name':'beach','tags':['" + FRIEND + "'],'comments':[{'from':'" + FRIEND + "','message':'nice'}]},"
			+ "{'id':'" + HILL + "','name':'hill'}]},{'id':'" + ZOES + "','name':'Zoe pics','owner':'" + FRIEND
			+ "','photos':[{'id':'" + DOG + "'}]}],'friendlists':[{'id':'" + CLOSE + "','name':'Close'}]}";

	/**
	 * A client with the test app's key and secret, set to JSON, using the seeded sign-in token as
	 * both session and access token.
	 */
	FbApp fb() {
		FbApp fb = new FbApp(BffApp.FACEBOOK_APP_ID, BffApp.FACEBOOK_APP_SECRET);
		fb.setSession(token);
		fb.setFormat("JSON");
		fb.setAccessToken(token);
		return fb;
	}

	String picture(String id, String query) {
		return FbApp.graphUrl() + id + query + token;
	}

	/**
	 * photosGetAlbums is the request used for the error path; it must throw, keeping the Graph
	 * code and message on the exception.
	 */
	static void assertFbError(int code, String message, FbApp fb, String uid) throws Exception {
		try {
			fb.photosGetAlbums(uid);
			fail("no error");
		} catch (FbAppException e) {
			assertEquals(code, e.getFbErrorCode());
			assertEquals(message, e.getFbErrorMessage());
		}
	}

	@Test
	public void errorAnswersBecomeFbAppExceptionsAndABrokenLinkAnIOException() throws Exception {
		seed(SEED);
		FbApp stranger = new FbApp("k", "s");
		stranger.setAccessToken("unknown");
		// An unknown token is answered with code 102; an unknown id with 803, naming the missing
		// alias.
		assertFbError(102, "Session key invalid or no longer valid", stranger, ME);
		assertFbError(803, "(#803) Some of the aliases you requested do not exist: 999", fb(), "999");
		// Binding a socket and then closing it yields a loopback port where nothing listens, so
		// the next request cannot connect.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		String graphUrl = FbApp.graphUrl();
		System.setProperty(FbApp.GRAPH_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		try {
			fb().usersGetLoggedInUser();
			fail("no error");
		} catch (IOException expected) {
		} finally {
			// The Graph address is restored even when the assertion fails, as later tests in the
			// run read the same system property.
			System.setProperty(FbApp.GRAPH_PROPERTY, graphUrl);
		}
	}

	@Test
	public void albumsAreTheOwnersOwnAndPagesAreTheUsersAccounts() throws Exception {
		seed(SEED);
		List<Album> albums = Album.getAlbumDataList(fb(), ME);
		// Only Trip comes back for Sam, as Zoe pics is Zoe's; Trip's count is 2 for beach and
		// hill, and its cover photo is beach.
		assertEquals(1, albums.size());
		Album trip = albums.get(0);
		assertEquals(TRIP + " Trip 2 " + ME + " Sam " + BEACH, trip.id + " " + trip.name + " " + trip.count
				+ " " + trip.fromId + " " + trip.fromName + " " + trip.coverPhoto);
		assertEquals(picture(TRIP, "/picture/?type=album&access_token="), trip.coverImage);
		albums = Album.getAlbumDataList(fb(), FRIEND);
		assertEquals("Zoe pics " + FRIEND, albums.get(0).name + " " + albums.get(0).fromId);

		List<Page> pages = Page.makePageList(fb(), ME);
		assertEquals(1, pages.size());
		Page shop = pages.get(0);
		assertEquals(SHOP + " Shop Retail 2011-07-02T09:30:00+0000", shop.id + " " + shop.name + " "
				+ shop.category + " " + shop.createdTime);
		assertEquals(picture(SHOP, "/picture/?type=normal&access_token="), shop.picture);

		// an empty array answer is an empty list
		FbApp none = new FbApp("k", "s") {
			String request(String method, String path, String... params) {
				return "[]";
			}
		};
		assertTrue(Album.getAlbumDataList(none, ME).isEmpty());
		assertTrue(Page.makePageList(none, ME).isEmpty());
	}

	/**
	 * Joins each photo as id:name:album; a missing name shows as empty and a missing album as
	 * null.
	 */
	static String ids(List<Photo> photos) {
		String ids = "";
		for (Photo p : photos)
			ids += p.id + ":" + p.name + ":" + p.album + " ";
		return ids.trim();
	}

	@Test
	public void photosOfAnAlbumATaggedUserAGroupOrAListOfIds() throws Exception {
		seed(SEED);
		FbApp fb = fb();
		ArrayList<Photo> photos = Photo.makePhotoList(fb, Photo.getPhotos(fb, null, TRIP, null));
		assertEquals(BEACH + ":beach:" + TRIP + " " + HILL + ":hill:" + TRIP, ids(photos));
		assertEquals(picture(BEACH, "/picture?type=normal&access_token="), photos.get(0).picture);
		assertEquals(picture(BEACH, "/picture?type=album&access_token="), photos.get(0).square);
		// A user's photos are those tagged with them: only beach tags Zoe.
		assertEquals(BEACH + ":beach:" + TRIP, ids(Photo.makePhotoList(fb, Photo.getPhotos(fb, FRIEND, null, null))));
		// A group's photos have no album, shown as null.
		assertEquals(MEET + ":meet:null", ids(Photo.makePhotoList(fb, Photo.getPhotos(fb, CLUB, null, null))));
		photos = Photo.makePhotoList(fb, Photo.getPhotos(fb, FRIEND, TRIP, HILL + "," + DOG));
		// The listed ids decide the result: dog comes back from Zoe pics though Trip is passed as
		// the album.
		assertEquals(HILL + ":hill:" + TRIP + " " + DOG + "::" + ZOES, ids(photos));
		assertEquals(picture(DOG, "/picture?type=album&access_token="), photos.get(1).square);
	}

	static String names(List<Friend> friends) {
		String names = "";
		for (Friend f : friends)
			names += f.id + ":" + f.name + " ";
		return names.trim();
	}

	@Test
	public void friendsInBothFormsWithTheirPictures() throws Exception {
		seed(SEED);
		String key = BffApp.FACEBOOK_APP_ID, secret = BffApp.FACEBOOK_APP_SECRET;
		String text = Friend.getFriends(key, secret, token, ME);
		// Raw friend text parsed with a field list, and the client form below, both give Zoe then
		// Al with square picture addresses.
		List<Friend> friends = Friend.getFriendDataList(key, secret, token, text, "[\"uid\",\"name\",\"pic_small\"]");
		assertEquals(FRIEND + ":Zoe " + AL + ":Al", names(friends));
		assertEquals(picture(AL, "/picture?type=square&access_token="), friends.get(1).picture);
		friends = Friend.getFriendDataList(fb(), ME, "[\"uid\",\"name\"]");
		assertEquals(FRIEND + ":Zoe " + AL + ":Al", names(friends));
		assertEquals(picture(FRIEND, "/picture?type=square&access_token="), friends.get(0).picture);
		// Without "name" in the field list, the name stays null.
		assertNull(Friend.getFriendDataList(fb(), ME, "[\"uid\"]").get(0).name);
		// Zoe has no friends in the seed, so her list is empty.
		assertTrue(Friend.getFriendDataList(fb(), FRIEND, "[\"uid\",\"name\"]").isEmpty());
	}

	@Test
	public void friendListsCommentsAndGroups() throws Exception {
		seed(SEED);
		List<FriendList> lists = FriendList.getFriendListDataAsList(fb());
		assertEquals(1, lists.size());
		assertEquals("Close " + CLOSE, lists.get(0).getName() + " " + lists.get(0).flid);

		List<Comment> comments = Comment.getCommentList(fb(), BEACH);
		assertEquals(1, comments.size());
		Comment nice = comments.get(0);
		assertEquals("nice " + FRIEND + " Zoe", nice.message + " " + nice.fromId + " " + nice.fromName);
		assertEquals(picture(FRIEND, "/picture?type=square&access_token="), nice.picture);

		String text = Group.getInfo(BffApp.FACEBOOK_APP_ID, BffApp.FACEBOOK_APP_SECRET, token, ME, null);
		List<Group> groups = Group.makeGroupList(text);
		assertEquals(1, groups.size());
		assertEquals(CLUB + " Club", groups.get(0).groupId + " " + groups.get(0).name);
		// The group's small picture address is expected to carry no token.
		assertEquals(FbApp.graphUrl() + CLUB + "/picture?type=small", groups.get(0).picSmall);
	}
}
