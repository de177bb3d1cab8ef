package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Points: a cash's history, moving tickets to storage, sending points, point requests and their approval. */
class PointRoutes {
	static void register(StubServer s) throws Exception {
		// 1216 the point requests the user sent or received, newest first
		s.user("GET", "/v1/users/{usrNo}/cashes/tr", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("pointRequests");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject q = all.getJSONObject(i);
				if (party(q, "reqUsr") == r.usrNo() || party(q, "respUsr") == r.usrNo())
					out.put(request(s.data, q));
			}
			return Data.page("list", out, r);
		});
		// 1218 one point request
		s.user("GET", "/v1/users/{usrNo}/cashes/tr/{cashTrReqNo}", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject q = s.data.need("pointRequests", "cashTrReqNo", r.seg(1));
			if (party(q, "reqUsr") != r.usrNo() && party(q, "respUsr") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			return Data.page("list", new JSONArray().put(request(s.data, q)), r);
		});
		// 1208 one of the user's cashes
		s.user("GET", "/v1/users/{usrNo}/cashes/{cashSvNo}", r -> {
			AuthRoutes.self(s.data, r);
			return cash(s.data, r.usrNo(), r.segInt(1));
		});
		// 1207 the history of one of the user's cashes, newest first
		s.user("GET", "/v1/users/{usrNo}/cashes/{cashSvNo}/history", r -> {
			AuthRoutes.self(s.data, r);
			cash(s.data, r.usrNo(), r.segInt(1));
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("cashHistory");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject h = all.getJSONObject(i);
				if (h.getInt("cashSvNo") == r.segInt(1))
					out.put(h);
			}
			return Data.page("history", out, r);
		});
		// 1212 move a ticket to storage; success answers an empty body
		s.user("POST", "/v1/users/{usrNo}/cashes/{cashSvNo}/pkt", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject c = cash(s.data, r.usrNo(), r.segInt(1));
			if (!"Y".equals(c.optString("pktAbleYn")) || "Y".equals(c.optString("pktYn")))
				throw new ApiError(12012, "보관함으로 옮길 수 없는 식권입니다.");
			c.put("pktYn", "Y");
			history(s.data, c, c.optInt("avCash"), "00008", null);
			return Data.done();
		});
		// 1215 send points (reqUsrNo) or approve a request (cashTrReqNo), from the chosen cashes
		s.user("POST", "/v1/users/{usrNo}/cashes/tr", r -> {
			JSONObject me = AuthRoutes.self(s.data, r);
			JSONObject body = r.json();
			JSONObject to;
			int trNo;
			JSONObject q = null;
			if (body.has("cashTrReqNo")) {
				q = s.data.need("pointRequests", "cashTrReqNo", body.get("cashTrReqNo"));
				if (party(q, "respUsr") != r.usrNo())
					throw new ApiError(10004, "대상을 찾을 수 없습니다.");
				open(q);
				to = s.data.user(party(q, "reqUsr"));
				trNo = q.getInt("cashTrReqNo");
			} else {
				to = receiver(s.data, me, body.optInt("reqUsrNo"));
				trNo = s.data.nextNo("cashTr");
			}
			int sum = transfer(s.data, me, to, r.jsonArray("cashes"), trNo);
			if (q != null)
				q.put("alwYn", "Y").put("alwCash", sum).put("respDt", System.currentTimeMillis() / 1000L);
			return Data.done();
		});
		// 1217 ask a colleague for points; the colleague gets an alarm to approve or deny it
		s.user("POST", "/v1/users/{usrNo}/cashes/tr/req", r -> {
			JSONObject me = AuthRoutes.self(s.data, r);
			JSONObject to = receiver(s.data, me, r.json().optInt("respUsrNo"));
			int reqCash = r.json().optInt("reqCash");
			if (reqCash <= 0)
				throw new ApiError(12017, "요청 금액이 올바르지 않습니다.");
			long now = System.currentTimeMillis() / 1000L;
			int no = s.data.nextNo("pointRequests");
			s.data.list("pointRequests").put(new JSONObject().put("cashTrReqNo", no).put("cashTrReqCode", "00001")
					.put("reqUsr", party(s.data, me)).put("respUsr", party(s.data, to)).put("reqCash", reqCash)
					.put("reqDt", now).put("alwCash", 0).put("alwYn", ""));
			s.data.list("notices").put(new JSONObject().put("usrNotiNo", s.data.nextNo("notices"))
					.put("usrNo", to.getInt("usrNo")).put("mesgCode", 14).put("regDt", now)
					.put("mesg", me.getString("usrNm") + "님이 " + String.format("%,d", reqCash) + " 포인트를 요청했습니다.")
					.put("param", "cashTrReqNo=" + no + "&cashTrReqCode=00001&reqUsrNo=" + me.getInt("usrNo")));
			return Data.done();
		});
		// 1219 deny a request
		s.user("PUT", "/v1/users/{usrNo}/cashes/tr/{cashTrReqNo}/deny", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject q = s.data.need("pointRequests", "cashTrReqNo", r.seg(1));
			if (party(q, "respUsr") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			open(q);
			q.put("alwYn", "N").put("alwCash", 0).put("respDt", System.currentTimeMillis() / 1000L);
			return Data.done();
		});
	}

	/** One of the user's cashes. */
	static JSONObject cash(Data d, int usrNo, int cashSvNo) throws Exception {
		JSONObject c = d.need("cashes", "cashSvNo", cashSvNo);
		if (c.getInt("usrNo") != usrNo)
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return c;
	}

	/** A colleague who may receive points from (or be asked by) the user. */
	static JSONObject receiver(Data d, JSONObject me, int usrNo) throws Exception {
		if (!"Y".equals(d.corp(me.getInt("crpNo")).optString("cashTrUseYn")))
			throw new ApiError(12023, "포인트 주고받기를 사용하지 않는 회사입니다.");
		if (usrNo == me.getInt("usrNo"))
			throw new ApiError(12022, "자신에게는 보낼 수 없습니다.");
		JSONObject to = d.find("users", "usrNo", usrNo);
		if (to == null || to.getInt("crpNo") != me.getInt("crpNo"))
			throw new ApiError(12021, "받는 사람을 찾을 수 없습니다.");
		return to;
	}

	/** A request not yet approved or denied. */
	static void open(JSONObject q) throws Exception {
		if (q.has("respDt") && !q.isNull("respDt"))
			throw new ApiError(12024, "이미 처리된 요청입니다.");
	}

	/**
	 * Takes each amount from the sender's cash and gives the receiver a new cash with the same policy
	 * (dates, hours, days, stores); both get a gift line in the history. Answers the sum moved.
	 */
	static int transfer(Data d, JSONObject from, JSONObject to, JSONArray parts, int trNo) throws Exception {
		if (parts.length() == 0)
			throw new ApiError(12017, "보낼 포인트를 선택해 주세요.");
		int sum = 0;
		for (int i = 0; i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			JSONObject c = cash(d, from.getInt("usrNo"), p.getInt("cashSvNo"));
			int amount = p.optInt("trCash");
			if (amount <= 0 || "N".equals(c.optString("usableYn", "Y")))
				throw new ApiError(12017, "보낼 포인트가 올바르지 않습니다.");
			if (amount > c.optInt("avCash"))
				throw new ApiError(12003, "잔액이 부족합니다.");
		}
		for (int i = 0; i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			JSONObject c = cash(d, from.getInt("usrNo"), p.getInt("cashSvNo"));
			int amount = p.getInt("trCash");
			c.put("avCash", c.getInt("avCash") - amount);
			history(d, c, amount, "00009", party(d, to));
			JSONObject gift = new JSONObject(c.toString()).put("cashSvNo", d.nextNo("cashes"))
					.put("usrNo", to.getInt("usrNo")).put("svCash", amount).put("avCash", amount)
					.put("svDt", System.currentTimeMillis() / 1000L).put("strYn", "N").put("pktYn", "N")
					.put("cashTrReqNo", trNo).put("reqUsr", party(d, from));
			d.list("cashes").put(gift);
			history(d, gift, amount, "00009", party(d, from));
			sum += amount;
		}
		return sum;
	}

	static void history(Data d, JSONObject cash, int amount, String cashSvCode, JSONObject other) throws Exception {
		JSONObject h = new JSONObject().put("cashSvNo", cash.getInt("cashSvNo")).put("cash", amount)
				.put("regDt", System.currentTimeMillis() / 1000L).put("cashSvCode", cashSvCode);
		d.list("cashHistory").put(other == null ? h : h.put("reqUsr", other));
	}

	/** A user as a party of a request or gift: usrNo usrNm usrPart crpNm hpNum. */
	static JSONObject party(Data d, JSONObject u) throws Exception {
		return new JSONObject().put("usrNo", u.getInt("usrNo")).put("usrNm", u.getString("usrNm"))
				.put("usrPart", u.optString("usrPart")).put("hpNum", u.optString("hpNum"))
				.put("crpNm", d.corp(u.getInt("crpNo")).getString("crpNm"));
	}

	static int party(JSONObject q, String side) throws Exception {
		JSONObject u = q.optJSONObject(side);
		return u == null ? -1 : u.optInt("usrNo", -1);
	}

	/** A request as 1216 and 1218 answer it, its parties filled in from the users. */
	static JSONObject request(Data d, JSONObject q) throws Exception {
		JSONObject out = new JSONObject(q.toString());
		for (String side : new String[]{"reqUsr", "respUsr"}) {
			JSONObject u = d.find("users", "usrNo", party(q, side));
			if (u != null)
				out.put(side, party(d, u));
		}
		return out;
	}
}
