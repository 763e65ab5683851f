package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo read from the Graph API: its caption ("" when none), its album, and the addresses of
 * its normal and album-size (list) pictures.
 */
public class Photo {

	String id;
	String name;
	String picture;
	String square;
	String album;
	String subject;

	/**
	 * The photos with the listed ids (comma separated) when given, else the album's, else the
	 * subject's (the photos a user is tagged in, or a group's).
	 */
	public static String getPhotos(FbApp fb, String subject, String albumId, String photoIds)
			throws FbAppException, IOException {
		if (photoIds != null) {
			return fb.request("GET", "", "ids", photoIds);
		}
		return fb.request("GET", (albumId != null ? albumId : subject) + "/photos");
	}

	/** Reads a {"data":[...]} list, or the objects keyed by id that a photo id list gives. */
	public static ArrayList<Photo> makePhotoList(FbApp fb, String photoData) throws JSONException {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		JSONObject top = new JSONObject(photoData);
		JSONArray photoArray = top.optJSONArray("data");
		if (photoArray == null) {
			photoArray = new JSONArray();
			for (Iterator<String> ids = top.keys(); ids.hasNext();) {
				photoArray.put(top.get(ids.next()));
			}
		}
		for (int i = 0; i < photoArray.length(); i++) {
			JSONObject photo = photoArray.getJSONObject(i);
			Photo currentPhoto = new Photo();
			currentPhoto.id = photo.getString("id");
			currentPhoto.name = photo.optString("name");
			JSONObject album = photo.optJSONObject("album");
			if (album != null) {
				currentPhoto.album = album.optString("id");
			}
			currentPhoto.picture = FbApp.graphUrl() + currentPhoto.id
					+ "/picture?type=normal&access_token=" + fb.accessToken;
			currentPhoto.square = FbApp.graphUrl() + currentPhoto.id
					+ "/picture?type=album&access_token=" + fb.accessToken;
			photos.add(currentPhoto);
		}
		return photos;
	}
}
