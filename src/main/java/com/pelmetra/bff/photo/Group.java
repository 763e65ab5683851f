package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group the user belongs to, with the address of its small picture (no token needed).
 */
public class Group {

	String groupId;
	String name;
	String picSmall;

	/** The user's groups as Graph text; fields may be null. */
	public static String getInfo(String key, String secret, String session, String uid,
			String fields) throws FbAppException, IOException {
		FbApp fb = new FbApp(key, secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		return fb.request("GET", uid + "/groups", "fields", fields);
	}

	public static ArrayList<Group> makeGroupList(String groupData) throws JSONException {
		ArrayList<Group> groups = new ArrayList<Group>();
		JSONArray groupArray = new JSONObject(groupData).getJSONArray("data");
		for (int i = 0; i < groupArray.length(); i++) {
			JSONObject group = groupArray.getJSONObject(i);
			Group currentGroup = new Group();
			currentGroup.groupId = group.getString("id");
			currentGroup.name = group.optString("name");
			currentGroup.picSmall = FbApp.graphUrl() + currentGroup.groupId + "/picture?type=small";
			groups.add(currentGroup);
		}
		return groups;
	}
}
