package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Together (split) payments: each one ("ucns") with its participants and their shares
 * ("shares": usrNo, reqCash, reqCnt, posSettNo once paid). The organiser pays his share when he
 * starts it, each participant pays his own from his cashes, and the ucn waits (00001) until the
 * organiser completes it (00002, TicketRoutes' PUT) or cancels it (00003: what was paid goes
 * back). The reads of the tickets tab (1041, 1028) are TicketRoutes'.
 */
class UcnRoutes {
	static void register(StubServer s) throws Exception {
		// 1027 start a together payment: the organiser's share is paid now, the others get an alarm
		s.user("POST", "/v7/ucns", r -> start(s.data, r));
		// 1029 the participants with their shares and states (q settYn=Y: the paid ones)
		s.user("GET", "/v1/ucns/{ucnNo}/users", r -> {
			JSONObject ucn = TicketRoutes.ucn(s.data, r);
			JSONArray out = new JSONArray();
			JSONArray shares = ucn.optJSONArray("shares");
			for (int i = 0; shares != null && i < shares.length(); i++) {
				JSONObject v = share(s.data, ucn, shares.getJSONObject(i));
				if ("Y".equals(r.q("settYn")) && !v.has("posSettNo")
						|| !r.q("posSettStCode", "").isEmpty() && !r.q("posSettStCode").equals(v.optString("posSettStCode")))
					continue;
				out.put(v);
			}
			return Data.page("users", out, r);
		});
		// 1030 one participant's share, with the user's limits
		s.user("GET", "/v1/ucns/{ucnNo}/users/{usrNo}", r -> {
			JSONObject ucn = TicketRoutes.ucn(s.data, r);
			JSONObject v = UserRoutes.userInfo(s.data, s.data.user(r.segInt(1)));
			JSONObject sh = share(s.data, ucn, shareOf(ucn, r.segInt(1)));
			for (java.util.Iterator<String> k = sh.keys(); k.hasNext(); ) {
				String name = k.next();
				v.put(name, sh.get(name));
			}
			return v;
		});
	}

