package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend read from the Graph API, with the address of the friend's square picture.
 */
public class Friend {

	String id;
	String name;
	String picture;

	public String getName() {
		return name;
	}

	/**
	 * The user's friends as the Graph text {"data":[{"id":..,"name":..},..]}, which
	 * getFriendDataList resolves.
	 */
	public static String getFriends(String key, String secret, String session, String uid)
			throws FbAppException, IOException {
		FbApp fb = new FbApp(key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		return fb.request("GET", uid + "/friends");
	}

	/**
	 * Resolves the friends in friendsText with the asked fields, a JSON array of the old names
	 * (uid, name, pic_small).
	 */
	public static ArrayList<Friend> getFriendDataList(String key, String secret, String session,
			String friendsText, String fieldsJson) throws FbAppException, IOException, JSONException {
		FbApp fb = new FbApp(key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		return resolve(fb, friendsText, fieldsJson);
	}

	public static ArrayList<Friend> getFriendDataList(FbApp fb, String uid, String fieldsJson)
			throws FbAppException, IOException, JSONException {
		return resolve(fb, fb.request("GET", uid + "/friends"), fieldsJson);
	}

	private static ArrayList<Friend> resolve(FbApp fb, String friendsText, String fieldsJson)
			throws FbAppException, IOException, JSONException {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		JSONArray friendsArray = new JSONObject(friendsText).getJSONArray("data");
		if (friendsArray.length() == 0) {
			return friends;
		}
		String ids = "";
		for (int i = 0; i < friendsArray.length(); i++) {
			ids += (i == 0 ? "" : ",") + friendsArray.getJSONObject(i).getString("id");
		}
		// the old field names become the Graph ones
		JSONArray fieldArray = new JSONArray(fieldsJson);
		String fields = "id";
		for (int i = 0; i < fieldArray.length(); i++) {
			String field = fieldArray.getString(i);
			if (field.equals("name")) {
				fields += ",name";
			} else if (field.equals("pic_small")) {
				fields += ",picture";
			}
		}
		JSONObject friendData = new JSONObject(fb.request("GET", "", "ids", ids, "fields", fields));
		for (String id : ids.split(",")) {
			JSONObject friend = friendData.getJSONObject(id);
			Friend currentFriend = new Friend();
			currentFriend.id = friend.getString("id");
			currentFriend.name = friend.optString("name", null);
			currentFriend.picture = FbApp.graphUrl() + currentFriend.id
					+ "/picture?type=square&access_token=" + (fb.accessToken != null ? fb.accessToken : fb.session);
			friends.add(currentFriend);
		}
		return friends;
	}
}
