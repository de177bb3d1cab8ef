/*
 * Serves board posts, withdrawal, NFC cards, meal entrustments, salary deductions and S-pay cards
 * over the in-memory Data. Ownership is enforced by AuthRoutes.self and by comparing each entry's
 * usrNo with the caller's. Withdrawal removes the user and every session mapped to them. An NFC
 * serial can be enrolled only once across all users. Entrustment POST creates or updates an entry,
 * PUT updates existing ones only, and DELETE removes them. The salary total leaves out deductions
 * whose cancelYn is "Y".
 */
package stubserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Settings: notices and FAQ, NFC cards, delegation, salary deductions, S-pay cards, withdrawal. */
class SettingRoutes {
	static void register(StubServer s) throws Exception {
		// 1019 service notices, 1020 FAQ ("00100.NOTI", "00100.HELP"), newest first
		s.user("GET", "/v1/boards/{board}/contents", r -> boards(s.data, r, r.seg(0).replaceAll(".*\\.", ""), 0));
		// 1034 the company's notices
		s.user("GET", "/v1/corporations/{crpNo}/boards/NOTI/contents", r -> boards(s.data, r, "NOTI", r.segInt(0)));
		// 21027 withdraw: the user and the user's sessions are gone
		s.user("DELETE", "/v6/users/{usrNo}/leave", r -> {
			JSONObject u = AuthRoutes.self(s.data, r);
			remove(s.data.list("users"), u);
			JSONObject sessions = s.data.root.optJSONObject("sessions");
			for (Iterator<String> keys = sessions.keys(); keys.hasNext(); )
				if (sessions.getInt(keys.next()) == r.usrNo())
					keys.remove();
			return Data.done();
		});
		// 21018 is an NFC card enrolled? {} if not, else its serial
		s.user("GET", "/v6/nfc/{serial}", r -> {
			JSONObject card = s.data.find("nfcCards", "serial", r.seg(0));
			return card == null ? new JSONObject() : new JSONObject().put("serial", card.getString("serial"));
		});
		// 21019 the user's NFC cards
		s.user("GET", "/v6/users/{usrNo}/nfc", r -> {
			AuthRoutes.self(s.data, r);
			return Data.page("list", MainRoutes.mine(s.data.list("nfcCards"), r.usrNo(), null, null), r);
		});
		// 21020 enrol a card {serial, nfcNm}
		s.user("POST", "/v6/users/{usrNo}/nfc", r -> {
			AuthRoutes.self(s.data, r);
			String serial = r.json().optString("serial");
			if (serial.isEmpty() || s.data.find("nfcCards", "serial", serial) != null)
				throw new ApiError(15001, "이미 등록된 카드입니다.");
			s.data.list("nfcCards").put(new JSONObject().put("usrNo", r.usrNo()).put("serial", serial)
					.put("nfcNm", r.json().optString("nfcNm")).put("regDt", System.currentTimeMillis() / 1000L));
			return new JSONObject().put("serial", serial);
		});
		// 21021 rename a card {serial, nfcNm}
		s.user("PUT", "/v6/users/{usrNo}/nfc", r -> {
			JSONObject card = myCard(s.data, r, r.json().optString("serial"));
			card.put("nfcNm", r.json().optString("nfcNm"));
			return new JSONObject().put("serial", card.getString("serial"));
		});
		// 21022 delete a card
		s.user("DELETE", "/v6/users/{usrNo}/nfc/{serial}", r -> {
			remove(s.data.list("nfcCards"), myCard(s.data, r, r.seg(1)));
			return Data.done();
		});
		// 1035 entrustments: q entUsrNo (who entrusts) or reqUsrNo (who is asked), optionally useYn
		s.user("GET", "/v1/entrustments", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("entrustments");
			for (int i = 0; i < all.length(); i++) {
				JSONObject e = all.getJSONObject(i);
				if (!matches(r, e, "entUsrNo") || !matches(r, e, "reqUsrNo") || !matches(r, e, "useYn"))
					continue;
				JSONObject row = new JSONObject(e.toString());
				for (String side : new String[]{"ent", "req"}) {
					JSONObject u = s.data.user(e.getInt(side + "UsrNo"));
					row.put(side + "UsrNm", u.getString("usrNm")).put(side + "UsrPartNm", u.optString("usrPart"));
				}
				out.put(row);
			}
			return Data.page("entrustments", out, r);
		});
		// 1036 entrust my meals to colleagues (POST), switch them on or off (PUT), end them (DELETE)
		for (String method : new String[]{"POST", "PUT", "DELETE"})
			s.user(method, "/v1/users/{usrNo}/entrustments", r -> {
				AuthRoutes.self(s.data, r);
				JSONArray users = r.jsonArray("entUsers");
				for (int i = 0; i < users.length(); i++) {
					int to = users.getJSONObject(i).getInt("usrNo");
					s.data.user(to);
					JSONObject e = entrustment(s.data, r.usrNo(), to);
					if (r.method.equals("DELETE")) {
						if (e != null)
							remove(s.data.list("entrustments"), e);
						continue;
					}
					if (e == null && r.method.equals("PUT"))
						throw new ApiError(10004, "대상을 찾을 수 없습니다.");
					if (e == null)
						s.data.list("entrustments").put(e = new JSONObject().put("entNo", s.data.nextNo("entrustments"))
								.put("entUsrNo", r.usrNo()).put("reqUsrNo", to).put("entDt", System.currentTimeMillis() / 1000L));
					e.put("useYn", users.getJSONObject(i).optString("useYn", "Y"));
				}
				return Data.done();
			});
		// 1227 salary deductions of a term (q startDay endDay yyyyMMdd, cashStNo), with their total
		s.user("GET", "/v1/users/{usrNo}/salaryDdt", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray out = new JSONArray();
			JSONArray mine = MainRoutes.mine(s.data.list("salaryDeductions"), r.usrNo(), null, null);
			int total = 0;
			for (int i = 0; i < mine.length(); i++) {
				JSONObject d = mine.getJSONObject(i);
				String day = Data.day(d.getLong("settDt"));
				if (day.compareTo(r.q("startDay", "00000000")) < 0 || day.compareTo(r.q("endDay", "99999999")) > 0
						|| r.qInt("cashStNo", 0) > 0 && d.optInt("cashStNo") != r.qInt("cashStNo", 0))
					continue;
				out.put(d);
				if (!"Y".equals(d.optString("cancelYn")))
					total += d.getInt("settCash");
			}
			return Data.page("settlements", out, r).put("totalCash", total);
		});
		// 2101 the user's S-pay payments
		s.user("GET", "/v6/users/{usrNo}/spay/pos", r -> {
			AuthRoutes.self(s.data, r);
			return Data.page("list", MainRoutes.mine(s.data.list("spayPayments"), r.usrNo(), null, null), r);
		});
		// 2102 rename an S-pay card or switch its POS use {spayNm|posYn}
		s.user("PUT", "/v6/users/{usrNo}/spay/{spayCardNo}", r -> {
			JSONObject card = mySpayCard(s.data, r);
			for (String k : new String[]{"spayNm", "posYn"})
				if (!r.json().optString(k).isEmpty())
					card.put(k, r.json().getString(k));
			return Data.done();
		});
		// 2103 delete an S-pay card
		s.user("DELETE", "/v6/users/{usrNo}/spay/{spayCardNo}", r -> {
			remove(s.data.list("spayCards"), mySpayCard(s.data, r));
			return Data.done();
		});
	}

	/** Posts of a board (NOTI, HELP): the service's (crpNo 0) or a company's, newest first. */
	private static JSONObject boards(Data d, Req r, String code, int crpNo) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = d.list("boards");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("brdCd").equals(code) && b.optInt("crpNo", 0) == crpNo)
				out.put(b);
		}
		return Data.page("contents", out, r);
	}

	/** A filter of the "q" sub-query holds when it is absent or equal to the field. */
	private static boolean matches(Req r, JSONObject o, String field) throws Exception {
		String v = r.filter.get(field);
		return v == null || v.isEmpty() || v.equals(o.optString(field));
	}

	private static JSONObject entrustment(Data d, int from, int to) throws Exception {
		JSONArray all = d.list("entrustments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getInt("entUsrNo") == from && e.getInt("reqUsrNo") == to)
				return e;
		}
		return null;
	}

	private static JSONObject myCard(Data d, Req r, String serial) throws Exception {
		AuthRoutes.self(d, r);
		JSONObject card = d.need("nfcCards", "serial", serial);
		if (card.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return card;
	}

	private static JSONObject mySpayCard(Data d, Req r) throws Exception {
		AuthRoutes.self(d, r);
		JSONObject card = d.need("spayCards", "spayCardNo", r.seg(1));
		if (card.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return card;
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				a.remove(i);
	}
}
