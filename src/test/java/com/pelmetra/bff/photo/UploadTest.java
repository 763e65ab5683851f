/*
 * Checks getting a photo to an album. A photo is picked, edited or shot; PhotoInfo then takes an
 * album and a caption, and Upload sends it. The seeded Graph's album is checked afterwards for the
 * caption and the exact bytes. A media provider defined here answers the gallery and camera
 * requests. Each test seeds the data first. Screens that upload need cacheAlbums to have run for
 * the signed-in user, because PhotoInfo builds its album list from that cache.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Upload a picked photo, edit it, upload a shot. */
public class UploadTest extends AppRun {

	/**
	 * The signed-in user's first album; every successful upload in these tests lands here.
	 */
	static final String TRIPS = "100000000015001";
	/**
	 * Sam owns "Trips" and "Profile Pictures"; "Bo at sea" belongs to FRIEND and so must stay out
	 * of Sam's album list.
	 */
	static final String SEED = "{'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam'},{'id':'" + FRIEND + "','name':'Bo'}],"
			+ "'albums':[{'id':'" + TRIPS + "','name':'Trips'},"
			+ "{'id':'100000000015002','name':'Profile Pictures'},"
			+ "{'id':'100000000015003','name':'Bo at sea','owner':'" + FRIEND + "'}]}";

	/**
	 * The device's media provider, which Robolectric lacks. Android asks it to scan the camera's
	 * file:// output (target SDK 10): it answers with that file. A gallery's pick,
	 * content://media/external/images/media/<name>, opens the file of that name in folder.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static because Android creates the provider itself. A test must set it after registering
		 * the provider and before the first pick that reads from it.
		 */
		static File folder;
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public boolean onCreate() { return true; }
		public Bundle call(String method, String file, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return scanned;
		}
		/**
		 * The remaining operations do nothing: no rows, no type, no insert and zero rows changed.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * A new folder for each test, removed afterwards, so picked files never leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A small real PNG in one colour. */
	static File write(File file, int size, int color) throws Exception {
		// A size-by-size bitmap filled with the one colour. PNG is lossless, so reading back pixel
		// (0,0) gives exactly that colour.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Opening the albums of the user (as the user does first) fills the cache PhotoInfo reads. */
	void cacheAlbums(String user) throws Exception {
		// The albums screen for this user is opened with the signed-in intent plus USER_ID.
		Intent intent = signedIn().putExtra("USER_ID", user);
		final ListView albums = (ListView) start(ShowAlbum.class, intent).findViewById(R.id.AlbumList);
		// The adapter appears only after the albums have loaded, so returning before then could
		// leave the cache empty.
		waitFor(() -> albums.getAdapter() != null);
	}

	/** Answers the picker the screen started with this image. */
	static void pick(Activity screen, Uri image) {
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// The result goes straight to the screen, as if the user had chosen this image.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
	}

	static Bitmap shown(Activity edit) {
		return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	static File[] uploadsFolder() {
		// listFiles returns null when BFFPhotoTab's uploads folder does not exist yet; the
		// cancelled-edit test relies on that.
		return new File(Environment.getExternalStorageDirectory(), "BFFPhoto_Uploads").listFiles();
	}

	/** Picks the album at this spinner position, types the caption and presses Upload. */
	static PhotoInfo fillIn(Activity caller, int album, String caption) throws Exception {
		// The caller must have just started PhotoInfo.
		PhotoInfo info = (PhotoInfo) next(caller);
		final Spinner albums = (Spinner) info.findViewById(R.id.AlbumSpinner);
		// The album spinner fills asynchronously; selecting a position before then would have
		// nothing to select.
		waitFor(() -> albums.getAdapter() != null);
		albums.setSelection(album);
		((EditText) info.findViewById(R.id.Caption)).setText(caption);
		info.findViewById(R.id.Upload).performClick();
		return info;
	}

	/** The uploaded photo in the stand-in's album: its caption and the bytes it serves. */
	void assertUploaded(String caption, File file) throws Exception {
		// Exactly one photo must be in Trips, and the picture served for it must match the file
		// byte for byte.
		JSONArray photos = graphGet(TRIPS + "/photos").getJSONArray("data");
		assertEquals(1, photos.length());
		assertEquals(caption, photos.getJSONObject(0).getString("name"));
		URL picture = new URL(FbApp.graphUrl() + photos.getJSONObject(0).getString("id") + "/picture");
		assertArrayEquals(Files.readAllBytes(file.toPath()), picture.openStream().readAllBytes());
	}

	@Test
	public void aPickedPhotoIsShownThenUploadedToTheChosenAlbum() throws Exception {
		seed(SEED);
		// Without Sam's cached albums, PhotoInfo would have no album to offer.
		cacheAlbums(ME);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		((ListView) tabs.findViewById(R.id.UploadList)).performItemClick(null, 0, 0);
		PhotoEdit edit = (PhotoEdit) next(tabs);
		edit.findViewById(R.id.Pick).performClick();
		File photo = write(folder.newFile("beach.png"), 6, Color.RED);
		pick(edit, Uri.fromFile(photo));
		// The 6-pixel width and red pixel show the picked file itself is displayed.
		assertEquals(6, shown(edit).getWidth());
		assertEquals(Color.RED, shown(edit).getPixel(0, 0));

		edit.findViewById(R.id.Upload).performClick();
		// Position 0 is "Trips", the first of Sam's albums.
		returnTo(edit, fillIn(edit, 0, "At the beach"));
		waitForToast("Photo Upload Complete");
		assertEquals("Photo Uploaded", notified(edit));
		// One exact copy of the picked photo is kept in the uploads folder.
		assertEquals(1, uploadsFolder().length);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploadsFolder()[0].toPath()));
		assertUploaded("At the beach", photo);
	}