	/** 1027: checks every share, pays the organiser's, records the ucn and alarms the participants. */
	static JSONObject start(Data d, Req r) throws Exception {
		JSONObject b = r.json(), me = r.user;
		JSONObject st = PayRoutes.store(d, me, b.opt("strNo"));
		if (b.optString("memo").length() > 200)
			throw new ApiError(10001, "메모는 200자까지 입력할 수 있습니다.");
		JSONArray users = b.optJSONArray("users") == null ? new JSONArray() : b.getJSONArray("users");
		JSONObject mine = null;
		JSONArray shares = new JSONArray(), usrNos = new JSONArray();
		int price = 0, count = 0;
		for (int i = 0; i < users.length(); i++) {
			JSONObject one = users.getJSONObject(i);
			JSONObject u = d.find("users", "usrNo", one.opt("usrNo"));
			if (u == null || u.getInt("crpNo") != me.getInt("crpNo") || ("," + usrNos.join(",") + ",").contains("," + u.getInt("usrNo") + ","))
				throw new ApiError(10004, "함께 결제할 수 없는 사용자입니다.");
			int cash = one.optInt("reqCash");
			if (u.getInt("usrNo") == r.usrNo()) {
				mine = one;
			} else if (cash <= 0) {
				throw new ApiError(14002, u.getString("usrNm") + "님의 결제 금액이 없습니다.");
			} else if (cash > PayRoutes.validAt(d, u, st)) {
				throw new ApiError(14004, u.getString("usrNm") + "님의 사용 가능한 포인트를 초과했습니다.");
			}
			usrNos.put(u.getInt("usrNo"));
			shares.put(new JSONObject().put("usrNo", u.getInt("usrNo")).put("reqCash", cash).put("reqCnt", one.optInt("reqCnt")));
			price += cash;
			count += one.optInt("reqCnt");
		}
		if (mine == null || users.length() < 2)
			throw new ApiError(14015, "함께 결제할 사람을 추가해 주세요.");
		if (mine.has("pullDownCash") || mine.has("sugp") || mine.has("spay"))
			throw new ApiError(14016, "함께 결제에서 사용할 수 없는 결제 수단입니다.");
		// the organiser's share: his points and gift coupons
		JSONObject gft = mine.optJSONObject("gftCoups");
		int cash = mine.optInt("reqCash"), coupon = gft == null ? 0 : gft.optInt("totalSpPrice");
		JSONArray coupons = PayRoutes.coupons(d, me, st, gft, coupon);
		if (cash + coupon <= 0)
			throw new ApiError(14002, "결제 금액이 없습니다.");
		PayRoutes.checkLimit(d, me, st, cash);
		JSONArray used = PayRoutes.deduct(d, me, st, mine.optJSONArray("svCashList"), cash);
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = d.need("giftCoupons", "gftCoupNo", coupons.getJSONObject(i).get("gftCoupNo"));
			c.put("avPrice", c.optInt("avPrice") - coupons.getJSONObject(i).getInt("spPrice"));
			c.put("useAvYn", c.getInt("avPrice") > 0 ? "Y" : "N");
		}
		int ucnNo = d.nextNo("ucns");
		JSONObject ucn = new JSONObject().put("ucnNo", ucnNo).put("usrNo", r.usrNo()).put("usrNos", usrNos)
				.put("strNo", st.getInt("strNo")).put("regDt", PayRoutes.now()).put("ucnStCode", "00001").put("ucnCash", 0)
				.put("ucnPrice", price + coupon).put("usrCnt", users.length()).put("ucnCnt", count)
				.put("settTypeCode", b.optString("settTypeCode", "00001")).put("barcode", String.format("%04d%08d", ucnNo % 10000, PayRoutes.now() % 100000000))
				.put("dlvrYn", "N").put("memo", b.optString("memo")).put("menus", PayRoutes.menus(d, b.optJSONArray("menus")))
				.put("svCashList", new JSONArray()).put("gftCoups", coupons).put("shares", shares);
		shareOf(ucn, r.usrNo()).put("reqCash", cash + coupon);
		paid(d, ucn, me, st, used, cash + coupon);
		d.list("ucns").put(ucn);
		for (int i = 0; i < shares.length(); i++) {
			JSONObject sh = shares.getJSONObject(i);
			if (sh.getInt("usrNo") != r.usrNo())
				alarm(d, sh.getInt("usrNo"), 2, ucnNo, me.getString("usrNm") + "님이 " + st.getString("strNm")
						+ "에서 함께 결제를 요청했습니다. (" + String.format("%,d", sh.getInt("reqCash")) + "원)");
		}
		return new JSONObject().put("ucnNo", ucnNo);
	}

	/** 1014 with ucnNo: a participant pays his share of a waiting together payment from his cashes. */
	static JSONObject payShare(Data d, Req r) throws Exception {
		JSONObject b = r.json();
		JSONObject ucn = d.need("ucns", "ucnNo", b.opt("ucnNo"));
		JSONObject sh = shareOf(ucn, r.usrNo());
		if (!"00001".equals(ucn.getString("ucnStCode")))
			throw new ApiError(14017, "이미 처리된 결제 요청입니다.");
		if (sh.has("posSettNo"))
			throw new ApiError(14018, "이미 결제했습니다.");
		if (b.optInt("totalCash") != sh.getInt("reqCash"))
			throw new ApiError(14003, "결제 금액이 맞지 않습니다.");
		JSONObject st = PayRoutes.store(d, r.user, ucn.get("strNo"));
		PayRoutes.checkLimit(d, r.user, st, sh.getInt("reqCash"));
		JSONArray used = PayRoutes.deduct(d, r.user, st, b.optJSONArray("svCashList"), sh.getInt("reqCash"));
		int posSettNo = paid(d, ucn, r.user, st, used, sh.getInt("reqCash"));
		alarm(d, ucn.getInt("usrNo"), 3, ucn.getInt("ucnNo"), r.user.getString("usrNm") + "님이 함께 결제에 참여했습니다.");
		return new JSONObject().put("posSettNo", posSettNo).put("settNo", posSettNo);
	}

	/**
	 * Records a paid share: a settlement that counts in the payer's day (kept in the ucn, not in
	 * the tickets list: the ucn is the ticket), its cashes added to what a cancel gives back.
	 */
	private static int paid(Data d, JSONObject ucn, JSONObject u, JSONObject st, JSONArray used, int amount) throws Exception {
		JSONObject sett = PayRoutes.settle(d, u, st, ucn.getString("settTypeCode"), amount, used, null,
				new JSONObject().put("ucnNo", ucn.getInt("ucnNo")));
		d.list("settlements").remove(d.list("settlements").length() - 1);
		for (int i = 0; i < used.length(); i++)
			ucn.getJSONArray("svCashList").put(used.get(i));
		shareOf(ucn, u.getInt("usrNo")).put("posSettNo", sett.getInt("posSettNo")).put("posSettDt", sett.getLong("posSettDt"));
		ucn.put("ucnCash", ucn.getInt("ucnCash") + amount);
		return sett.getInt("posSettNo");
	}

	/** PUT 00002: the organiser completes the payment with the shares paid; the unpaid ones drop out. */
	static void complete(Data d, Req r, JSONObject ucn) throws Exception {
		if (ucn.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		JSONArray shares = ucn.optJSONArray("shares");
		for (int i = shares == null ? -1 : shares.length() - 1; i >= 0; i--)
			if (!shares.getJSONObject(i).has("posSettNo"))
				shares.remove(i);
		ucn.put("ucnPrice", ucn.getInt("ucnCash")).put("usrCnt", shares == null ? ucn.optInt("usrCnt") : shares.length());
	}

	/** PUT 00003: the cashes and gift coupons paid go back. */
	static void refund(Data d, JSONObject ucn) throws Exception {
		TicketRoutes.refund(d, ucn);
		JSONArray coupons = ucn.optJSONArray("gftCoups");
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			JSONObject c = d.need("giftCoupons", "gftCoupNo", coupons.getJSONObject(i).get("gftCoupNo"));
			c.put("avPrice", c.optInt("avPrice") + coupons.getJSONObject(i).getInt("spPrice")).put("useAvYn", "Y");
		}
	}

	static JSONObject shareOf(JSONObject ucn, int usrNo) throws Exception {
		JSONArray shares = ucn.optJSONArray("shares");
		for (int i = 0; shares != null && i < shares.length(); i++)
			if (shares.getJSONObject(i).getInt("usrNo") == usrNo)
				return shares.getJSONObject(i);
		throw new ApiError(10004, "대상을 찾을 수 없습니다.");
	}

	/**
	 * A share as the app reads it (parseUserInfo): the participant's names, reqCash, and once paid
	 * posSettNo and settNo, posSettStCode (A0000 paid, A0001 used, C0001 cancelled), settStrYn
	 * (used at the store) and settCancelYn.
	 */
	static JSONObject share(Data d, JSONObject ucn, JSONObject sh) throws Exception {
		JSONObject u = d.user(sh.getInt("usrNo"));
		JSONObject v = new JSONObject().put("usrNo", u.getInt("usrNo")).put("usrNm", u.getString("usrNm"))
				.put("usrPart", u.optString("usrPart")).put("positionNm", u.optString("positionNm"))
				.put("reqCash", String.valueOf(sh.optInt("reqCash"))).put("reqCnt", String.valueOf(sh.optInt("reqCnt")));
		String state = ucn.getString("ucnStCode");
		if (sh.has("posSettNo"))
			v.put("posSettNo", sh.getInt("posSettNo")).put("settNo", String.valueOf(sh.getInt("posSettNo")))
					.put("posSettStCode", state.equals("00003") ? "C0001" : state.equals("00004") ? "A0001" : "A0000");
		return v.put("settStrYn", state.equals("00004") ? "Y" : "N").put("settCancelYn", state.equals("00003") ? "Y" : "N");
	}

	private static void alarm(Data d, int usrNo, int mesgCode, int ucnNo, String mesg) throws Exception {
		d.list("notices").put(new JSONObject().put("usrNotiNo", d.nextNo("notices")).put("usrNo", usrNo).put("mesg", mesg)
				.put("mesgCode", mesgCode).put("param", "ucnNo=" + ucnNo).put("regDt", PayRoutes.now()));
	}
}
