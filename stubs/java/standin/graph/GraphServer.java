/*
 * Stand-in for Facebook's Graph API: a small working server on 127.0.0.1 that answers the calls of
 * FbApp and of the Facebook SDK stand-in in the Graph shape. It loads a seed (JSON, format in the
 * README) and keeps what is created in memory, so a later read shows it.
 */
package standin.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer {

	/** An error answer: HTTP 400 with {"error":{"message","type","code"}}. */
	static class GraphError extends Exception {
		final int code;
		final String type;

		GraphError(int code, String type, String message) {
			super(message);
			this.code = code;
			this.type = type;
		}
	}

	private final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> kinds = new HashMap<String, String>();
	// the connections, keyed "<id>/<edge>", holding the objects themselves
	private final Map<String, JSONArray> edges = new HashMap<String, JSONArray>();
	// uploaded bytes by object id, served as its picture
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	// valid tokens and their user
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final String me;
	private long nextId = 100000000100001L;
	private HttpServer server;
	private String base;

	public GraphServer(String seedJson) throws JSONException {
		JSONObject seed = new JSONObject(seedJson);
		me = seed.has("me") ? seed.getString("me") : null;
		JSONArray users = list(seed, "users");
		for (int i = 0; i < users.length(); i++)
			add("user", users.getJSONObject(i), null, null, null);
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			JSONArray friends = list(user, "friends");
			for (int j = 0; j < friends.length(); j++)
				edge(user.getString("id"), "friends").put(objects.get(friends.getString(j)));
		}
		JSONArray pages = list(seed, "pages");
		for (int i = 0; i < pages.length(); i++)
			add("page", pages.getJSONObject(i), take(pages.getJSONObject(i), "owner", me), "accounts", null);
		JSONArray groups = list(seed, "groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray members = list(group, "members"), photos = list(group, "photos");
			String id = add("group", group, null, null, null);
			for (int j = 0; j < members.length(); j++)
				edge(members.getString(j), "groups").put(group);
			for (int j = 0; j < photos.length(); j++)
				photo(photos.getJSONObject(j), id, me);
		}
		JSONArray albums = list(seed, "albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONObject album = albums.getJSONObject(i);
			String owner = take(album, "owner", me);
			JSONArray photos = list(album, "photos");
			String id = add("album", album.put("count", 0), owner, "albums", owner);
			for (int j = 0; j < photos.length(); j++)
				photo(photos.getJSONObject(j), id, owner);
		}
		JSONArray friendLists = list(seed, "friendlists");
		for (int i = 0; i < friendLists.length(); i++)
			add("friendlist", friendLists.getJSONObject(i), take(friendLists.getJSONObject(i), "owner", me), "friendlists", null);
	}

	public static GraphServer fromFile(File seed) {
		try {
			return new GraphServer(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Binds 127.0.0.1 (port from standin.graph.port, else any free one); gives the base address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.graph.port", 0)), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.out.println("Graph stand-in at " + base);
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** A fresh token for the seed's signed-in user, or null when the seed has none. */
	public synchronized String signIn() {
		if (me == null)
			return null;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, me);
		return token;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				params.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
			else if (body.length > 0)
				params.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			boolean chunked = "chunked".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Transfer-Encoding"));
			synchronized (this) {
				answer = answer(exchange.getRequestMethod(), path.split("/"), params, chunked);
			}
		} catch (Exception e) {
			GraphError error = e instanceof GraphError ? (GraphError) e : new GraphError(100, "GraphMethodException", e.toString());
			status = 400;
			try {
				answer = new JSONObject().put("error", new JSONObject().put("message", error.getMessage())
						.put("type", error.type).put("code", error.code));
			} catch (JSONException e2) {
				answer = "{}";
			}
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", !(answer instanceof byte[]) ? "application/json; charset=UTF-8"
				: out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private Object answer(String method, String[] path, Map<String, String> params, boolean chunked) throws Exception {
		// Any path starting with "oauth" hands out a token for the seed's signed-in user without
		// checking client_id, a secret or a code, unlike Graph, which requires valid app
		// credentials to issue a token.
		if (path[0].equals("oauth")) {
			String token = signIn();
			if (token == null)
				throw new GraphError(1, "OAuthException", "The seed has no signed-in user");
			return new JSONObject().put("access_token", token);
		}
		// The picture edge needs no token and answers with the image bytes themselves. Graph by
		// default answers with a redirect to the image. An object with no uploaded bytes gets a
		// generated single-colour PNG here instead of a real picture.
		if (path.length == 2 && path[1].equals("picture")) {
			byte[] file = files.get(path[0]);
			if (file == null)
				file = png(object(path[0]).getString("id"), "normal".equals(params.getOrDefault("type", "normal")) ? 100 : 50);
			return file;
		}
		String token = params.get("access_token");
		String uid = token == null ? null : tokens.get(token);
		if (uid == null)
			throw new GraphError(102, "OAuthException", token == null ? "An access token is required" : "Session key invalid or no longer valid");
		if (path[0].isEmpty()) {
			JSONObject answer = new JSONObject();
			for (String id : params.get("ids").split(","))
				answer.put(id, pick(object(id), params.get("fields")));
			return answer;
		}
		String id = path[0].equals("me") ? uid : path[0];
		JSONObject object = object(id);
		if (path.length == 1)
			return pick(object, params.get("fields"));
		String edge = path[1];
		// Only the token sent is dropped, and the answer is a bare true; other tokens for the same
		// user keep working. Graph's DELETE on me/permissions revokes the app's whole login for
		// the user.
		if (method.equals("DELETE") && edge.equals("permissions")) {
			tokens.remove(token);
			return true;
		}
		// A read of any edge name gives every stored item under "data", with no paging block. An
		// unknown edge gives an empty list, where Graph pages its results and reports an error for
		// an edge that does not exist.
		if (method.equals("GET")) {
			JSONArray data = edge(id, edge);
			if (edge.equals("photos") && kinds.get(id).equals("user")) {
				data = new JSONArray();
				for (String pid : objects.keySet())
					if (kinds.get(pid).equals("photo") && edge(pid, "tags").toString().contains("\"id\":\"" + id + "\""))
						data.put(objects.get(pid));
			}
			return new JSONObject().put("data", data);
		}
		if (!method.equals("POST"))
			throw new GraphError(100, "GraphMethodException", "Unsupported " + method + " request");
		// POST: the new object is made of the fields sent
		JSONObject created = new JSONObject();
		for (Map.Entry<String, String> field : params.entrySet())
			if (!field.getKey().equals("access_token") && !field.getKey().equals("source"))
				created.put(field.getKey(), field.getValue());
		if (created.has("privacy"))
			created.put("privacy", new JSONObject(created.getString("privacy")));
		String newId = newId();
		if (params.containsKey("source"))
			files.put(newId, params.get("source").getBytes(StandardCharsets.ISO_8859_1));
		created.put("id", newId);
		if (edge.equals("tags")) {
			if (created.has("to")) {
				String to = (String) created.remove("to");
				created.put("id", to).put("name", objects.containsKey(to) ? objects.get(to).optString("name") : null);
			} else {
				created.remove("id");
				created.put("name", created.remove("tag_text"));
			}
			edge(id, "tags").put(created.put("created_time", now()));
			return true;
		} else if (edge.equals("albums")) {
			created.put("description", created.remove("message"));
			return objects.get(add("album", created.put("count", 0), id, "albums", id));
		} else if (edge.equals("photos")) {
			created.put("name", created.remove("message"));
			photo(created, id, uid);
		} else if (edge.equals("videos")) {
			add("video", created.put("chunked", chunked), id, "videos", uid);
		} else if (edge.equals("comments")) {
			add("comment", created, id, "comments", uid);
		} else if (edge.equals("feed")) {
			add("post", created.put("id", id + "_" + newId), id, "feed", uid);
		} else {
			throw new GraphError(100, "GraphMethodException", "Unsupported post request: " + edge);
		}
		return new JSONObject().put("id", created.getString("id"));
	}

	/** Stores a seeded or new object under its id (made when missing), and on its parent's edge. */
	private String add(String kind, JSONObject object, String parent, String edge, String from) throws JSONException {
		String id = object.has("id") ? object.getString("id") : newId();
		object.put("id", id);
		if (from != null)
			object.put("from", new JSONObject().put("id", from).put("name", objects.get(from).optString("name")));
		if (!kind.equals("user")) {
			if (!object.has("created_time"))
				object.put("created_time", now());
			if (!object.has("updated_time"))
				object.put("updated_time", object.get("created_time"));
		}
		objects.put(id, object);
		kinds.put(id, kind);
		if (parent != null)
			edge(parent, edge).put(object);
		return id;
	}

	/** A photo in an album or a group, with its seeded tags (user ids or text) and comments. */
	private void photo(JSONObject photo, String parent, String from) throws JSONException {
		JSONArray tags = list(photo, "tags"), comments = list(photo, "comments");
		String id = add("photo", photo, parent, "photos", take(photo, "from", from));
		if (kinds.get(parent).equals("album")) {
			JSONObject album = objects.get(parent);
			photo.put("album", new JSONObject().put("id", parent).put("name", album.optString("name")));
			album.put("count", album.getInt("count") + 1).put("updated_time", photo.get("created_time"));
			if (!album.has("cover_photo"))
				album.put("cover_photo", id);
		}
		for (int i = 0; i < tags.length(); i++) {
			String tag = tags.getString(i);
			JSONObject user = "user".equals(kinds.get(tag)) ? objects.get(tag) : null;
			edge(id, "tags").put(user != null ? new JSONObject().put("id", tag).put("name", user.optString("name"))
					.put("created_time", photo.get("created_time"))
					: new JSONObject().put("name", tag).put("created_time", photo.get("created_time")));
		}
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);
			add("comment", comment, id, "comments", take(comment, "from", me));
		}
	}

	private JSONObject object(String id) throws GraphError {
		JSONObject object = objects.get(id);
		if (object == null)
			throw new GraphError(803, "OAuthException", "(#803) Some of the aliases you requested do not exist: " + id);
		return object;
	}

	/** The object with only the asked fields (and its id); picture is its picture address. */
	private JSONObject pick(JSONObject object, String fields) throws JSONException {
		// Without fields, the whole stored object comes back, including everything the seed or a
		// post put there. Graph gives only its default fields.
		if (fields == null)
			return object;
		JSONObject picked = new JSONObject().put("id", object.get("id"));
		// Fields the object lacks are silently left out, unlike Graph, which answers a request for
		// a nonexisting field with an error.
		for (String field : fields.split(","))
			if (field.equals("picture"))
				picked.put("picture", base + object.get("id") + "/picture");
			else if (object.has(field))
				picked.put(field, object.get(field));
		return picked;
	}

	private JSONArray edge(String id, String edge) {
		JSONArray data = edges.get(id + "/" + edge);
		if (data == null)
			edges.put(id + "/" + edge, data = new JSONArray());
		return data;
	}

	private String newId() {
		String id;
		do
			id = String.valueOf(nextId++);
		while (objects.containsKey(id));
		return id;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** Removes a seed key holding a list (an empty one when missing). */
	private static JSONArray list(JSONObject object, String key) {
		JSONArray list = (JSONArray) object.remove(key);
		return list == null ? new JSONArray() : list;
	}

	/** Removes a seed key holding an id. */
	private static String take(JSONObject object, String key, String fallback) {
		Object value = object.remove(key);
		return value == null ? fallback : value.toString();
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split("&"))
				if (!pair.isEmpty())
					params.put(URLDecoder.decode(pair.replaceAll("=.*", ""), "UTF-8"),
							URLDecoder.decode(pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "", "UTF-8"));
		return params;
	}

	/** The parts of a multipart body; a file part's bytes are kept as ISO-8859-1 text. */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> params = new HashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			String value = part.substring(head + 4, part.length() - 2);
			params.put(name.group(1), part.substring(0, head).contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return params;
	}

	/** A size x size PNG in one colour taken from the id. */
	private static byte[] png(String id, int size) throws IOException {
		int rgb = id.hashCode();
		byte[] rows = new byte[size * (1 + size * 3)];
		for (int i = 0; i < rows.length; i++) {
			int x = i % (1 + size * 3);
			rows[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		deflater.write(rows);
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerOut = new DataOutputStream(header);
		headerOut.writeInt(size);
		headerOut.writeInt(size);
		headerOut.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
