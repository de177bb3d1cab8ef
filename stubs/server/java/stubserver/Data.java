/*
 * Holds the seed JSON, read once by load from the path in the stubserver.seed property, and
 * changes it in place, so every route shares one root object. find compares values as strings, so
 * a key stored as 7 matches a request value of "7". need turns a miss into ApiError 10004, and
 * nextNo starts each named sequence at 1001. Sessions map random 32-character hex keys to user
 * numbers.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** The server stand-in's state: the seed file's lists, kept and changed in memory. */
public class Data {
	public final JSONObject root;

	private Data(JSONObject root) throws Exception {
		this.root = root;
	}

	static Data load() throws Exception {
		String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
		return new Data(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	public JSONArray list(String name) throws Exception {
		if (!root.has(name))
			root.put(name, new JSONArray());
		return root.getJSONArray(name);
	}

	public JSONObject find(String list, String key, Object value) throws Exception {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value)))
				return o;
		}
		return null;
	}

	public JSONObject need(String list, String key, Object value) throws Exception {
		JSONObject o = find(list, key, value);
		if (o == null)
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return o;
	}

	/** The next number of a sequence named after the list it numbers. */
	public int nextNo(String name) throws Exception {
		JSONObject seq = root.optJSONObject("seq");
		if (seq == null)
			root.put("seq", seq = new JSONObject());
		int n = seq.optInt(name, 1000) + 1;
		seq.put(name, n);
		return n;
	}

	public JSONObject user(int usrNo) throws Exception {
		return need("users", "usrNo", usrNo);
	}

	public JSONObject corp(int crpNo) throws Exception {
		return need("corporations", "crpNo", crpNo);
	}

	public JSONObject userByAuthKey(String authKey) throws Exception {
		if (authKey == null || authKey.isEmpty())
			return null;
		JSONObject sessions = root.optJSONObject("sessions");
		if (sessions == null || !sessions.has(authKey))
			return null;
		return find("users", "usrNo", sessions.getInt(authKey));
	}

	public String newSession(int usrNo) throws Exception {
		JSONObject sessions = root.optJSONObject("sessions");
		if (sessions == null)
			root.put("sessions", sessions = new JSONObject());
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, usrNo);
		return key;
	}

	public void endSession(String authKey) throws Exception {
		JSONObject sessions = root.optJSONObject("sessions");
		if (sessions != null && authKey != null)
			sessions.remove(authKey);
	}

	/** The day (yyyyMMdd) of a time in seconds. */
	static String day(long seconds) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(seconds * 1000L));
	}

	static String now(String pattern) throws Exception {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A list page as the app reads it: totalCount plus the items from offset, at most limit. */
	static JSONObject page(String name, JSONArray all, Req r) throws Exception {
		int offset = Math.max(0, r.paramInt("offset", 0));
		int limit = r.paramInt("limit", all.length());
		if (limit < 0)
			limit = all.length();
		JSONArray items = new JSONArray();
		for (int i = offset; i < all.length() && items.length() < limit; i++)
			items.put(all.get(i));
		return new JSONObject().put("totalCount", all.length()).put(name, items);
	}

	static JSONObject done() throws Exception {
		return new JSONObject().put("dueDt", System.currentTimeMillis() / 1000L);
	}
}
