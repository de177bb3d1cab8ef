package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user, the company's settings for the user, and the user's cashes (points). */
class UserRoutes {
	/** Company fields that are the company's settings as the app reads them (1231). */
	static final String[] CORP_FIELDS = {"crpNo", "crpNm", "cashUtCode", "dirCashYn", "mealYn", "mealMaxViewYn",
			"myinfoUseYn", "logoUrl", "stCash", "dayCash", "ucnYn", "ucnDgtYn", "cashYn", "addr", "cashPktCode",
			"cashUtPriceEpsYn", "cashTrUseYn", "scYn", "ucnMemoYn", "salaryDdtYn", "salaryDdtStartDay",
			"salaryDdtEndDay", "menuCkYn", "pointHideYn", "pullDownYn", "crpCoupNm", "crpCoupYn", "crpCoupSvYn",
			"nfcMngYn", "resrvUseYn", "pubYn", "cateExpCode", "sugpYn", "mapNaviYn", "spayYn"};

	static void register(StubServer s) throws Exception {
		// 1231 the company's settings for this user
		s.user("GET", "/v6/users/{usrNo}/corporation", r -> {
			JSONObject u = AuthRoutes.self(s.data, r);
			JSONObject c = s.data.corp(u.getInt("crpNo"));
			JSONObject out = new JSONObject();
			for (String k : CORP_FIELDS)
				if (c.has(k))
					out.put(k, c.get(k));
			out.put("empNo", u.optInt("empNo", 0));
			return out;
		});
		// 1012 the user with balance and today's use
		s.user("GET", "/v6/users/{usrNo}", r -> userInfo(s.data, s.data.user(r.segInt(0))));
		// 1012 change the login id
		s.user("PUT", "/v6/users/{usrNo}", r -> {
			JSONObject u = AuthRoutes.self(s.data, r);
			String id = r.json().optString("loginId");
			if (id.isEmpty() || s.data.find("users", "loginId", id) != null)
				throw new ApiError(12001, "사용할 수 없는 아이디입니다.");
			u.put("loginId", id);
			return Data.done();
		});
	}

	/** A user as 1012 answers: the company's flags, the balance of usable cashes and today's spending. */
	static JSONObject userInfo(Data d, JSONObject u) throws Exception {
		JSONObject c = d.corp(u.getInt("crpNo"));
		JSONObject out = new JSONObject();
		for (String k : new String[]{"usrNo", "usrNm", "usrPart", "hpNum", "crpNo", "positionNm", "loginId", "email"})
			if (u.has(k))
				out.put(k, u.get(k));
		out.put("crpNm", c.getString("crpNm"));
		for (String k : new String[]{"stCash", "dayCash", "dayLimitCnt", "logoUrl", "mealMaxViewYn", "myinfoUseYn",
				"sugpYn", "mapNaviYn", "nfcMngYn", "crpCoupYn", "spayYn"})
			if (c.has(k))
				out.put(k, c.get(k));
		if (u.has("sugpYn"))
			out.put("sugpYn", u.get("sugpYn"));
		out.put("curCash", balance(d, u.getInt("usrNo")));
		out.put("daySpCash", u.optInt("daySpCash", 0));
		out.put("daySpCnt", u.optInt("daySpCnt", 0));
		return out;
	}

	/** The sum of the available amounts of the user's usable cashes. */
	static int balance(Data d, int usrNo) throws Exception {
		int sum = 0;
		JSONArray cashes = d.list("cashes");
		for (int i = 0; i < cashes.length(); i++) {
			JSONObject c = cashes.getJSONObject(i);
			if (c.getInt("usrNo") == usrNo && !"N".equals(c.optString("usableYn", "Y")))
				sum += c.optInt("avCash");
		}
		return sum;
	}
}
