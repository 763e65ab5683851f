/*
 * Stand-in for the Facebook Android SDK's Facebook class: a plain sign-in against the Graph
 * address in the system property bffphoto.graph (the Graph stand-in), with the feed dialog posted
 * straight to the signed-in user's feed, and logout revoking the token there.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private final String appId;
	private String token;

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in at once, on the caller's thread, and completes with "access_token". */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = answer("GET", "oauth/access_token?client_id=" + appId, null, "access_token", listener);
		if (values != null) {
			setAccessToken(values.getString("access_token"));
			listener.onComplete(values);
		}
	}

	/** Posts the parameters to the user's feed (action "feed"); completes with "post_id". */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		try {
			String body = "access_token=" + URLEncoder.encode(String.valueOf(token), "UTF-8");
			for (String key : parameters.keySet())
				body += "&" + key + "=" + URLEncoder.encode(parameters.getString(key), "UTF-8");
			Bundle values = answer("POST", "me/" + action, body, "id", listener);
			if (values != null) {
				values.putString("post_id", values.getString("id"));
				listener.onComplete(values);
			}
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
		}
	}

	/** Revokes the token at the Graph address and forgets it; gives the answer's text. */
	public String logout(Context context) throws MalformedURLException, IOException {
		String answer = request("DELETE", "me/permissions?access_token=" + URLEncoder.encode(String.valueOf(token), "UTF-8"), null);
		setAccessToken(null);
		return answer;
	}

	public void setAccessToken(String token) {
		this.token = token;
	}

	public String getAccessToken() {
		return token;
	}

	/**
	 * The answer's key as a Bundle, or null after telling the listener of an error answer
	 * (onFacebookError) or of a failed connection (onError).
	 */
	private Bundle answer(String method, String path, String body, String key, DialogListener listener) {
		try {
			JSONObject answer = new JSONObject(request(method, path, body));
			if (answer.has("error")) {
				listener.onFacebookError(new FacebookError(answer.getJSONObject("error").optString("message")));
				return null;
			}
			Bundle values = new Bundle();
			values.putString(key, answer.getString(key));
			return values;
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
		} catch (JSONException e) {
			listener.onError(new DialogError(e.getMessage()));
		}
		return null;
	}

	private static String request(String method, String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty("bffphoto.graph", "https://graph.facebook.com/") + path).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes("UTF-8"));
		}
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
