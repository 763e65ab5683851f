/*
 * Data holder for one photo album, plus helpers that load a user's albums through FbApp. The JSON
 * constructor reads each field with optString, so a missing key becomes an empty string, not null,
 * and reads the nested "from" object only when present. getAlbumDataList parses the reply's "data"
 * array into Albums and gives each one a cover-image URL built from the graph base URL, the album
 * id and the client's access token.
 */
package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album {

	long dbId; 
	
	String name;
	String coverImage;
	String id;
	String coverPhoto;
	String createdTime;
	String modifiedTime;
	String type;
	String location;
	String link;
	String count;
	String fromName;
	String fromId;
	String privacy;
	
	public Album(){}
	
	public Album(String name, String id) {

		this.name = name;
		this.id = id;
	}

	/**
	 * The opt calls do not throw for missing keys; the cast of "from" throws ClassCastException if
	 * that key holds a non-object value.
	 */
	public Album(JSONObject jsonAlbum) throws JSONException {
		
		this.id = jsonAlbum.optString("id");
		this.coverPhoto = jsonAlbum.optString("cover_photo");
		this.name = jsonAlbum.optString("name");
		this.id = jsonAlbum.optString("id");
		this.coverPhoto = jsonAlbum.optString("cover_photo");
		this.createdTime = jsonAlbum.optString("created_time");
		this.modifiedTime = jsonAlbum.optString("updated_time");
		// count stays a string, as the reply gives it.
		this.count = jsonAlbum.optString("count");
		
		JSONObject from = (JSONObject) jsonAlbum.opt("from");
		
		if (from != null) {
			this.fromName = from.optString("name");
			this.fromId = from.optString("id");
		} 
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the id field; the Aid and CoverPid accessors map onto id and coverPhoto.
	 */
	public String getAid() {
		return id;
	}

	public void setAid(String aid) {
		this.id = aid;
	}

	public String getCoverPid() {
		return coverPhoto;
	}

	public void setCoverPid(String coverPid) {
		this.coverPhoto = coverPid;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	
	/**
	 * Builds a fresh JSON-format client for each call and returns the raw reply string.
	 */
	public static String getAlbumData(String apikey, String apisecret,
			String session, String uid) throws FbAppException, IOException {
		FbApp fb = new FbApp(apikey, apisecret);
		fb.setSession(session);
		fb.setFormat("JSON");
		return fb.photosGetAlbums(uid);
	}

	
	/**
	 * Uses the caller's client as configured, so its session and format must already be set.
	 */
	public static String getAlbumData(FbApp fb, String uid) throws FbAppException,
			IOException {
		return fb.photosGetAlbums(uid);
	}
	
	public static ArrayList<Album> getAlbumDataList(FbApp fb, String uid)
			throws FbAppException, IOException, JSONException {

		ArrayList<Album> albums = new ArrayList<Album>();

		String albumData = fb.photosGetAlbums(uid);
		System.out.println("album data" + albumData);
		// An empty-array reply is rewritten to an object with an empty "data" array, so parsing
		// yields zero albums.
		if (albumData.equals("[]"))
			albumData = "{\"data\":[]}";

		JSONObject jsonAlbum = new JSONObject(albumData);
		JSONArray albumArray = jsonAlbum.optJSONArray("data");

		System.out.println(albumArray);

		for (int i = 0; i < albumArray.length(); i++) {

			JSONObject album = ((JSONObject) albumArray.get(i));
			System.out.println(album);

			Album currentAlbum = new Album(album);

			// For album id "123", this gives graphUrl() + "123/picture/?type=album&access_token="
			// followed by the client's token.
			currentAlbum.coverImage = FbApp.graphUrl()
					+ currentAlbum.id + "/picture/?type=album&access_token="
					+ fb.accessToken;
			System.out.println("https://graph.facebook.com/"
					+ currentAlbum.id + "/picture/");
			albums.add(currentAlbum);
		}
		return albums;
	}
}
