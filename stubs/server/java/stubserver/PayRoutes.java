package stubserver;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payments at a store: in the app, by number pad, by the barcode a POS scans, by NFC; the
 * settlements they make. deduct and settle are the payment core other payments reuse.
 */
public class PayRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) throws Exception {
		// 1037 the company's holidays (hday: MMdd)
		s.user("GET", "/v1/corporations/{crpNo}/holidays", r ->
				Data.page("holydays", of(s.data.list("holidays"), "crpNo", r.seg(0)), r));
		// 1038 the company's meal times that the user may use at a store, the one open now first
		s.user("GET", "/v1/users/{usrNo}/meals", r -> {
			JSONObject u = AuthRoutes.self(s.data, r);
			JSONArray open = new JSONArray(), rest = new JSONArray();
			JSONArray all = of(s.data.list("meals"), "crpNo", u.get("crpNo"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = new JSONObject(all.getJSONObject(i).toString());
				if ("Y".equals(r.q("useYn")) && "N".equals(m.optString("useYn", "Y")))
					continue;
				m.put("daySpCash", spentToday(s.data, u, m.getInt("crpMealPoNo"), null));
				(openNow(m) ? open : rest).put(m);
			}
			for (int i = 0; i < rest.length(); i++)
				open.put(rest.get(i));
			return Data.page("meals", open, r);
		});
		// 1040 a meal time's limits at a store
		s.user("GET", "/v1/users/{usrNo}/storeMeals", r -> {
			JSONObject u = AuthRoutes.self(s.data, r);
			JSONObject m = s.data.need("meals", "crpMealPoNo", r.q("crpMealPoNo"));
			return new JSONObject().put("crpMealPoNo", m.getInt("crpMealPoNo")).put("priceFixYn", m.optString("priceFixYn", "N"))
					.put("strMealMax", m.optInt("strMealMax", 0))
					.put("strDaySpCash", spentToday(s.data, u, m.getInt("crpMealPoNo"), r.q("strNo")));
		});
		// 21015 what each payment method may pay at a store
		s.user("GET", "/v1/corporations/{crpNo}/valid/met", r -> {
			JSONObject st = store(s.data, r.user, r.q("strNo"));
			JSONObject corp = s.data.corp(r.user.getInt("crpNo"));
			int coupons = 0;
			JSONArray gifts = MainRoutes.mine(s.data.list("giftCoupons"), r.usrNo(), "useAvYn", "Y");
			for (int i = 0; i < gifts.length() && "Y".equals(st.optString("gftCoupYn")) && "Y".equals(corp.optString("crpCoupYn")); i++)
				coupons += gifts.getJSONObject(i).optInt("avPrice");
			JSONArray cards = MainRoutes.mine(s.data.list("spayCards"), r.usrNo(), null, null);
			boolean spay = "Y".equals(st.optString("spayYn")) && "Y".equals(corp.optString("spayYn")) && cards.length() > 0;
			return new JSONObject().put("cs", new JSONObject().put("validCash", validAt(s.data, r.user, st))
							.put("limitCash", spay ? cards.getJSONObject(0).optInt("limitCash") : 0)
							.put("pullDownCash", pullDown(s.data, r.user, st).getInt("pullDownCash")))
					.put("sugpVl", 0).put("gftCoup", coupons).put("spayYn", spay ? "Y" : "N");
		});
		// 8103 the pull-down (advance) cash the user may still use at a store
		s.user("GET", "/v6/corporations/{usrNo}/pullDownCash", r -> pullDown(s.data, r.user, store(s.data, r.user, r.q("strNo"))));
		// 1039 a one-time key for the barcode a POS scans; a new one replaces the user's older keys
		s.user("POST", "/v6/users/{usrNo}/disposablekey", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray keys = s.data.list("disposableKeys");
			for (int i = keys.length() - 1; i >= 0; i--)
				if (keys.getJSONObject(i).getInt("usrNo") == r.usrNo())
					keys.remove(i);
			String key = "";
			while (key.length() < 16)
				key += RANDOM.nextInt(10);
			long due = now() + 60L * r.qInt("minute", 5);
			keys.put(new JSONObject().put("key", key).put("usrNo", r.usrNo()).put("type", r.q("type", "12")).put("dueDt", due));
			return new JSONObject().put("key", key).put("dueDt", due);
		});
		// 2014 a payment at a store: cashes, pull-down, gift coupons, support points, S-pay
		s.user("POST", "/v2/pos/sett", r -> pay(s.data, r));
		// 1032 what an NFC tag at a store charges
		s.user("GET", "/v1/nfc/{tagUid}", r -> {
			JSONObject tag = s.data.find("nfcTags", "tagUid", r.seg(0));
			if (tag == null)
				throw new ApiError(14020, "등록되지 않은 NFC 태그입니다.");
			store(s.data, r.user, tag.get("strNo"));
			return new JSONObject().put("strNo", tag.getInt("strNo")).put("price", tag.getInt("price"))
					.put("settCode", tag.optInt("settCode", 1));
		});
		// 1014 a ticket payment (NFC simple pay): totalCash from the user's cashes; with ucnNo, a together payment's share
		s.user("POST", "/v6/settlements", r -> {
			JSONObject b = r.json();
			if (b.has("ucnNo"))
				return UcnRoutes.payShare(s.data, r);
			JSONObject st = store(s.data, r.user, b.opt("strNo"));
			int total = b.optInt("totalCash");
			if (total <= 0)
				throw new ApiError(14002, "결제 금액이 없습니다.");
			checkLimit(s.data, r.user, st, total);
			JSONObject goods = SikconRoutes.goods(s.data, b, st, total);
			JSONArray used = deduct(s.data, r.user, st, b.optJSONArray("svCashList"), total);
			JSONObject sett = settle(s.data, r.user, st, b.optString("settTypeCode", "00001"), total, used,
					menus(s.data, b.optJSONArray("menus")), new JSONObject().put("ticketCnt", b.optInt("ticketCnt")));
			SikconRoutes.issue(s.data, r.user, goods, sett);
			return new JSONObject().put("posSettNo", sett.getInt("posSettNo")).put("settNo", sett.getInt("posSettNo"));
		});
		// 1025 a member pass used at a store (q usrNo, strNo): a settlement of 0
		s.user("POST", "/v1/pass", r -> {
			JSONObject st = store(s.data, r.user, r.q("strNo", ""));
			JSONObject pass = null;
			JSONArray passes = MainRoutes.mine(s.data.list("passes"), r.usrNo(), "strNo", st.get("strNo").toString());
			for (int i = 0; i < passes.length(); i++)
				if (passes.getJSONObject(i).optString("endDay", "99999999").compareTo(Data.now("yyyyMMdd")) >= 0)
					pass = passes.getJSONObject(i);
			if (pass == null)
				throw new ApiError(14021, "이 매장의 이용권이 없습니다.");
			JSONObject sett = settle(s.data, r.user, st, "00001", 0, new JSONArray(), null, new JSONObject().put("passYn", "Y"));
			return new JSONObject().put("settNo", sett.getInt("posSettNo"));
		});
	}

	/**
	 * The store's POS scanning the one-time key of a user's barcode: pays the price from the
	 * user's cashes and answers the data of the completion push (00019) the server sends.
	 */
	public static Map<String, String> posPay(StubServer s, String key, int strNo, int price) throws Exception {
		synchronized (s) {
			Data d = s.data;
			JSONObject k = d.find("disposableKeys", "key", key);
			if (k == null || k.getLong("dueDt") < now())
				throw new ApiError(14030, "사용할 수 없는 바코드입니다.");
			JSONObject u = d.user(k.getInt("usrNo"));
			JSONObject st = store(d, u, strNo);
			checkLimit(d, u, st, price);
			JSONArray used = deduct(d, u, st, null, price);
			d.list("disposableKeys").remove(indexOf(d.list("disposableKeys"), k));
			JSONObject sett = settle(d, u, st, "00001", price, used, null, new JSONObject().put("barcode", key));
			Map<String, String> push = new LinkedHashMap<>();
			push.put("mesgCode", "00019");
			push.put("alert", st.getString("strNm") + "에서 " + price + "원이 결제되었습니다.");
			push.put("param", "strNm=" + st.getString("strNm") + "&strNo=" + strNo + "&dueDt=" + sett.getLong("posSettDt")
					+ "&totRtPrice=" + price + "&evlUseYn=" + st.optString("evlUseYn", "N"));
			return push;
		}
	}

	/** 2014: checks every part against the user's cashes, limits and the store, then pays them all. */
	static JSONObject pay(Data d, Req r) throws Exception {
		JSONObject b = r.json(), u = r.user;
		if (b.has("usrNo") && b.optInt("usrNo") != r.usrNo())
			throw new ApiError(10005, "로그인 정보가 일치하지 않습니다.");
		JSONObject st = store(d, u, b.opt("strNo"));
		JSONObject corp = d.corp(u.getInt("crpNo"));
		int total = b.optInt("totalPosPrice");
		if (total <= 0)
			throw new ApiError(14002, "결제 금액이 없습니다.");
		int cash = 0, pullDown = 0, ticketCnt = 0, mealNo = 0;
		JSONArray svCashes = new JSONArray();
		JSONArray cs = b.optJSONArray("cs") == null ? new JSONArray() : b.getJSONArray("cs");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject part = cs.getJSONObject(i);
			JSONObject meal = part.optJSONObject("mealCash");
			if (meal != null && meal.optInt("crpMealPoNo") > 0)
				mealNo = meal.getInt("crpMealPoNo");
			if (meal != null && "Y".equals(meal.optString("pullDownYn"))) {
				pullDown += part.optInt("totalCash");
				continue;
			}
			cash += part.optInt("totalCash");
			ticketCnt += part.optInt("ticketCnt");
			JSONArray list = part.optJSONArray("svCashList");
			for (int j = 0; list != null && j < list.length(); j++)
				svCashes.put(list.get(j));
		}
		JSONObject gft = b.optJSONObject("gftCoups");
		int coupon = gft == null ? 0 : gft.optInt("totalSpPrice");
		int sugp = b.optJSONObject("sugp") == null ? 0 : b.getJSONObject("sugp").optInt("sugpVl");
		int spay = b.optJSONObject("spay") == null ? 0 : b.getJSONObject("spay").optInt("cash");
		// a ticket company's payment screen counts the cashes it picks in tickets: the price is
		// tickets times the unit price (a meal cash amount picks none)
		boolean tickets = !"00000".equals(corp.optString("cashUtCode", "00000")) && "N".equals(corp.optString("mealYn"))
				&& svCashes.length() > 0;
		if (!tickets && cash + pullDown + coupon + sugp + spay != total)
			throw new ApiError(14003, "결제 금액이 맞지 않습니다.");
		if (spay > 0 && !d.root.optBoolean("spayApproved"))
			throw new ApiError(14010, "카드 결제가 승인되지 않았습니다.");
		if (sugp > 0)
			throw new ApiError(14011, "사용할 수 있는 보조금이 없습니다.");
		if (pullDown > pullDown(d, u, st).getInt("pullDownCash"))
			throw new ApiError(14012, "당겨쓰기 한도를 초과했습니다.");
		JSONArray coupons = coupons(d, u, st, gft, coupon);
		checkLimit(d, u, st, tickets ? 0 : cash);
		if (!tickets && corp.optInt("stCash") > 0 && cash > corp.optInt("stCash"))
			throw new ApiError(14007, "1회 사용한도를 초과했습니다.");
		long pickUp = "Y".equals(b.optString("resrvYn")) ? ReservationRoutes.check(d, st, b) : 0;
		JSONArray used = deduct(d, u, st, svCashes, cash);
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = d.need("giftCoupons", "gftCoupNo", coupons.getJSONObject(i).get("gftCoupNo"));
			c.put("avPrice", c.optInt("avPrice") - coupons.getJSONObject(i).getInt("spPrice"));
			if (c.getInt("avPrice") <= 0)
				c.put("useAvYn", "N");
		}
		u.put("pullDownSpCash", u.optInt("pullDownSpCash") + pullDown);
		JSONObject more = new JSONObject().put("ticketCnt", tickets ? cash : ticketCnt).put("pullDownCash", pullDown)
				.put("gftCoups", coupons).put("sugpVl", sugp).put("crpMealPoNo", mealNo)
				.put("strDcRt", b.optInt("strDcRt")).put("dcPrevCash", b.optInt("dcPrevCash"));
		if ("Y".equals(b.optString("resrvYn")))
			more.put("resrvYn", "Y").put("resrvDateTime", b.optString("resrvDateTime"));
		JSONObject sett = settle(d, u, st, b.optString("settTypeCode", "00001"), total, used, menus(d, b.optJSONArray("menus")), more);
		JSONObject out = new JSONObject().put("posSettNo", sett.getInt("posSettNo"));
		if ("Y".equals(b.optString("resrvYn"))) {
			out.put("resrvNo", ReservationRoutes.record(d, sett, b, pickUp));
		}
		return out;
	}

	/** The gift coupons a payment uses ({gftCoupNo, spPrice}), checked to be the user's, usable and enough. */
	static JSONArray coupons(Data d, JSONObject u, JSONObject st, JSONObject gft, int total) throws Exception {
		JSONArray list = gft == null || gft.optJSONArray("coupList") == null ? new JSONArray() : gft.getJSONArray("coupList");
		int sum = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject use = list.getJSONObject(i);
			JSONObject c = d.find("giftCoupons", "gftCoupNo", use.opt("gftCoupNo"));
			if (c == null || c.getInt("usrNo") != u.getInt("usrNo") || !"Y".equals(c.optString("useAvYn"))
					|| !"Y".equals(st.optString("gftCoupYn")))
				throw new ApiError(14013, "사용할 수 없는 쿠폰입니다.");
			if (use.optInt("spPrice") > c.optInt("avPrice"))
				throw new ApiError(14014, "쿠폰 잔액이 부족합니다.");
			sum += use.optInt("spPrice");
		}
		if (sum != total)
			throw new ApiError(14013, "사용할 수 없는 쿠폰입니다.");
		return list;
	}

	/** Whether the user may still spend the amount today at the store (balance there, day limit, day count). */
	static void checkLimit(Data d, JSONObject u, JSONObject st, int amount) throws Exception {
		if (amount > validAt(d, u, st))
			throw new ApiError(14004, "사용 가능한 포인트를 초과했습니다.");
		int count = d.corp(u.getInt("crpNo")).optInt("dayLimitCnt");
		if (count > 0 && today(u).optInt("daySpCnt") >= count)
			throw new ApiError(14008, "오늘 결제할 수 있는 횟수를 넘었습니다.");
	}

	/** What the user may spend at the store now: the cashes usable there, at most what the day limit leaves. */
	static int validAt(Data d, JSONObject u, JSONObject st) throws Exception {
		int sum = 0;
		JSONArray mine = MainRoutes.mine(d.list("cashes"), u.getInt("usrNo"), null, null);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = atStore(d, mine.getJSONObject(i), st.get("strNo"));
			if ("Y".equals(c.getString("usableYn")))
				sum += c.optInt("avCash");
		}
		int dayCash = d.corp(u.getInt("crpNo")).optInt("dayCash");
		return dayCash > 0 ? Math.min(sum, Math.max(0, dayCash - today(u).optInt("daySpCash"))) : sum;
	}

	/**
	 * A copy of a cash as a store sees it now: strYn (the store takes it: it serves the user's
	 * company and the cash names no other stores) and usableYn (also today, at this hour, in its
	 * days, with a balance).
	 */
	public static JSONObject atStore(Data d, JSONObject cash, Object strNo) throws Exception {
		JSONObject c = new JSONObject(cash.toString());
		JSONObject st = d.find("stores", "strNo", strNo);
		JSONArray only = c.optJSONArray("strNos");
		boolean store = st != null && StoreRoutes.servesCorp(st, d.user(c.getInt("usrNo")).get("crpNo"))
				&& (only == null || only.toString().matches(".*[\\[,]" + strNo + "[,\\]].*"));
		String today = Data.now("yyyyMMdd");
		boolean days = c.optString("startDay", "0").compareTo(today) <= 0 && c.optString("endDay", "99999999").compareTo(today) >= 0;
		c.put("strYn", store ? "Y" : "N");
		c.put("usableYn", store && days && openNow(c) && c.optInt("avCash") > 0 && !"N".equals(cash.optString("usableYn", "Y"))
				&& !"Y".equals(cash.optString("pktYn")) ? "Y" : "N");
		return c;
	}

	/** Whether now is in a cash's or meal's days (useDay: Sunday first) and hours (startHi..endHi). */
	static boolean openNow(JSONObject o) throws Exception {
		String hm = Data.now("HHmm");
		String days = o.optString("useDay", "1111111");
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return (days.length() <= dow || days.charAt(dow) != '0')
				&& o.optString("startHi", "0000").compareTo(hm) <= 0 && o.optString("endHi", "2359").compareTo(hm) >= 0;
	}

	/**
	 * Lowers the user's cashes by the amount: by the given [{cashSvNo, cash}], or else from the
	 * cashes usable at the store in order. Checks them all before it changes any; answers the
	 * cashes used.
	 */
	public static JSONArray deduct(Data d, JSONObject u, JSONObject st, JSONArray list, int amount) throws Exception {
		JSONArray plan = new JSONArray();
		int left = amount;
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject use = list.getJSONObject(i);
				JSONObject c = d.find("cashes", "cashSvNo", use.opt("cashSvNo"));
				if (c == null || c.getInt("usrNo") != u.getInt("usrNo") || !"Y".equals(atStore(d, c, st.get("strNo")).getString("usableYn")))
					throw new ApiError(14005, "사용할 수 없는 포인트입니다.");
				if (use.optInt("cash") > c.optInt("avCash"))
					throw new ApiError(14006, "포인트 잔액이 부족합니다.");
				plan.put(new JSONObject().put("cashSvNo", c.getInt("cashSvNo")).put("cash", use.optInt("cash")));
				left -= use.optInt("cash");
			}
			if (left != 0)
				throw new ApiError(14003, "결제 금액이 맞지 않습니다.");
		} else {
			JSONArray mine = MainRoutes.mine(d.list("cashes"), u.getInt("usrNo"), null, null);
			for (int i = 0; i < mine.length() && left > 0; i++) {
				JSONObject c = mine.getJSONObject(i);
				if (!"Y".equals(atStore(d, c, st.get("strNo")).getString("usableYn")))
					continue;
				int take = Math.min(left, c.optInt("avCash"));
				plan.put(new JSONObject().put("cashSvNo", c.getInt("cashSvNo")).put("cash", take));
				left -= take;
			}
			if (left > 0)
				throw new ApiError(14006, "포인트 잔액이 부족합니다.");
		}
		for (int i = 0; i < plan.length(); i++) {
			JSONObject c = d.need("cashes", "cashSvNo", plan.getJSONObject(i).get("cashSvNo"));
			c.put("avCash", c.optInt("avCash") - plan.getJSONObject(i).getInt("cash"));
		}
		return plan;
	}

	/**
	 * Records a settlement of the user at the store and counts it in the day's spending: posSettNo,
	 * trCd and barcode (its codes), posSettDt (seconds), posSettStCode A0000 (paid, not yet used),
	 * settTypeCode, metCode, totalPosPrice, totalCash, cashes [{cashSvNo, cash}], menus, cs (the
	 * cash part as the screens read it), plus the fields of more.
	 */
	public static JSONObject settle(Data d, JSONObject u, JSONObject st, String settTypeCode, int total, JSONArray cashes,
			JSONArray menus, JSONObject more) throws Exception {
		int no = d.nextNo("settlements");
		long now = now();
		int cash = 0;
		for (int i = 0; i < cashes.length(); i++)
			cash += cashes.getJSONObject(i).getInt("cash");
		JSONObject part = new JSONObject().put("settNo", no).put("settCd", "00001").put("settPrice", cash).put("settCash", cash)
				.put("settCnt", more.optInt("ticketCnt")).put("pullDownYn", "N");
		JSONArray cs = new JSONArray().put(part);
		if (more.optInt("pullDownCash") > 0)
			cs.put(new JSONObject().put("settNo", no).put("settCd", "00001").put("settPrice", more.getInt("pullDownCash"))
					.put("settCash", more.getInt("pullDownCash")).put("settCnt", 0).put("pullDownYn", "Y"));
		// the methods used: S0001 company points, S0002 gift coupons
		JSONArray met = new JSONArray();
		if (cash > 0 || more.optInt("pullDownCash") > 0 || total == 0)
			met.put("S0001");
		if (more.optJSONArray("gftCoups") != null && more.getJSONArray("gftCoups").length() > 0)
			met.put("S0002");
		JSONObject sett = new JSONObject().put("posSettNo", no).put("trCd", "T" + no)
				.put("barcode", String.format("%04d%08d", no % 10000, now % 100000000)).put("metCode", met).put("usrNo", u.getInt("usrNo"))
				.put("usrNm", u.optString("usrNm")).put("hpNum", u.optString("hpNum")).put("crpNm", d.corp(u.getInt("crpNo")).optString("crpNm"))
				.put("strNo", st.getInt("strNo")).put("strNm", st.getString("strNm")).put("posSettDt", now).put("regDt", now)
				.put("posSettStCode", "A0000").put("settTypeCode", settTypeCode).put("totalPosPrice", total).put("totalCash", cash)
				.put("svCashList", cashes).put("menus", menus == null ? new JSONArray() : menus).put("cs", cs).put("cancelYn", "N")
				.put("strYn", "Y");
		for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) {
			String name = k.next();
			sett.put(name, more.get(name));
		}
		d.list("settlements").put(sett);
		JSONObject day = today(u);
		u.put("daySpCash", day.optInt("daySpCash") + cash + more.optInt("pullDownCash")).put("daySpCnt", day.optInt("daySpCnt") + 1);
		return sett;
	}

	/** The user's day counters (daySpCash, daySpCnt), started afresh on a new day. */
	static JSONObject today(JSONObject u) throws Exception {
		String day = Data.now("yyyyMMdd");
		if (u.has("spDay") && !day.equals(u.getString("spDay")))
			u.put("daySpCash", 0).put("daySpCnt", 0);
		return u.put("spDay", day);
	}

	/** The menus of a payment ({strMenuNo, cnt}) with their names and prices. */
	static JSONArray menus(Data d, JSONArray asked) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; asked != null && i < asked.length(); i++) {
			JSONObject m = d.need("menus", "strMenuNo", asked.getJSONObject(i).opt("strMenuNo"));
			out.put(new JSONObject().put("strMenuNo", m.getInt("strMenuNo")).put("name", m.getString("name"))
					.put("price", m.getInt("price")).put("cnt", asked.getJSONObject(i).optInt("cnt")));
		}
		return out;
	}

	/** 8103: the meal time open now and the pull-down cash the company still lets the user use. */
	static JSONObject pullDown(Data d, JSONObject u, JSONObject st) throws Exception {
		JSONObject corp = d.corp(u.getInt("crpNo"));
		JSONObject meal = null;
		JSONArray meals = of(d.list("meals"), "crpNo", u.get("crpNo"));
		for (int i = 0; i < meals.length() && meal == null; i++)
			if (openNow(meals.getJSONObject(i)))
				meal = meals.getJSONObject(i);
		boolean on = "Y".equals(corp.optString("pullDownYn"));
		return new JSONObject().put("crpMealPoNo", meal == null ? 0 : meal.getInt("crpMealPoNo"))
				.put("priceFixYn", meal == null ? "N" : meal.optString("priceFixYn", "N")).put("pullDownYn", on ? "Y" : "N")
				.put("pullDownCash", on ? Math.max(0, corp.optInt("pullDownCash") - u.optInt("pullDownSpCash")) : 0);
	}

	/** What the user spent today at a meal time (and a store, when given). */
	static int spentToday(Data d, JSONObject u, int crpMealPoNo, String strNo) throws Exception {
		int sum = 0;
		JSONArray all = MainRoutes.mine(d.list("settlements"), u.getInt("usrNo"), null, null);
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.optInt("crpMealPoNo") == crpMealPoNo && Data.day(s.getLong("posSettDt")).equals(Data.now("yyyyMMdd"))
					&& (strNo == null || strNo.equals(s.optString("strNo"))))
				sum += s.optInt("totalPosPrice");
		}
		return sum;
	}

	/** A store the user's company may pay at. */
	static JSONObject store(Data d, JSONObject u, Object strNo) throws Exception {
		JSONObject st = d.find("stores", "strNo", strNo);
		if (st == null || !StoreRoutes.servesCorp(st, u.get("crpNo")))
			throw new ApiError(14001, "결제할 수 없는 매장입니다.");
		return st;
	}

	static JSONArray of(JSONArray all, String key, Object value) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (String.valueOf(all.getJSONObject(i).opt(key)).equals(String.valueOf(value)))
				out.put(all.get(i));
		return out;
	}

	private static int indexOf(JSONArray a, Object o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				return i;
		return -1;
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}
}
