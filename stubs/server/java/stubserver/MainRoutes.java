/*
 * Registers the main-screen routes, which filter the shared lists by the session user or their
 * company and return them whole or paged. mine is the common owner filter that PayRoutes reuses; a
 * null field or value turns off the field match. markRead turns a bracketed, quoted number list
 * into a form such as ",1,2,", so that each number matches only as a whole number. An empty list
 * such as [] marks all the user's unread notices, while a missing list marks none.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the main screen asks for: banners and their logs, alarms, gifts, S-pay cards, NFC stores, together pays. */
class MainRoutes {
	static void register(StubServer s) throws Exception {
		// 21041 notice popups for the user's company
		s.user("GET", "/v1/apps/popup", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("popups");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (!p.has("crpNo") || p.getInt("crpNo") == r.user.getInt("crpNo"))
					out.put(p);
			}
			return new JSONObject().put("list", out);
		});
		// 21026 banners of a placement (poCode)
		s.user("GET", "/v7/bnrs", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("banners");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (b.optString("poCode").equals(r.q("poCode", "")))
					out.put(b);
			}
			return new JSONObject().put("bnrs", out);
		});
		// 21100 banner view and click logs: site/auth/ucn/type[/clickType/bannerNo]
		s.user("GET", "/v6/bnrs/rlt/{log*}", r -> {
			s.data.list("bannerLogs").put(new JSONObject().put("usrNo", r.usrNo()).put("log", r.seg(0)));
			return Data.done();
		});
		// 21101 one-time link of a banner's site
		s.user("POST", "/v6/users/{usrNo}/ut/otk", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject b = r.json();
			String token = s.data.newSession(r.usrNo());
			return new JSONObject().put("utOtkUrl", Pages.BASE + "/pages/site/" + b.optInt("siteNo") + "/"
					+ b.optInt("authNo") + "?otk=" + token);
		});
		// 1100 alarms of the user; readYn=N gives the unread ones
		s.user("GET", "/v2/users/{usrNo}/notices", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("notices");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject n = all.getJSONObject(i);
				if (n.getInt("usrNo") != r.usrNo())
					continue;
				if ("N".equals(r.q("readYn")) && n.has("readDt"))
					continue;
				out.put(n);
			}
			return Data.page("notices", out, r);
		});
		// 1100 mark alarms read (form usrNotiNos=[..])
		s.user("PUT", "/v2/users/{usrNo}/notices", r -> markRead(s.data, r, r.form().get("usrNotiNos")));
		// 1101 mark alarms read (JSON usrNotiNos)
		s.user("PUT", "/v1/users/{usrNo}/notices", r -> markRead(s.data, r, r.json().optJSONArray("usrNotiNos") == null
				? null : r.json().getJSONArray("usrNotiNos").toString()));
		// 1200 gifts (gifty sales) received
		s.user("GET", "/v1/users/{usrNo}/giftysales", r -> {
			AuthRoutes.self(s.data, r);
			return Data.page("giftysales", mine(s.data.list("giftysales"), r.usrNo(),
					"gftSaleStatCode", r.q("gftSaleStatCode")), r);
		});
		// 2100 the user's S-pay cards
		s.user("GET", "/v6/users/{usrNo}/spay/card", r -> {
			AuthRoutes.self(s.data, r);
			return Data.page("list", mine(s.data.list("spayCards"), r.usrNo(), null, null), r);
		});
		// 1033 the number of the company's stores that take NFC
		s.user("GET", "/v1/corporations/{crpNo}/stores/nfc", r -> {
			int n = 0;
			JSONArray stores = s.data.list("stores");
			for (int i = 0; i < stores.length(); i++) {
				JSONObject st = stores.getJSONObject(i);
				if ("Y".equals(st.optString("nfcYn")) && StoreRoutes.servesCorp(st, r.seg(0)))
					n++;
			}
			return new JSONObject().put("nfcCnt", n);
		});
	}

	/** The items of a list that belong to a user, optionally with one field equal to a value. */
	static JSONArray mine(JSONArray all, int usrNo, String field, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.optInt("usrNo") == usrNo && (field == null || value == null || value.equals(o.optString(field))))
				out.put(o);
		}
		return out;
	}

	private static JSONObject markRead(Data d, Req r, String numbers) throws Exception {
		AuthRoutes.self(d, r);
		JSONArray all = d.list("notices");
		String list = numbers == null ? "" : "," + numbers.replaceAll("[\\[\\]\" ]", "") + ",";
		long now = System.currentTimeMillis() / 1000L;
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getInt("usrNo") == r.usrNo() && !n.has("readDt")
					&& (list.equals(",,") || list.contains("," + n.getInt("usrNotiNo") + ",")))
				n.put("readDt", now);
		}
		return Data.done();
	}
}
