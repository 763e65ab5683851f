/*
 * Checks video uploads. Row 1 of the Upload list picks a video and row 1 of the Shoot list records
 * one; either way BFFPhotoTab then opens VideoInfo. There the privacy choice, title and
 * description are set, and Upload is pressed. The Graph's me/videos list is then checked for the
 * title, description, privacy, chunking and exact bytes. The privacy spinner offers three fixed
 * choices, followed by the user's friend lists.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Upload a picked or a shot video with the chosen privacy. */
public class VideoTest extends AppRun {

	/**
	 * The second seeded friend list, the one chosen at spinner position 4.
	 */
	static final String FAMILY = "100000000017002";
	static final String SEED = "{'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam'}],"
			+ "'friendlists':[{'id':'100000000017001','name':'Close Friends'},{'id':'" + FAMILY
			+ "','name':'Family'}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File video(int size) throws Exception {
		// The bytes follow i*31 cut to a byte, so they vary: i=9 gives 279, stored as 23. A
		// byte-for-byte compare then catches shifted or truncated data.
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31);
		}
		return Files.write(folder.newFile().toPath(), bytes).toFile();
	}

	/** Picks the video in the Upload tab's second row. */
	static void pick(BFFPhotoTab tabs, File video) {
		((ListView) tabs.findViewById(R.id.UploadList)).performItemClick(null, 1, 1);
		Intent picker = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());
		shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
	}

	/** Fills in the VideoInfo that tabs opened, presses Upload and waits for the upload. */
	static VideoInfo upload(BFFPhotoTab tabs, int privacy, String title, String description) throws Exception {
		VideoInfo info = (VideoInfo) next(tabs);
		final Spinner choices = (Spinner) info.findViewById(R.id.PrivacySpinner);
		// The spinner's entries load asynchronously, so the selection waits for the adapter.
		waitFor(() -> choices.getAdapter() != null);
		choices.setSelection(privacy);
		((EditText) info.findViewById(R.id.Caption)).setText(title);
		((EditText) info.findViewById(R.id.Description)).setText(description);
		info.findViewById(R.id.Upload).performClick();
		// The result goes back to the tabs, and only then is the completion toast awaited.
		returnTo(tabs, info);
		waitForToast("Video Upload Complete");
		return info;
	}

	/** The stand-in's video with this title, after checking that it holds the file's bytes. */
	JSONObject uploaded(String title, File video) throws Exception {
		// Videos are matched by title because a test can upload more than one.
		JSONArray videos = graphGet("me/videos").getJSONArray("data");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject uploaded = videos.getJSONObject(i);
			if (uploaded.getString("title").equals(title)) {
				URL bytes = new URL(FbApp.graphUrl() + uploaded.getString("id") + "/picture");
				assertArrayEquals(Files.readAllBytes(video.toPath()), bytes.openStream().readAllBytes());
				return uploaded;
			}
		}
		// When no video has the title, the error lists everything that was found.
		throw new AssertionError("no video " + title + " in " + videos);
	}

	@Test
	public void aPickedVideoGoesUpWithItsTitleDescriptionAndFriendList() throws Exception {
		seed(SEED);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		File video = video(5000);
		pick(tabs, video);
		// Position 4 is "Family", the second friend list after the three fixed choices.
		VideoInfo info = upload(tabs, 4, "Party", "Saturday night");
		assertEquals(Arrays.asList("Just Friends", "Friends of Friends", "Just Me", "Close Friends", "Family"),
				UploadTest.items((Spinner) info.findViewById(R.id.PrivacySpinner)));
		JSONObject uploaded = uploaded("Party", video);
		assertEquals("Saturday night", uploaded.getString("description"));
		JSONObject privacy = uploaded.getJSONObject("privacy");
		// A friend list is sent as CUSTOM privacy, with that list's id as "allow".
		assertEquals("CUSTOM", privacy.getString("value"));
		assertEquals(FAMILY, privacy.getString("allow"));
	}

	@Test
	public void videosFrom2048000BytesGoChunkedAndFixedChoicesKeepTheirValue() throws Exception {
		seed(SEED);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		// One byte apart around 2048000: 2047999 goes up in one piece and 2048000 goes up in
		// chunks.
		File under = video(2047999), at = video(2048000);
		pick(tabs, under);
		// Position 1, "Friends of Friends", is sent as FRIENDS_OF_FRIENDS; position 2, "Just Me",
		// is sent as SELF.
		upload(tabs, 1, "Under", "");
		pick(tabs, at);
		upload(tabs, 2, "At", "");
		assertEquals(false, uploaded("Under", under).getBoolean("chunked"));
		assertEquals("FRIENDS_OF_FRIENDS", uploaded("Under", under).getJSONObject("privacy").getString("value"));
		assertEquals(true, uploaded("At", at).getBoolean("chunked"));
		assertEquals("SELF", uploaded("At", at).getJSONObject("privacy").getString("value"));
	}

	@Test
	public void withoutFriendListsVideoInfoStillUploadsAndAFailureIsNotified() throws Exception {
		seed(SEED);
		// The expired token makes the friend lists fail to load, so only the fixed choices are
		// left. Upload still proceeds with no choice made and then fails.
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn().putExtra("ACCESS_TOKEN", "expired"));
		pick(tabs, video(100));
		VideoInfo info = (VideoInfo) next(tabs);
		waitForToast("Facebook Error");
		info.findViewById(R.id.Upload).performClick();
		returnTo(tabs, info);
		waitForToast("Facebook Error: Session key invalid or no longer valid");
		assertEquals("Video Upload Failed", UploadTest.notified(tabs));
		assertEquals(0, graphGet("me/videos").getJSONArray("data").length());
	}

	@Test
	public void aShotVideoIsUploaded() throws Exception {
		seed(SEED);
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		((ListView) tabs.findViewById(R.id.ShootList)).performItemClick(null, 1, 1);
		Intent camera = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File video = video(3000);
		// The camera returns the recorded file's URI as its data.
		shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// Position 0, "Just Friends", is sent as ALL_FRIENDS.
		upload(tabs, 0, "Clip", "");
		assertEquals("ALL_FRIENDS", uploaded("Clip", video).getJSONObject("privacy").getString("value"));
	}
}
