/*
 * Registers the company-coupon routes, which all read and change the shared in-memory lists
 * "coupons" and "giftCoupons" of s.data. A gift is created only through newGift, which refuses an
 * unknown receiver, one of another company, oneself or an empty message, and appends an A0000
 * entry numbered by nextNo. The state PUT acts only on an A0000 entry whose gftCoupStNo equals the
 * path's seq, and it then raises that number, so a second answer to the same gift fails with
 * 80004. A re-gift puts onGift on its source, which keeps the source out of the 2107 list and out
 * of another re-gift until a reject or retrieve removes the mark. Lists walk the arrays backward,
 * so they come out newest first, and Data.page cuts them into pages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Company coupons: each user's served coupons ("coupons": svCnt served, avCnt still to give) and
 * gift coupons ("giftCoupons": one gift box entry per gift, fromUsrNo to usrNo, gftCnt coupons worth
 * svPrice). Giving takes the count from the giver's coupon into a waiting entry (A0000) of the
 * receiver; accepting (A0001) makes it one of the receiver's coupons; rejecting (C0001) or
 * retrieving (C0002) gives the count (or a re-gifted coupon) back.
 */
class CouponRoutes {
	static void register(StubServer s) {
		// 2104 my served coupons: gftAvYn=N the used-up or expired ones (served in the days), else those I can give
		s.user("GET", "/v1/coup/sv", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("coupons");
			String today = Data.now("yyyyMMdd");
			boolean done = "N".equals(r.q("gftAvYn"));
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				boolean expired = c.getString("useEndDay").compareTo(today) < 0;
				if (c.getInt("usrNo") != r.usrNo() || done != (expired || c.getInt("avCnt") == 0)
						|| done && !inDays(Data.day(c.getLong("svDt")), r))
					continue;
				out.put(new JSONObject(c.toString()).put("expYn", expired ? "Y" : "N"));
			}
			return Data.page("list", out, r);
		});
		// 2105 the gifts made from one of my served coupons, each showing its receiver
		s.user("GET", "/v1/coup/sv/{coupSvNo}", r -> {
			JSONObject c = s.data.need("coupons", "coupSvNo", r.seg(0));
			if (c.getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("giftCoupons");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject g = all.getJSONObject(i);
				if (g.optInt("coupSvNo") != c.getInt("coupSvNo") || g.has("srcGftCoupNo"))
					continue;
				JSONObject to = s.data.user(g.getInt("usrNo"));
				out.put(new JSONObject(g.toString()).put("coupSvUsrNm", to.getString("usrNm"))
						.put("coupSvPartNm", to.optString("usrPart")).put("positionNm", to.optString("positionNm")));
			}
			return Data.page("list", out, r);
		});
		// 2106 give gftCnt of a served coupon to a colleague
		s.user("POST", "/v1/coup/gft", r -> {
			JSONObject b = r.json();
			JSONObject c = s.data.need("coupons", "coupSvNo", b.optInt("coupSvNo"));
			if (c.getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			int cnt = b.optInt("gftCnt");
			if (cnt < 1 || cnt > c.getInt("avCnt"))
				throw new ApiError(80001, "선물할 수 있는 수량을 넘었습니다.");
			if (c.getString("useEndDay").compareTo(Data.now("yyyyMMdd")) < 0)
				throw new ApiError(80002, "사용 기간이 지난 쿠폰입니다.");
			JSONObject g = newGift(s.data, r, b);
			c.put("avCnt", c.getInt("avCnt") - cnt);
			g.put("coupSvNo", c.getInt("coupSvNo")).put("gftCnt", cnt).put("svPrice", cnt * c.getInt("utPrice"))
					.put("avPrice", cnt * c.getInt("utPrice")).put("useStartDay", c.getString("useStartDay"))
					.put("useEndDay", c.getString("useEndDay")).put("preArngeYn", "N").put("reGftYn", "Y");
			return Data.done();
		});
		// 2107 my gift coupons: useAvYn=Y those with value left, else the used-up or expired ones given in the days
		s.user("GET", "/v1/coup/gft", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("giftCoupons");
			String today = Data.now("yyyyMMdd");
			boolean usable = !"N".equals(r.q("useAvYn"));
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject g = all.getJSONObject(i);
				if (g.getInt("usrNo") != r.usrNo() || !"A0001".equals(g.getString("gftStCode")) || g.has("onGift"))
					continue;
				boolean expired = g.getString("useEndDay").compareTo(today) < 0;
				if (usable != (!expired && g.getInt("avPrice") > 0) || !usable && !inDays(Data.day(g.getLong("gftDt")), r)
						|| r.q("preArngeYn") != null && !r.q("preArngeYn").equals(g.optString("preArngeYn")))
					continue;
				out.put(view(g).put("expYn", expired ? "Y" : "N"));
			}
			return Data.page("list", out, r);
		});
		// 21024 my gift box: boxType=R gifts to me, else gifts from me; newest first (before 2108, whose {gftCoupNo} would take "box")
		s.user("GET", "/v1/coup/gft/box", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("giftCoupons");
			String who = "R".equals(r.q("boxType")) ? "usrNo" : "fromUsrNo";
			for (int i = all.length() - 1; i >= 0; i--)
				if (all.getJSONObject(i).getInt(who) == r.usrNo())
					out.put(view(all.getJSONObject(i)));
			return Data.page("list", out, r);
		});
		// 2108 one gift coupon of mine (received or sent)
		s.user("GET", "/v1/coup/gft/{gftCoupNo}", r -> view(mineOrSent(s.data, r)));
		// 2109 where a gift coupon was used
		s.user("GET", "/v1/coup/gft/{gftCoupNo}/sp", r -> {
			JSONArray uses = mineOrSent(s.data, r).optJSONArray("uses");
			return Data.page("list", uses == null ? new JSONArray() : uses, r);
		});
		// 21014 preset messages of a kind (ROSE_COUP: gift messages)
		s.user("GET", "/v1/msg/{msgKey}", r -> new JSONObject().put("msgInfo", byKey(s.data.list("giftMessages"), r.seg(0))));
		// 21023 give one of my gift coupons on to a colleague
		s.user("POST", "/v1/coup/gft/re", r -> {
			JSONObject b = r.json();
			JSONObject src = s.data.need("giftCoupons", "gftCoupNo", b.optInt("gftCoupNo"));
			if (src.getInt("usrNo") != r.usrNo() || !"A0001".equals(src.getString("gftStCode")) || src.has("onGift"))
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			if (!"Y".equals(src.optString("reGftYn")) || src.getInt("avPrice") <= 0)
				throw new ApiError(80003, "다시 선물할 수 없는 쿠폰입니다.");
			JSONObject g = newGift(s.data, r, b);
			for (String k : new String[]{"coupSvNo", "gftCnt", "svPrice", "avPrice", "useStartDay", "useEndDay", "preArngeYn", "reGftYn", "coupTplCd"})
				if (src.has(k))
					g.put(k, src.get(k));
			g.put("srcGftCoupNo", src.getInt("gftCoupNo"));
			src.put("onGift", g.getInt("gftCoupNo"));
			return Data.done();
		});
		// 21025 a waiting gift's answer: A0001 accept or C0001 reject by the receiver, C0002 retrieve by the giver
		s.user("PUT", "/v1/coup/gft/{gftCoupNo}/st/{seq}", r -> {
			JSONObject g = s.data.need("giftCoupons", "gftCoupNo", r.seg(0));
			String code = r.json().optString("gftStCode");
			int who = "C0002".equals(code) ? g.getInt("fromUsrNo") : g.getInt("usrNo");
			if (who != r.usrNo() || !code.matches("A0001|C0001|C0002"))
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			if (!"A0000".equals(g.getString("gftStCode")) || g.getInt("gftCoupStNo") != r.segInt(1))
				throw new ApiError(80004, "이미 처리된 선물입니다.");
			long now = System.currentTimeMillis() / 1000L;
			g.put("gftStCode", code).put("gftCoupStNo", g.getInt("gftCoupStNo") + 1).put("regDt", now);
			if (code.startsWith("C")) {
				if (g.has("srcGftCoupNo"))
					s.data.need("giftCoupons", "gftCoupNo", g.getInt("srcGftCoupNo")).remove("onGift");
				else {
					JSONObject c = s.data.need("coupons", "coupSvNo", g.getInt("coupSvNo"));
					c.put("avCnt", c.getInt("avCnt") + g.getInt("gftCnt"));
				}
			}
			return Data.done();
		});
	}

	/** A waiting gift from the signed-in user to body.usrNo with body.gftMsg, added to "giftCoupons". */
	private static JSONObject newGift(Data d, Req r, JSONObject b) throws Exception {
		JSONObject to = d.find("users", "usrNo", b.optString("usrNo"));
		if (to == null || to.getInt("crpNo") != r.user.getInt("crpNo") || to.getInt("usrNo") == r.usrNo())
			throw new ApiError(80005, "선물할 수 없는 사용자입니다.");
		if (b.optString("gftMsg").trim().isEmpty())
			throw new ApiError(80006, "선물 메시지를 입력해 주세요.");
		long now = System.currentTimeMillis() / 1000L;
		JSONObject g = new JSONObject().put("gftCoupNo", d.nextNo("giftCoupons")).put("gftCoupStNo", 1)
				.put("fromUsrNo", r.usrNo()).put("usrNo", to.getInt("usrNo")).put("gftMsg", b.getString("gftMsg"))
				.put("gftStCode", "A0000").put("gftDt", now).put("regDt", now).put("prevUsrNm", r.user.getString("usrNm"))
				.put("usrNm", to.getString("usrNm")).put("coupSvUsrNm", r.user.getString("usrNm"))
				.put("coupSvPartNm", r.user.optString("usrPart"));
		d.list("giftCoupons").put(g);
		return g;
	}

	/** A gift coupon the signed-in user received or gave. */
	private static JSONObject mineOrSent(Data d, Req r) throws Exception {
		JSONObject g = d.need("giftCoupons", "gftCoupNo", r.seg(0));
		if (g.getInt("usrNo") != r.usrNo() && g.getInt("fromUsrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return g;
	}

	/** A gift coupon as the app reads it (without its use list). */
	private static JSONObject view(JSONObject g) throws Exception {
		JSONObject v = new JSONObject(g.toString());
		v.remove("uses");
		return v;
	}

	private static JSONArray byKey(JSONArray all, String key) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (key.equals(all.getJSONObject(i).optString("msgKey")))
				out.put(all.getJSONObject(i));
		return out;
	}

	/** Whether a day (yyyyMMdd) lies within the filters startDay..endDay (either may be empty). */
	private static boolean inDays(String day, Req r) throws Exception {
		String from = r.q("startDay", ""), to = r.q("endDay", "");
		return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
	}
}
