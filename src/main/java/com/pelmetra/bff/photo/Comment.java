/*
 * Reads the comments on one Graph object with a single GET of objectId/comments and makes one
 * Comment for each entry of its data array. Each Comment gets a square-picture address for its
 * author that carries the client's access token.
 */
package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a Graph object, with its author and the address of the author's picture.
 */
public class Comment {

	String id;
	String fromId;
	String fromName;
	String message;
	String picture;

	public static ArrayList<Comment> getCommentList(FbApp fb, String objectId)
			throws FbAppException, IOException, JSONException {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		JSONArray commentArray = new JSONObject(fb.request("GET", objectId + "/comments"))
				.getJSONArray("data");
		for (int i = 0; i < commentArray.length(); i++) {
			JSONObject comment = commentArray.getJSONObject(i);
			Comment currentComment = new Comment();
			currentComment.id = comment.getString("id");
			currentComment.message = comment.optString("message");
			// When from is missing, fromId stays null and the picture address holds the text
			// "null" in its place.
			JSONObject from = comment.optJSONObject("from");
			if (from != null) {
				currentComment.fromId = from.optString("id");
				currentComment.fromName = from.optString("name");
			}
			currentComment.picture = FbApp.graphUrl() + currentComment.fromId
					+ "/picture?type=square&access_token=" + fb.accessToken;
			comments.add(currentComment);
		}
		return comments;
	}
}
