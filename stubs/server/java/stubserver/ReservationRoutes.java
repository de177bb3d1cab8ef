/*
 * Serves a store's menu categories with their menus, one menu with its toppings, the server's
 * clock and the days and times the store takes reservations, all read from the in-memory Data.
 * schedule takes the store's resrvSchedules entry only when resrvUseYn is "Y", and an empty
 * schedule otherwise. days turns a schedule into yyyyMMdd days. check takes a reservation
 * payment's resrvDateTime from those days and times, recomputes its price from the menus and
 * chosen toppings, and answers the pick-up time in seconds. record appends the reservation and
 * writes its resrvNo onto the settlement.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu reservations: a store's menus by category and their toppings, the server's clock, the
 * days and times a store takes reservations, and the reservation a payment (2014) records.
 */
class ReservationRoutes {
	static void register(StubServer s) throws Exception {
		// 1024 a store's menu categories, each with its menus
		s.user("GET", "/v1/stores/{strNo}/menus/cates", r -> {
			PayRoutes.store(s.data, r.user, r.seg(0));
			JSONArray cates = new JSONArray();
			JSONArray all = PayRoutes.of(s.data.list("menuCates"), "strNo", r.seg(0));
			JSONArray menus = PayRoutes.of(s.data.list("menus"), "strNo", r.seg(0));
			for (int i = 0; i < all.length(); i++) {
				JSONObject cate = new JSONObject(all.getJSONObject(i).toString());
				cates.put(cate.put("menus", PayRoutes.of(menus, "cateNo", cate.get("cateNo"))));
			}
			return new JSONObject().put("cates", cates);
		});
		// 1003 one menu of a store with its toppings
		s.user("GET", "/v1/stores/{strNo}/menus/{menuNo}", r -> {
			JSONObject m = s.data.need("menus", "strMenuNo", r.seg(1));
			if (!r.seg(0).equals(m.optString("strNo")))
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			return new JSONObject(m.toString()).put("toppList", PayRoutes.of(s.data.list("toppings"), "strMenuNo", r.seg(1)));
		});
		// 1026 the server's clock (seconds)
		s.open("GET", "/v1/server/timestamp", r -> new JSONObject().put("timestamp", PayRoutes.now()));
		// 2110 the days (yyyyMMdd) and times (HHmm) the store takes reservations
		s.user("GET", "/v1/stores/{strNo}/resrv/posbl/datetime", r -> {
			JSONObject sch = schedule(s.data, PayRoutes.store(s.data, r.user, r.seg(0)));
			return new JSONObject().put("resrvDay", new JSONObject().put("days", days(sch)))
					.put("resrvTime", new JSONObject().put("times", sch.getJSONArray("times")));
		});
	}

	/** The store's reservation schedule ({resrvDays, closeDays Sunday first, times}); none takes no day. */
	static JSONObject schedule(Data d, JSONObject st) throws Exception {
		JSONObject sch = "Y".equals(st.optString("resrvUseYn")) ? d.find("resrvSchedules", "strNo", st.get("strNo")) : null;
		return sch != null ? sch : new JSONObject().put("resrvDays", 0).put("times", new JSONArray());
	}

	/**
	 * From today for resrvDays days, but not on a closed weekday, nor today once no time is left
	 * after the server's clock.
	 */
	static JSONArray days(JSONObject sch) throws Exception {
		JSONArray days = new JSONArray();
		JSONArray times = sch.getJSONArray("times");
		String closed = sch.optString("closeDays", "0000000");
		boolean todayLeft = times.length() > 0 && times.getString(times.length() - 1).compareTo(Data.now("HHmm")) > 0;
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < sch.optInt("resrvDays"); i++, c.add(Calendar.DAY_OF_YEAR, 1))
			if (closed.charAt(c.get(Calendar.DAY_OF_WEEK) - 1) != '1' && (i > 0 || todayLeft))
				days.put(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
		return days;
	}