	static Notification notification(Activity screen) {
		NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's upload notification is the one with id 0.
		return shadowOf(manager).getNotification(0);
	}

	/** The text of the app's notification. */
	static String notified(Activity screen) {
		// The notification's text, not its title, is what gets compared.
		return notification(screen).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add(spinner.getAdapter().getItem(i).toString());
		}
		return items;
	}

	@Test
	public void photoInfoNeedsACachedAlbumAndRefusesProfilePictures() throws Exception {
		seed(SEED);
		// No album has been cached yet, so PhotoInfo reports the error, and Upload leaves the
		// screen open.
		PhotoInfo empty = start(PhotoInfo.class, signedIn());
		waitForToast("Facebook Error. If you have no Facebook albums, please create at least one");
		empty.findViewById(R.id.Upload).performClick();
		assertFalse(empty.isFinishing());

		cacheAlbums(ME);
		// FRIEND's albums are cached as well, yet only Sam's two appear in the spinner.
		cacheAlbums(FRIEND);
		PhotoInfo info = start(PhotoInfo.class, signedIn());
		final Spinner albums = (Spinner) info.findViewById(R.id.AlbumSpinner);
		waitFor(() -> albums.getAdapter() != null);
		assertEquals(Arrays.asList("Trips", "Profile Pictures"), items(albums));
		// Position 1 is "Profile Pictures", which the app refuses to upload to; the screen stays
		// open and sets no result.
		albums.setSelection(1);
		info.findViewById(R.id.Upload).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook Apps can not upload Profile Pics"));
		assertFalse(info.isFinishing());
		assertNull(shadowOf(info).getResultIntent());
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsCopiedToo() throws Exception {
		seed(SEED);
		cacheAlbums(ME);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Media.folder = folder.getRoot();
		// The file is named "42" to match the last segment of the picked URI.
		File photo = write(folder.newFile("42"), 6, Color.RED);
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// Robolectric can't close the provider's streams (java.io is not opened to it): reads get these
		final byte[] bytes = Files.readAllBytes(photo.toPath());
		PhotoEdit edit = start(PhotoEdit.class, signedIn());
		// Reads of the picked URI get the same bytes as the file, so the copy and upload can be
		// compared with it.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, picked);
		assertEquals(6, shown(edit).getWidth());
		edit.findViewById(R.id.Upload).performClick();
		returnTo(edit, fillIn(edit, 0, "From the gallery"));
		waitForToast("Photo Upload Complete");
		assertUploaded("From the gallery", photo);
		assertEquals(1, uploadsFolder().length);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploadsFolder()[0].toPath()));
	}

	@Test
	public void aFailedUploadSaysWhyInAToastAndANotification() throws Exception {
		seed(SEED);
		cacheAlbums(ME);
		// An "expired" token makes the upload fail after the album list has loaded from the cache.
		PhotoEdit edit = start(PhotoEdit.class, signedIn().putExtra("ACCESS_TOKEN", "expired"));
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, Uri.fromFile(write(folder.newFile("lost.png"), 4, Color.RED)));
		edit.findViewById(R.id.Upload).performClick();
		returnTo(edit, fillIn(edit, 0, "Lost"));
		waitForToast("Facebook Error: Session key invalid or no longer valid");
		assertEquals("Photo Upload Failed", notified(edit));
		// The failed upload left no photo in Trips.
		assertEquals(0, graphGet(TRIPS + "/photos").getJSONArray("data").length());
	}

	@Test
	public void anEditedPhotoIsShownAndCopiedToTheUploads() throws Exception {
		seed(SEED);
		// The editor is only started when external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoEdit edit = start(PhotoEdit.class, signedIn());
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, Uri.fromFile(write(folder.newFile("cat.png"), 6, Color.RED)));
		edit.findViewById(R.id.Edit).performClick();
		// The editor's output path comes from its EXTRA_OUTPUT. A 3-pixel blue image written there
		// stands for the edit.
		Activity feather = next(edit);
		// the stand-in copies its input: the editor's change is made here
		File edited = write(new File(((Uri) feather.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 3, Color.BLUE);
		returnTo(edit, feather);
		// Width 3 and blue, not the picked 6-pixel red, show that the edited file replaced the
		// shown one.
		assertEquals(3, shown(edit).getWidth());
		assertEquals(Color.BLUE, shown(edit).getPixel(1, 1));
		assertEquals(1, uploadsFolder().length);
		// The copy kept for upload is the edited file, byte for byte.
		assertArrayEquals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(uploadsFolder()[0].toPath()));
	}

	@Test
	public void aCancelledEditDeletesItsFileAndWithoutStorageADialogShows() throws Exception {
		seed(SEED);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoEdit edit = start(PhotoEdit.class, signedIn());
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, Uri.fromFile(write(folder.newFile("dog.png"), 5, Color.RED)));
		edit.findViewById(R.id.Edit).performClick();
		Intent feather = shadowOf(edit).getNextStartedActivity();
		File output = new File(((Uri) feather.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output file already exists before the editor answers.
		assertTrue(output.exists());
		shadowOf(edit).receiveResult(feather, Activity.RESULT_CANCELED, null);
		// A cancelled edit removes the output file and makes no uploads folder, so listFiles gives
		// null.
		assertFalse(output.exists());
		assertNull(uploadsFolder());

		// With storage removed, Edit shows dialog 1 and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		edit.findViewById(R.id.Edit).performClick();
		assertEquals(Integer.valueOf(1), shadowOf(edit).getLastShownDialogId());
		assertTrue(shadowOf(edit).getDialogById(1).isShowing());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void aShotPhotoIsUploaded() throws Exception {
		seed(SEED);
		cacheAlbums(ME);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		ListView shoot = (ListView) tabs.findViewById(R.id.ShootList);
		shoot.performItemClick(null, 0, 0);
		// The first tap happens with no mounted storage, so only a toast appears and the camera is
		// not started.
		assertEquals("Please insert an SD Card to save Photo for uploading", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shoot.performItemClick(null, 0, 0);
		Intent camera = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to save to 123.jpg in the external storage folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "123.jpg").getPath(), output.getPath());
		File shot = write(new File(output.getPath()), 4, Color.GREEN);
		// The camera answers RESULT_OK with no data; the app has to read the file it named in
		// EXTRA_OUTPUT.
		shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
		returnTo(tabs, fillIn(tabs, 0, "Snap"));
		waitForToast("Photo Upload Complete");
		assertUploaded("Snap", shot);
		// a tap on the notification opens the tabs again
		start(BFFPhotoTab.class, shadowOf(notification(tabs).contentIntent).getSavedIntent());
	}

	@Test
	public void aPickThatDoesNotLoadLeavesNoRecycledPictureShown() throws Exception {
		seed(SEED);
		PhotoEdit edit = start(PhotoEdit.class, signedIn());
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, Uri.fromFile(write(folder.newFile("one.png"), 6, Color.RED)));
		edit.findViewById(R.id.Pick).performClick();
		pick(edit, Uri.fromFile(new File(folder.getRoot(), "gone.png")));
		assertNull(((ImageView) edit.findViewById(R.id.image)).getDrawable());
	}
}
