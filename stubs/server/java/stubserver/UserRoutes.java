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
			"nfcMngYn", "resrvUseYn", "pubYn", "cateExpCode", "sugpYn", "mapNaviYn", "spayYn", "salaryPoints"};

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
		// 1013 the user's cashes
		s.user("GET", "/v1/users/{usrNo}/cashes", r -> {
			AuthRoutes.self(s.data, r);
			return cashes(s.data, r);
		});
		// 1204 what users may spend (q uid: one user, else the company's users)
		s.user("GET", "/v6/corporations/{crpNo}/validCash", r -> {
			JSONArray out = new JSONArray();
			String uid = r.q("uid", String.valueOf(r.usrNo()));
			for (String one : uid.split(","))
				out.put(new JSONObject().put("uid", Integer.parseInt(one.trim()))
						.put("validCash", validCash(s.data, s.data.user(Integer.parseInt(one.trim())))));
			return new JSONObject().put("users", out);
		});
		// 1011 colleagues of a company, searched by name or department (either matching), or the
		// recent ones by number (usrNo=1,2,..)
		s.user("GET", "/v6/users", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("users");
			String crpNo = r.q("crpNo", String.valueOf(r.user.getInt("crpNo")));
			String name = r.q("usrNm", ""), part = r.q("usrPart", "");
			String numbers = "," + r.q("usrNo", "").replace(" ", "") + ",";
			for (int i = 0; i < all.length(); i++) {
				JSONObject u = all.getJSONObject(i);
				if (!String.valueOf(u.getInt("crpNo")).equals(crpNo) || u.getInt("usrNo") == r.usrNo())
					continue;
				if (!numbers.equals(",,") && !numbers.contains("," + u.getInt("usrNo") + ","))
					continue;
				boolean byName = !name.isEmpty() && u.getString("usrNm").contains(name);
				boolean byPart = !part.isEmpty() && u.optString("usrPart").contains(part);
				if ((!name.isEmpty() || !part.isEmpty()) && !byName && !byPart)
					continue;
				out.put(userInfo(s.data, u));
			}
			return Data.page("users", out, r);
		});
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

	/** 1013's list: the user's cashes, filtered by expYn, pktYn and usableYn; with strNo, as that store sees them now. */
	static JSONObject cashes(Data d, Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = d.list("cashes");
		String today = Data.now("yyyyMMdd");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("usrNo") != r.segInt(0))
				continue;
			boolean expired = c.optString("endDay", "99999999").compareTo(today) < 0;
			if (r.q("expYn") != null && !r.q("expYn").isEmpty() && expired != "Y".equals(r.q("expYn")))
				continue;
			if (r.q("pktYn") != null && !r.q("pktYn").isEmpty() && !r.q("pktYn").equals(c.optString("pktYn", "N")))
				continue;
			if ("Y".equals(r.q("usableYn")) && (expired || "N".equals(c.optString("usableYn", "Y"))))
				continue;
			out.put(r.q("strNo", "").isEmpty() ? c : PayRoutes.atStore(d, c, r.q("strNo")));
		}
		JSONObject page = Data.page("cashes", out, r);
		int valid = validCash(d, d.user(r.segInt(0)));
		page.put("cs", new JSONObject().put("validCash", valid).put("limitCash", valid).put("pullDownCash", 0));
		return page;
	}

	/** What a user may still spend today: the balance, at most the company's day limit less today's spending. */
	static int validCash(Data d, JSONObject u) throws Exception {
		int balance = balance(d, u.getInt("usrNo"));
		int dayCash = d.corp(u.getInt("crpNo")).optInt("dayCash", 0);
		if (dayCash > 0)
			balance = Math.min(balance, Math.max(0, dayCash - u.optInt("daySpCash", 0)));
		return balance;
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