	/**
	 * Before a reservation payment changes anything: its day and time (resrvDateTime,
	 * yyyyMMddHHmm) are offered and ahead, and its price is that of its menus with their toppings.
	 * Answers the pick-up time (seconds).
	 */
	static long check(Data d, JSONObject st, JSONObject b) throws Exception {
		String at = b.optString("resrvDateTime");
		JSONObject sch = schedule(d, st);
		if (at.length() != 12 || !days(sch).toString().contains("\"" + at.substring(0, 8) + "\"")
				|| !sch.getJSONArray("times").toString().contains("\"" + at.substring(8) + "\"")
				|| at.compareTo(Data.now("yyyyMMddHHmm")) <= 0)
			throw new ApiError(14040, "예약할 수 없는 날짜입니다.");
		int price = 0;
		JSONArray menus = b.optJSONArray("menus") == null ? new JSONArray() : b.getJSONArray("menus");
		for (int i = 0; i < menus.length(); i++) {
			JSONObject m = menus.getJSONObject(i);
			int one = d.need("menus", "strMenuNo", m.opt("strMenuNo")).getInt("price");
			for (JSONObject t : toppings(d, m))
				one += t.getInt("toppPrice");
			price += one * m.optInt("cnt");
		}
		int paid = b.optInt("dcPrevCash") > 0 ? b.getInt("dcPrevCash") : b.optInt("totalPosPrice");
		if (menus.length() == 0 || price != paid)
			throw new ApiError(14041, "예약 금액이 메뉴 금액과 맞지 않습니다.");
		return new SimpleDateFormat("yyyyMMddHHmm").parse(at).getTime() / 1000L;
	}

	/**
	 * Records the reservation of a paid settlement as the tickets' reservation list reads it:
	 * resrvDt the reserved day and time, resrvRecptDt when it was received (the list's days), the
	 * menus with their toppings' names (topps: an array, "" for none).
	 * Answers its resrvNo.
	 */
	static int record(Data d, JSONObject sett, JSONObject b, long pickUp) throws Exception {
		int no = d.nextNo("reservations");
		JSONArray info = new JSONArray();
		JSONArray menus = b.getJSONArray("menus");
		for (int i = 0; i < menus.length(); i++) {
			JSONObject m = menus.getJSONObject(i);
			JSONArray topps = new JSONArray();
			for (JSONObject t : toppings(d, m))
				topps.put(t.getString("toppNm"));
			info.put(new JSONObject().put("menuNm", d.need("menus", "strMenuNo", m.opt("strMenuNo")).getString("name"))
					.put("menuCnt", m.optInt("cnt")).put("topps", topps.length() > 0 ? topps : ""));
		}
		sett.put("resrvNo", no);
		d.list("reservations").put(new JSONObject().put("resrvNo", no).put("trCd", "R" + no).put("usrNo", sett.getInt("usrNo"))
				.put("strNo", sett.getInt("strNo")).put("posSettNo", sett.getInt("posSettNo"))
				.put("resrvPrice", sett.getInt("totalPosPrice")).put("resrvStateCode", "R0001")
				.put("resrvDt", pickUp).put("resrvRecptDt", sett.getLong("posSettDt")).put("canclPosblDt", pickUp - 3600)
				.put("canclPosblYn", "Y").put("barcode", String.format("9%05d%06d", no, sett.getInt("posSettNo")))
				.put("resrvDiv", "00001").put("orderTypeCode", "OTC03").put("menuInfo", info));
		return no;
	}

	/** The toppings a menu line chose (strMenuToppNos; 0 marks one not chosen), each of that menu. */
	static java.util.List<JSONObject> toppings(Data d, JSONObject line) throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		JSONArray nos = line.optJSONArray("strMenuToppNos");
		for (int i = 0; nos != null && i < nos.length(); i++) {
			if (nos.optInt(i) == 0)
				continue;
			JSONObject t = d.need("toppings", "strMenuToppNo", nos.opt(i));
			if (t.getInt("strMenuNo") != line.optInt("strMenuNo"))
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			out.add(t);
		}
		return out;
	}
}
