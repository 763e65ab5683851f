package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gallery, saving a photo, comments, tags. */
public class GalleryTest extends AppRun {

	/**
	 * Photo ids in this file's seed; the beach photo's name "Beach day!" holds a space and an
	 * exclamation mark, which the save test expects to become underscores.
	 */
	static final String BEACH = "100000000041011", SNOW = "100000000041012";

	/** The gallery opened from the album's photo at this position, once the rows show their pictures. */
	ShowPhotoGallery gallery(int position) throws Exception {
		seed("{" + AlbumsTest.USERS + ",'albums':[{'id':'100000000041001','photos':[{'id':'" + BEACH
				+ "','name':'Beach day!','comments':[{'from':'" + FRIEND + "','message':'Nice'}]},{'id':'" + SNOW
				+ "','name':'Snow'}]}]}");
		ShowPhoto photos = start(ShowPhoto.class, signedIn().putExtra("ALBUM_ID", "100000000041001"));
		ListView list = (ListView) photos.findViewById(R.id.PhotoList);
		waitForRows(list, 2);
		// Both rows must show a real picture, told apart from the placeholder by
		// FriendsTest.picture's width check, before the tap.
		waitFor(() -> list.getChildCount() == 2 && FriendsTest.picture(list, 0) != null && FriendsTest.picture(list, 1) != null);
		list.performItemClick(null, position, position);
		return (ShowPhotoGallery) next(photos);
	}

	static BffApp app() {
		return (BffApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void theGalleryStartsAtTheTappedPhotoAndATapTogglesItsCaption() throws Exception {
		ShowPhotoGallery gallery = gallery(1);
		AdapterView<?> photos = (AdapterView<?>) gallery.findViewById(R.id.Gallery01);
		assertEquals(1, photos.getSelectedItemPosition());
		// The gallery is expected to share the application's global photo list, not a copy of it.
		assertSame(app().globalPhotoList, gallery.photoList);
		assertEquals(2, photos.getAdapter().getCount());
		View item = photos.getAdapter().getView(1, null, photos);
		// The caption is the second child of the item's second child view.
		TextView caption = (TextView) ((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(1);
		assertEquals("Snow", caption.getText().toString());
		assertEquals(View.VISIBLE, caption.getVisibility());
		// Each tap on the item flips the caption between visible and invisible.
		photos.performItemClick(item, 1, 1);
		assertEquals(View.INVISIBLE, caption.getVisibility());
		photos.performItemClick(item, 1, 1);
		assertEquals(View.VISIBLE, caption.getVisibility());
	}

	@Test
	public void saveToGallerySavesThePhotoUnderItsCleanedName() throws Exception {
		ShowPhotoGallery gallery = gallery(0);
		menu(gallery, "Save to Gallery");
		waitForToast("Photo Saved");
		// "Beach day!" is expected to be saved as "Beach_day_.jpg" in the BFFPhoto folder of
		// external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "BFFPhoto/Beach_day_.jpg");
		// the normal picture, not the photo list's smaller one
		assertEquals(100, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		// The save is also expected to register the file through the content resolver under the
		// same display name.
		assertEquals("Beach_day_.jpg", shadowOf(app().getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString("_display_name"));
	}

	@Test
	public void commentsListThePhotosCommentsAndAddOne() throws Exception {
		ShowPhotoGallery gallery = gallery(0);
		menu(gallery, "Comments");
		ShowComment comments = (ShowComment) next(gallery);
		assertEquals(BEACH, comments.getIntent().getStringExtra("OBJECT_ID"));
		ListView list = (ListView) comments.findViewById(R.id.AlbumList);
		waitForRows(list, 1);
		// A row joins the commenter's name, here zoe, and the message with " | ".
		assertEquals(Arrays.asList("zoe | Nice"), rows(list));
		((EditText) comments.findViewById(R.id.Comment)).setText("Lovely");
		comments.findViewById(R.id.AddComment).performClick();
		waitForToast("Comment Added!");
		JSONArray added = graphGet(BEACH + "/comments").getJSONArray("data");
		// The new comment lands after the seeded one, at index 1, from the signed-in user.
		assertEquals("Lovely", added.getJSONObject(1).getString("message"));
		assertEquals(ME, added.getJSONObject(1).getJSONObject("from").getString("id"));
	}

	@Test
	public void addTagSendsAFriendsNameAsTheFriendAndOtherTextAsText() throws Exception {
		ShowPhotoGallery gallery = gallery(1);
		Friend zoe = new Friend();
		zoe.id = FRIEND;
		zoe.name = "zoe";
		// Putting zoe in the global friend list lets the tag dialog match a typed name to her id.
		app().globalFriendList.add(zoe);
		// The lowercase entry matches the friend's name exactly; the capitalised one is expected
		// not to match and goes as plain text.
		for (String typed : new String[] { "zoe", "Zoe" }) {
			menu(gallery, "Add Tag");
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.Tag)).setText(typed);
			dialog.findViewById(R.id.AddTag).performClick();
			assertEquals("Tag Added!", ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
		JSONArray tags = graphGet(SNOW + "/tags").getJSONArray("data");
		assertEquals(FRIEND, tags.getJSONObject(0).getString("id"));
		assertEquals("zoe", tags.getJSONObject(0).getString("name"));
		// The unmatched tag carries no id, only its text as the name.
		assertFalse(tags.getJSONObject(1).has("id"));
		assertEquals("Zoe", tags.getJSONObject(1).getString("name"));
	}

	@Test
	public void photoCommentAndTagErrorsToast() throws Exception {
		seed("{" + AlbumsTest.USERS + "}");
		ShowPhoto photos = start(ShowPhoto.class, signedIn().putExtra("ALBUM_ID", "100000000043001"));
		// The album id is not in the seed, so the photo load fails with a toast and no adapter is
		// set.
		waitForToast("Facebook Error");
		assertNull(((ListView) photos.findViewById(R.id.PhotoList)).getAdapter());
		ShowComment comments = start(ShowComment.class, signedIn().putExtra("OBJECT_ID", "100000000043011"));
		waitFor(() -> comments.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		assertNull(((ListView) comments.findViewById(R.id.AlbumList)).getAdapter());
		// Clearing the toasts first shows that the failing comment post makes its own toast.
		ShadowToast.reset();
		comments.findViewById(R.id.AddComment).performClick();
		assertEquals("Facebook Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTagScreenSendsTheTypedTag() throws Exception {
		seed("{" + AlbumsTest.USERS + ",'albums':[{'id':'100000000042001','photos':[{'id':'100000000042011'}]}]}");
		Intent intent = new Intent(".AddTagToPhoto").putExtras(signedIn()).putExtra("PID", "100000000042011");
		// The tag screen is started by its action, resolved through the package manager to its
		// class as Android would.
		String screen = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity tag = start(Class.forName(screen).asSubclass(Activity.class), intent);
		((TextView) tag.findViewById(R.id.Tag)).setText("Sunset");
		tag.findViewById(R.id.AddTag).performClick();
		waitForToast("Tag Added!");
		assertTrue(graphGet("100000000042011/tags").getJSONArray("data").toString().contains("\"Sunset\""));
	}
}
