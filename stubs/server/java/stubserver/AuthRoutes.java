/*
 * Registers the account routes on the StubServer and answers from the JSON held in Data. login
 * takes the Basic id, matches it against users by phone digits, login id or case-insensitive
 * email, and narrows them by the crpNo query. It fails with 10004 when no user matches and 10006
 * when several do. Each wrong password raises failCount, which locks the account at MAX_FAILS.
 * Success resets the count and opens a session. self requires the first path segment to equal the
 * signed-in usrNo.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** App info, log in and out, sessions, agreements, companies by phone, push keys. */
class AuthRoutes {
	/** Wrong passwords in a row before the account locks (13042). */
	static final int MAX_FAILS = 5;

	static void register(StubServer s) throws Exception {
		// 1004 app info
		s.open("GET", "/v2/apps", r -> {
			JSONObject app = s.data.root.getJSONObject("app");
			return new JSONObject(app.toString());
		});
		// 1001 log in with Basic id:password
		s.open("POST", "/v6/authKeys", r -> login(s.data, r));
		// 1001 refresh the session
		s.user("PUT", "/v6/authKeys", r -> Data.done());
		// 1001 log out
		s.user("DELETE", "/v1/authKeys", r -> {
			s.data.endSession(r.q("authKey"));
			return Data.done();
		});
		// 1002 is the stored session still valid?
		s.open("PUT", "/v6/authKeys/validate", r ->
				new JSONObject().put("validateYn", s.data.userByAuthKey(r.q("authKey")) != null ? "Y" : "N"));
		// 21017 agreements
		s.user("GET", "/v1/pcy/agre/{usrNo}", r -> {
			JSONObject a = self(s.data, r).optJSONObject("agreements");
			JSONObject out = new JSONObject();
			for (String k : new String[]{"useAgreYn", "priAgreYn", "jnAgreYn", "lcAgreYn", "priSelAgreYn"})
				out.put(k, a == null ? "N" : a.optString(k, "N"));
			return out;
		});
		// 21016 change agreements
		s.user("PUT", "/v1/pcy/agre/{usrNo}/chgYn", r -> {
			JSONObject u = self(s.data, r);
			JSONObject a = u.optJSONObject("agreements");
			if (a == null)
				u.put("agreements", a = new JSONObject());
			JSONObject body = r.json();
			for (String k : new String[]{"useAgreYn", "priAgreYn", "jnAgreYn", "lcAgreYn", "priSelAgreYn"})
				if (body.has(k) && !body.isNull(k))
					a.put(k, body.getString(k));
			return Data.done();
		});
		// 1314 companies of a phone number (after 10006)
		s.open("GET", "/v1/corporations", r -> {
			JSONArray corps = new JSONArray();
			for (JSONObject u : usersOfPhone(s.data, r.q("hpNum", ""))) {
				JSONObject c = s.data.corp(u.getInt("crpNo"));
				corps.put(new JSONObject().put("crpNo", c.getInt("crpNo")).put("crpNm", c.getString("crpNm")));
			}
			return Data.page("corporations", corps, r);
		});
		// 1022 push key
		s.user("POST", "/v1/users/{usrNo}/pushKey", r -> {
			self(s.data, r).put("pushKey", r.json().optString("key"));
			return Data.done();
		});
	}

	/** The signed-in user, who must be the one the path names. */
	static JSONObject self(Data d, Req r) throws Exception {
		if (r.segInt(0) != r.usrNo())
			throw new ApiError(10005, "로그인 정보가 일치하지 않습니다.");
		return r.user;
	}

	static java.util.List<JSONObject> usersOfPhone(Data d, String phone) throws Exception {
		java.util.List<JSONObject> found = new java.util.ArrayList<>();
		String digits = phone.replaceAll("[^0-9]", "");
		JSONArray users = d.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (!digits.isEmpty() && u.optString("hpNum").replaceAll("[^0-9]", "").equals(digits))
				found.add(u);
		}
		return found;
	}

	private static JSONObject login(Data d, Req r) throws Exception {
		String[] cred = r.basic();
		if (cred == null || cred[0].isEmpty())
			throw new ApiError(10004, "아이디 또는 비밀번호가 맞지 않습니다.");
		String id = cred[0];
		java.util.List<JSONObject> candidates = usersOfPhone(d, id);
		JSONArray users = d.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (id.equals(u.optString("loginId")) || id.equalsIgnoreCase(u.optString("email")))
				candidates.add(u);
		}
		String crpNo = r.q("crpNo");
		if (crpNo != null)
			for (JSONObject u : new java.util.ArrayList<>(candidates))
				if (!String.valueOf(u.getInt("crpNo")).equals(crpNo))
					candidates.remove(u);
		if (candidates.isEmpty())
			throw new ApiError(10004, "아이디 또는 비밀번호가 맞지 않습니다.");
		if (candidates.size() > 1)
			throw new ApiError(10006, "여러 회사에 가입된 번호입니다. 회사를 선택해 주세요.");
		JSONObject u = candidates.get(0);
		JSONObject corp = d.corp(u.getInt("crpNo"));
		if (u.optInt("failCount") >= MAX_FAILS)
			throw new ApiError(13042, "계정이 잠겼습니다. 비밀번호를 다시 설정하거나 ${tel}로 문의해 주세요.",
					"tel=" + corp.optString("tel"));
		if (!u.getString("password").equals(cred[1])) {
			int fails = u.optInt("failCount") + 1;
			u.put("failCount", fails);
			if (fails >= MAX_FAILS)
				throw new ApiError(13042, "계정이 잠겼습니다. 비밀번호를 다시 설정하거나 ${tel}로 문의해 주세요.",
						"tel=" + corp.optString("tel"));
			throw new ApiError(13041, "비밀번호가 ${n}회 틀렸습니다.", "cnt=" + fails);
		}
		u.put("failCount", 0);
		JSONObject answer = new JSONObject()
				.put("authKey", d.newSession(u.getInt("usrNo")))
				.put("usrNo", u.getInt("usrNo"));
		if (u.has("pwdChgCode"))
			answer.put("pwdChgCode", u.getString("pwdChgCode")).put("pwdChgMsg", u.optString("pwdChgMsg"));
		return answer;
	}
}
