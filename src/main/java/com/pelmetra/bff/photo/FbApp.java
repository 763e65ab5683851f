package com.pelmetra.bff.photo;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Graph API client. Every call sends the access token, or the session when no token is
 * set. An error answer becomes an FbAppException with Facebook's code and message; a broken
 * connection an IOException.
 */
public class FbApp extends Facebook {

	/** The system property holding the Graph address; by default Facebook's own. */
	public static final String GRAPH_PROPERTY = "bffphoto.graph";

	String session;
	String format;
	String accessToken;

	public FbApp(String key, String secret) {
		super(key);
	}

	/** The Graph address, ending in '/'. */
	public static String graphUrl() {
		return System.getProperty(GRAPH_PROPERTY, "https://graph.facebook.com/");
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public void setAccessToken(String accessToken) {
		super.setAccessToken(accessToken);
		this.accessToken = accessToken;
	}

	/** The signed-in user's id. */
	public String usersGetLoggedInUser() throws FbAppException, IOException {
		try {
			return new JSONObject(request("GET", "me")).getString("id");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String photosGetAlbums(String uid) throws FbAppException, IOException {
		return request("GET", uid + "/albums");
	}

	/** Gives the new album's JSON object; privacy is JSON text such as {"value":"SELF"}. */
	public String photosCreateAlbum(FbApp fb, String uid, String name, String description,
			String privacy) throws FbAppException, IOException {
		return request("POST", uid + "/albums", "name", name, "message", description, "privacy", privacy);
	}

	public String photosUpload(String caption, String albumId, InputStream photo)
			throws FbAppException, IOException, KeyManagementException, NoSuchAlgorithmException {
		return upload(albumId + "/photos", photo, "photo.jpg", false, "message", caption);
	}

	/** With chunked true the video is streamed with chunked transfer. */
	public String videoUpload(String title, String description, String privacy, boolean chunked,
			InputStream video) throws FbAppException, IOException, KeyManagementException,
			NoSuchAlgorithmException {
		return upload("me/videos", video, "video.mp4", chunked, "title", title, "description",
				description, "privacy", privacy);
	}

	/** The pages the user manages. */
	public String pagesGetInfo(String uid, String fields) throws FbAppException, IOException {
		return request("GET", uid + "/accounts", "fields", fields);
	}

	/** The tag goes as a user id when isUser, otherwise as text. */
	public String addTag(String pid, String tag, boolean isUser) throws FbAppException, IOException {
		return request("POST", pid + "/tags", isUser ? "to" : "tag_text", tag);
	}

	public String commentsAdd(String objectId, String message) throws FbAppException, IOException {
		return request("POST", objectId + "/comments", "message", message);
	}

	public String streamPublishSimple(String targetId, String message) throws FbAppException,
			IOException {
		return request("POST", targetId + "/feed", "message", message);
	}

	/**
	 * A Graph call with the name/value pairs given (null values are left out), as a query for
	 * GET and as a form for POST.
	 */
	String request(String method, String path, String... params) throws FbAppException,
			IOException {
		String query = "access_token=" + URLEncoder.encode(String.valueOf(token()), "UTF-8");
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				query += "&" + params[i] + "=" + URLEncoder.encode(params[i + 1], "UTF-8");
			}
		}
		System.out.println("Graph " + method + " " + path);
		if (method.equals("GET")) {
			return answer((HttpURLConnection) new URL(graphUrl() + path + "?" + query).openConnection());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(graphUrl() + path).openConnection();
		conn.setRequestMethod(method);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(query.getBytes("UTF-8"));
		out.close();
		return answer(conn);
	}

	/** A multipart POST of the name/value pairs and the stream as the file part "source". */
	private String upload(String path, InputStream in, String fileName, boolean chunked,
			String... params) throws FbAppException, IOException, KeyManagementException,
			NoSuchAlgorithmException {
		HttpURLConnection conn = (HttpURLConnection) new URL(graphUrl() + path).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
		}
		String boundary = "BFFPhoto" + System.currentTimeMillis();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (chunked) {
			conn.setChunkedStreamingMode(64 * 1024);
		}
		System.out.println("Graph upload " + path + (chunked ? " chunked" : ""));
		OutputStream out = conn.getOutputStream();
		String head = part(boundary, "access_token", null) + token() + "\r\n";
		for (int i = 0; i < params.length; i += 2) {
			head += part(boundary, params[i], null) + (params[i + 1] == null ? "" : params[i + 1]) + "\r\n";
		}
		out.write((head + part(boundary, "source", fileName)).getBytes("UTF-8"));
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return answer(conn);
	}

	private static String part(String boundary, String name, String fileName) {
		return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName
						+ "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
	}

	private String token() {
		return accessToken != null ? accessToken : session;
	}

	/** The answer's text; an error answer throws FbAppException. */
	private static String answer(HttpURLConnection conn) throws FbAppException, IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String text;
		try {
			text = new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
		if (code >= 400) {
			try {
				JSONObject error = new JSONObject(text).getJSONObject("error");
				throw new FbAppException(error.optInt("code"), error.optString("message"));
			} catch (JSONException e) {
				throw new IOException("HTTP " + code + ": " + text);
			}
		}
		return text;
	}
}
