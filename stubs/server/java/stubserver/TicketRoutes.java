package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tickets: the settlements that payments made (and the together payments and reservations),
 * filtered by user and dates; use, cancel (the points go back to the cashes they were paid from)
 * and delivery requests.
 */
class TicketRoutes {
	/** The develop-mode pair of the app's R.string.GS_DEV_KEY / GS_DEV_IV: convenience-store codes travel encrypted. */
	static final String GS_KEY = "GsDevAesKey00001", GS_IV = "GsDevAesIv000001";

	static void register(StubServer s) {
		// 2016 my settlements between startDay and endDay (yyyyMMdd)
		s.user("GET", "/v3/pos/sett", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("settlements");
			String from = r.q("startDay", "00000000"), to = r.q("endDay", "99999999");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject st = all.getJSONObject(i);
				String day = Data.day(st.getLong("posSettDt"));
				if (st.getInt("usrNo") == r.usrNo() && day.compareTo(from) >= 0 && day.compareTo(to) <= 0)
					out.put(view(s.data, st));
			}
			return Data.page("list", out, r);
		});
		// 2015 one of my settlements
		s.user("GET", "/v3/pos/sett/{posSettNo}", r -> view(s.data, settlement(s.data, r, r.seg(0))));
		// 2002 a settlement's detail with the methods it was paid by
		s.user("GET", "/v1/pos/{strNo}/sett/{posSettNo}", r -> {
			JSONObject st = settlement(s.data, r, r.seg(1));
			JSONArray met = new JSONArray(st.optString("settMet", "[]"));
			JSONArray paid = st.optJSONArray("svCashList");
			for (int i = 0; paid != null && i < paid.length(); i++) {
				JSONObject cash = s.data.find("cashes", "cashSvNo", paid.getJSONObject(i).getInt("cashSvNo"));
				met.put(new JSONObject().put("posSettMetCode", "S0001").put("settCd", st.getString("trCd"))
						.put("metSnm", cash == null ? "" : cash.optString("cashPuNm"))
						.put("orderPrice", paid.getJSONObject(i).getInt("cash")));
			}
			return view(s.data, st).put("reqPrice", st.getInt("totalPosPrice")).put("settMet", met);
		});
		// 2017 use (posSettStCode A0001) or cancel (reqCancel) a settlement
		s.user("PUT", "/v2/pos/{strNo}/sett/{posSettNo}", r -> {
			JSONObject st = settlement(s.data, r, r.seg(1));
			if (r.json().optBoolean("reqCancel")) {
				cancel(s.data, st);
			} else if ("A0001".equals(r.json().optString("posSettStCode"))) {
				usable(st.optString("posSettStCode"));
				st.put("posSettStCode", "A0001").put("posSettStDt", System.currentTimeMillis() / 1000L);
			} else {
				throw new ApiError(10001, "잘못된 요청입니다.");
			}
			return Data.done();
		});
		// 1401 the use state of a convenience-store settlement, its code encrypted
		s.user("GET", "/v1/pos/sett/gs/{posSettNo}", r -> {
			JSONObject st = settlement(s.data, r, r.seg(0));
			String code = st.optString("posSettStCode");
			return new JSONObject().put("strYn", code.equals("A0001") ? "Y" : "N")
					.put("cancelYn", code.startsWith("C") ? "Y" : "N").put("isucpnno", encrypt(st.getString("barcode")));
		});
		// 1303 a delivery request for a settlement: the ticket is used for it
		s.user("POST", "/v1/pos/sett/dlvr/{posSettNo}", r -> {
			JSONObject st = settlement(s.data, r, r.seg(0));
			if (!"Y".equals(st.optString("dlvrYn")))
				throw new ApiError(10001, "배달 요청을 할 수 없는 식권입니다.");
			usable(st.optString("posSettStCode"));
			st.put("dlvr", r.json()).put("posSettStCode", "A0001");
			return Data.done();
		});

		// 1041 my together payments (as payer or participant), by state and dates
		s.user("GET", "/v1/ucns", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("ucns");
			String states = "," + r.q("ucnStCode", r.q("settCd", "")) + ",";
			String from = r.q("startDay", "00000000"), to = r.q("endDay", "99999999");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject u = all.getJSONObject(i);
				String day = Data.day(u.getLong("regDt"));
				if (takesPart(u, r.usrNo()) && (states.equals(",,") || states.contains("," + u.getString("ucnStCode") + ","))
						&& day.compareTo(from) >= 0 && day.compareTo(to) <= 0)
					out.put(ucnView(s.data, u));
			}
			return Data.page("ucns", out, r);
		});
		// 1028 one together payment
		s.user("GET", "/v6/ucns/{ucnNo}", r -> ucnView(s.data, ucn(s.data, r)));
		// 1028 / 1228 change a together payment's state: 00002 completed (UcnRoutes), 00003 cancel, 00004 used
		s.user("PUT", "/v6/ucns/{ucnNo}", r -> {
			JSONObject u = ucn(s.data, r);
			String state = r.json().optString("ucnStCode");
			if (u.getString("ucnStCode").equals("00003") || u.getString("ucnStCode").equals("00004"))
				throw new ApiError(10001, u.getString("ucnStCode").equals("00003") ? "이미 취소된 결제입니다." : "이미 사용된 식권입니다.");
			if (state.equals("00003"))
				UcnRoutes.refund(s.data, u);
			else if (state.equals("00002") && u.getString("ucnStCode").equals("00001"))
				UcnRoutes.complete(s.data, r, u);
			else if (!state.equals("00004"))
				throw new ApiError(10001, "잘못된 요청입니다.");
			u.put("ucnStCode", state);
			return new JSONObject().put("ucnNo", u.getInt("ucnNo"));
		});
		// 1402 the use state of a convenience-store together payment, its code encrypted
		s.user("GET", "/v6/settlements/gs/ucn/{ucnNo}", r -> {
			JSONObject u = ucn(s.data, r);
			String state = u.getString("ucnStCode");
			return new JSONObject().put("ucnStCode", state).put("strYn", state.equals("00004") ? "Y" : "N")
					.put("cancelYn", state.equals("00003") ? "Y" : "N").put("isucpnno", encrypt(u.getString("barcode")));
		});
		// 1302 a delivery request for a together payment
		s.user("POST", "/v6/ucns/dlvr/{ucnNo}", r -> {
			JSONObject u = ucn(s.data, r);
			if (!"Y".equals(u.optString("dlvrYn")) || !u.getString("ucnStCode").equals("00002"))
				throw new ApiError(10001, "배달 요청을 할 수 없는 식권입니다.");
			u.put("dlvr", r.json()).put("ucnStCode", "00004");
			return Data.done();
		});

		// 2111 my reservations by pick-up day
		s.user("GET", "/v2/resrv", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("reservations");
			String from = r.q("resrvRecptStartDay", "00000000"), to = r.q("resrvRecptEndDay", "99999999");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject rs = all.getJSONObject(i);
				String day = Data.day(rs.getLong("resrvRecptDt"));
				if (rs.getInt("usrNo") == r.usrNo() && day.compareTo(from) >= 0 && day.compareTo(to) <= 0)
					out.put(view(s.data, rs));
			}
			return Data.page("resrvList", out, r);
		});
		// 2112 one reservation
		s.user("GET", "/v2/resrv/{resrvNo}", r -> view(s.data, reservation(s.data, r)));
		// 2113 change a reservation's state: R0004 cancel (its payment is cancelled), R0003 picked up
		s.user("POST", "/v1/resrv/{resrvNo}/chgstate", r -> {
			JSONObject rs = reservation(s.data, r);
			String state = r.json().optString("resrvStateCode"), now = rs.getString("resrvStateCode");
			if (now.equals("R0003") || now.equals("R0004"))
				throw new ApiError(10001, "이미 완료되었거나 취소된 예약입니다.");
			if (state.equals("R0004")) {
				if (!"Y".equals(rs.optString("canclPosblYn")))
					throw new ApiError(10001, "취소할 수 없는 예약입니다.");
				JSONObject st = s.data.find("settlements", "posSettNo", rs.opt("posSettNo"));
				if (st != null)
					cancel(s.data, st);
			} else if (!state.equals("R0003")) {
				throw new ApiError(10001, "잘못된 요청입니다.");
			}
			rs.put("resrvStateCode", state).put("canclPosblYn", "N");
			return Data.done();
		});
	}

	/** A settlement of the signed-in user. */
	static JSONObject settlement(Data d, Req r, String posSettNo) throws Exception {
		JSONObject st = d.need("settlements", "posSettNo", posSettNo);
		if (st.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return st;
	}

	static JSONObject reservation(Data d, Req r) throws Exception {
		JSONObject rs = d.need("reservations", "resrvNo", r.seg(0));
		if (rs.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return rs;
	}

	static JSONObject ucn(Data d, Req r) throws Exception {
		JSONObject u = d.need("ucns", "ucnNo", r.seg(0));
		if (!takesPart(u, r.usrNo()))
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return u;
	}

	static boolean takesPart(JSONObject ucn, int usrNo) throws Exception {
		JSONArray users = ucn.optJSONArray("usrNos");
		return ucn.getInt("usrNo") == usrNo || (users != null && ("," + users.join(",") + ",").contains("," + usrNo + ","));
	}

	/** A settlement or reservation as the app reads it: with the store's, the user's and the company's names. */
	static JSONObject view(Data d, JSONObject o) throws Exception {
		JSONObject v = new JSONObject(o.toString());
		JSONObject store = d.find("stores", "strNo", o.getInt("strNo"));
		JSONObject user = d.user(o.getInt("usrNo"));
		v.put("strNm", store == null ? "" : store.getString("strNm")).put("usrNm", user.getString("usrNm"))
				.put("hpNum", user.getString("hpNum")).put("crpNm", d.corp(user.getInt("crpNo")).getString("crpNm"));
		if (!v.has("regDt") && v.has("posSettDt"))
			v.put("regDt", v.getLong("posSettDt"));
		return v;
	}

	static JSONObject ucnView(Data d, JSONObject u) throws Exception {
		JSONObject v = view(d, u);
		return v.put("usrPart", d.user(u.getInt("usrNo")).optString("usrPart"));
	}

	/** Cancels a paid settlement: its points go back to the cashes they came from. */
	static void cancel(Data d, JSONObject st) throws Exception {
		usable(st.optString("posSettStCode"));
		refund(d, st);
		st.put("posSettStCode", "C0001").put("cancelYn", "Y").put("posSettStDt", System.currentTimeMillis() / 1000L);
		JSONObject rs = st.has("resrvNo") ? d.find("reservations", "resrvNo", st.get("resrvNo")) : null;
		if (rs != null)
			rs.put("resrvStateCode", "R0004").put("canclPosblYn", "N");
	}

	static void refund(Data d, JSONObject paid) throws Exception {
		JSONArray cashes = paid.optJSONArray("svCashList");
		for (int i = 0; cashes != null && i < cashes.length(); i++) {
			JSONObject cash = d.need("cashes", "cashSvNo", cashes.getJSONObject(i).getInt("cashSvNo"));
			cash.put("avCash", cash.getInt("avCash") + cashes.getJSONObject(i).getInt("cash"));
		}
	}

	/** Refuses a used or cancelled settlement. */
	static void usable(String posSettStCode) throws Exception {
		if (posSettStCode.startsWith("C"))
			throw new ApiError(10001, "이미 취소된 결제입니다.");
		if (posSettStCode.equals("A0001"))
			throw new ApiError(10001, "이미 사용된 식권입니다.");
	}

	static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(GS_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(GS_IV.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
