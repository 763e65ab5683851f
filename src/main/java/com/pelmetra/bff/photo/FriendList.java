package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend list of the user, or one of the fixed privacy choices the screens add ("0" to "2").
 */
public class FriendList {

	String name;
	String flid;

	public FriendList(String name, String flid) {
		this.name = name;
		this.flid = flid;
	}

	public String getName() {
		return name;
	}

	/** The signed-in user's friend lists. */
	public static ArrayList<FriendList> getFriendListDataAsList(FbApp fb) throws FbAppException,
			IOException, JSONException {
		ArrayList<FriendList> lists = new ArrayList<FriendList>();
		JSONArray listArray = new JSONObject(fb.request("GET", "me/friendlists")).getJSONArray("data");
		for (int i = 0; i < listArray.length(); i++) {
			JSONObject list = listArray.getJSONObject(i);
			lists.add(new FriendList(list.getString("name"), list.getString("id")));
		}
		return lists;
	}
}
