package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One request to the server stand-in: method, path segments, query, body, the signed-in user. */
public class Req {
	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<>();
	/** The pairs of the "q" sub-query, the filters of a list. */
	public final Map<String, String> filter = new LinkedHashMap<>();
	public final String body;
	/** The body's bytes, for a multipart upload. */
	public byte[] raw = new byte[0];
	public final String authorization;
	public String[] groups = new String[0];
	public JSONObject user;
	private JSONObject json;

	Req(String method, String path, String rawQuery, String body, String authorization) {
		this.method = method;
		this.path = path;
		this.body = body == null ? "" : body;
		this.authorization = authorization;
		parseForm(rawQuery, query);
		// "q" holds a URL-encoded sub-query "k=v&k=v" of filters.
		if (query.containsKey("q"))
			parseForm(query.get("q"), filter);
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			return s;
		}
	}

	/** Path segment n of the matched route ({x} slots in order). */
	public String seg(int n) throws Exception {
		return groups[n];
	}

	public int segInt(int n) throws Exception {
		return Integer.parseInt(groups[n]);
	}

	/** A filter of the "q" sub-query, else a plain query parameter. */
	public String q(String name) throws Exception {
		String v = filter.get(name);
		return v != null ? v : query.get(name);
	}

	public String q(String name, String fallback) throws Exception {
		String v = q(name);
		return v == null || v.isEmpty() ? fallback : v;
	}

	public int qInt(String name, int fallback) throws Exception {
		String v = q(name);
		try {
			return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** A plain query parameter (paging: offset, limit), never one of the "q" filters. */
	public int paramInt(String name, int fallback) throws Exception {
		String v = query.get(name);
		try {
			return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The body as JSON; an empty or form body gives an empty object. */
	public JSONObject json() throws Exception {
		if (json == null) {
			String b = body.trim();
			try {
				json = b.startsWith("{") ? new JSONObject(b) : new JSONObject();
			} catch (Exception e) {
				throw new ApiError(10001, "잘못된 요청입니다.");
			}
		}
		return json;
	}

	public JSONArray jsonArray(String name) throws Exception {
		JSONArray a = json().optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	/** The form body's fields (application/x-www-form-urlencoded). */
	public Map<String, String> form() throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		parseForm(body, m);
		return m;
	}

	/** "Basic base64(id:secret)" split into {id, secret}, or null. */
	public String[] basic() throws Exception {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String plain = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = plain.indexOf(':');
		return colon < 0 ? new String[]{plain, ""} : new String[]{plain.substring(0, colon), plain.substring(colon + 1)};
	}

	public int usrNo() throws Exception {
		return user.getInt("usrNo");
	}
}
