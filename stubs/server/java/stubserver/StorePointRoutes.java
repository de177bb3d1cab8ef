package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store points (support groups): groups, stores, charges, payments, refunds, meal menus. A user's
 * points at a store are the points charged there (supVl, the refundable part: sugpAccounts) and
 * the points of the support groups that hold the store (sgpVl: supportGroups' members).
 */
class StorePointRoutes {
	static void register(StubServer s) throws Exception {
		// 2009 the support groups I am a member of, with my points in each
		s.user("GET", "/v6/users/{usrNo}/sugp/spg", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray out = new JSONArray();
			JSONArray groups = s.data.list("supportGroups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i), m = member(g, r.usrNo());
				if (m != null)
					out.put(new JSONObject().put("spgNo", g.getInt("spgNo")).put("spgNm", g.getString("spgNm"))
							.put("supAvVl", m.getInt("supAvVl")));
			}
			return Data.page("list", out, r);
		});
		// 2013 the stores of a support group (crpStrYn: the store also takes my company's points)
		s.user("GET", "/v1/sugp/spg/{spgNo}/str", r -> {
			JSONObject g = s.data.need("supportGroups", "spgNo", r.seg(0));
			if (member(g, r.usrNo()) == null)
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			JSONArray out = new JSONArray(), strNos = g.getJSONArray("strNos");
			for (int i = 0; i < strNos.length(); i++) {
				JSONObject st = s.data.need("stores", "strNo", strNos.getInt(i));
				out.put(new JSONObject().put("strNo", st.getInt("strNo")).put("strNm", st.getString("strNm"))
						.put("crpStrYn", StoreRoutes.servesCorp(st, r.user.getInt("crpNo")) ? "Y" : "N"));
			}
			return Data.page("list", out, r);
		});
		// 2000 my points at a store
		s.user("GET", "/v1/sugp/{strNo}/users/{usrNo}", r -> {
			if (r.segInt(1) != r.usrNo())
				throw new ApiError(10005, "로그인 정보가 일치하지 않습니다.");
			JSONObject acc = account(s.data, r.segInt(0), r.usrNo());
			JSONObject out = new JSONObject().put("usrNm", r.user.getString("usrNm")).put("supVl", acc.getInt("supVl"))
					.put("sugpVl", acc.getInt("supVl")).put("rechargeable", acc.optString("rechargeable", "N"));
			int shared = 0;
			JSONArray groups = s.data.list("supportGroups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i), m = member(g, r.usrNo());
				if (m == null || !("," + g.getJSONArray("strNos").join(",") + ",").contains("," + r.seg(0) + ","))
					continue;
				shared += m.getInt("supAvVl");
				if (!out.has("sugrp"))
					out.put("sugrp", new JSONObject().put("sugrpNo", m.getInt("sugrpNo")).put("sugrpNm", m.getString("sugrpNm"))
							.put("avVl", m.getInt("supAvVl")));
			}
			return out.put("sgpVl", shared);
		});
		// 2003 my charges at a store between startDay and endDay, newest first
		s.user("GET", "/v1/sugp/{strNo}/sup/sv", r -> {
			JSONObject acc = account(s.data, r.segInt(0), r.usrNo());
			String strNm = s.data.need("stores", "strNo", r.seg(0)).getString("strNm");
			JSONArray out = new JSONArray(), all = s.data.list("sugpCharges");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				if (!mine(c, r) || !inDays(Data.day(c.getLong("svDt")), r))
					continue;
				boolean cancelable = "N".equals(c.getString("cancelYn")) && acc.getInt("supVl") >= c.getInt("supSvVl");
				out.put(new JSONObject(c.toString()).put("strNm", strNm).put("cancelable", cancelable ? "Y" : "N"));
			}
			return Data.page("list", out, r);
		});
		// 2004 cancel a charge: its points leave my balance (not once they are spent)
		s.user("DELETE", "/v1/sugp/{strNo}/sup/{supLtNo}/sv", r -> {
			JSONObject c = s.data.need("sugpCharges", "supLtNo", r.seg(1));
			if (!mine(c, r))
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			JSONObject acc = account(s.data, r.segInt(0), r.usrNo());
			if (!"N".equals(c.getString("cancelYn")))
				throw new ApiError(20401, "이미 취소된 충전입니다.");
			if (acc.getInt("supVl") < c.getInt("supSvVl"))
				throw new ApiError(20402, "충전한 포인트를 사용하여 취소할 수 없습니다.");
			acc.put("supVl", acc.getInt("supVl") - c.getInt("supSvVl"));
			c.put("cancelYn", "Y").put("cancelDt", System.currentTimeMillis() / 1000L);
			return Data.done();
		});
		// 2001 my payments at a store in the asked states between startDay and endDay
		s.user("GET", "/v1/pos/{strNo}/sett", r -> {
			String states = "," + r.q("posSettStCode", "A0001,C0001") + ",";
			JSONArray out = new JSONArray(), all = s.data.list("settlements");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject st = all.getJSONObject(i);
				if (!mine(st, r) || !states.contains("," + st.optString("posSettStCode") + ",")
						|| !inDays(Data.day(st.getLong("posSettDt")), r))
					continue;
				JSONObject v = TicketRoutes.view(s.data, st).put("reqPrice", st.getInt("totalPosPrice"));
				JSONArray met = st.optJSONArray("settMet"), menus = st.optJSONArray("menus");
				v.put("settMet", met != null && met.length() > 0 ? met.getJSONObject(0) : new JSONObject());
				if (menus != null && menus.length() > 0) {
					StringBuilder names = new StringBuilder();
					for (int j = 0; j < menus.length(); j++)
						names.append(j > 0 ? ", " : "").append(menus.getJSONObject(j).getString("name"));
					v.put("menu", new JSONObject().put("grpNm", menus.getJSONObject(0).getString("name"))
							.put("menuNms", names.toString()));
				}
				out.put(v);
			}
			return Data.page("list", out, r);
		});
		// 2005 my refund requests at a store, newest first
		s.user("GET", "/v1/sugp/{strNo}/sup/refund", r -> {
			JSONArray out = new JSONArray(), all = s.data.list("sugpRefunds");
			for (int i = all.length() - 1; i >= 0; i--)
				if (mine(all.getJSONObject(i), r))
					out.put(all.getJSONObject(i));
			return Data.page("list", out, r);
		});
		// 2006 the banks and securities firms a refund may go to
		s.user("GET", "/v1/apps/config", r -> s.data.root.getJSONObject("bankConfig"));
		// 2007 ask for a refund of charged points: they leave the balance until the refund is done
		s.user("POST", "/v1/sugp/sup/refund", r -> {
			JSONObject b = r.json();
			JSONObject acc = account(s.data, b.optInt("strNo"), r.usrNo());
			int point = b.optInt("rfPrice");
			if (point <= 0 || point > acc.getInt("supVl"))
				throw new ApiError(20701, "환불할 수 있는 포인트가 아닙니다.");
			JSONObject rf = refundFields(b, new JSONObject().put("supRefNo", s.data.nextNo("sugpRefunds"))
					.put("strNo", acc.getInt("strNo")).put("usrNo", r.usrNo()).put("rfPrice", point)
					.put("regDt", System.currentTimeMillis() / 1000L).put("rfStatCode", "R0001"));
			acc.put("supVl", acc.getInt("supVl") - point);
			s.data.list("sugpRefunds").put(rf);
			return Data.done();
		});
		// 2008 ask again for a refund not done yet, to the account now given
		s.user("PUT", "/v1/sugp/sup/refund/{supRefNo}", r -> {
			JSONObject rf = s.data.need("sugpRefunds", "supRefNo", r.seg(0));
			if (rf.getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			if ("R0003".equals(rf.getString("rfStatCode")))
				throw new ApiError(20801, "이미 환불이 끝났습니다.");
			refundFields(r.json(), rf).put("rfStatCode", "R0001").put("regDt", System.currentTimeMillis() / 1000L);
			return Data.done();
		});
		// 2010 a store's meals of the days between startDay and endDay, by day
		s.user("GET", "/v6/stores/{strNo}/meal/sch", r -> {
			JSONArray out = new JSONArray(), all = s.data.list("mealSchedules");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (!m.optString("strNo").equals(r.seg(0)) || !inDays(m.getString("mealDay"), r))
					continue;
				JSONObject day = null;
				for (int j = 0; j < out.length(); j++)
					if (out.getJSONObject(j).getString("mealDay").equals(m.getString("mealDay")))
						day = out.getJSONObject(j);
				if (day == null)
					out.put(day = new JSONObject().put("mealDay", m.getString("mealDay")).put("meal", new JSONArray()));
				day.getJSONArray("meal").put(new JSONObject().put("mealNm", m.getString("mealNm"))
						.put("mealContent", m.optString("mealContent")));
			}
			return new JSONObject().put("list", out);
		});
		// 2011 a store's meals of one day with their menus and my likes
		s.user("GET", "/v6/stores/{strNo}/meal/sch/{day}", r -> {
			JSONArray out = new JSONArray(), all = s.data.list("mealSchedules");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (!m.optString("strNo").equals(r.seg(0)) || !m.getString("mealDay").equals(r.seg(1)))
					continue;
				JSONArray menus = new JSONArray();
				for (int j = 0; j < m.getJSONArray("menus").length(); j++) {
					JSONObject menu = m.getJSONArray("menus").getJSONObject(j);
					JSONArray likes = menu.getJSONArray("lkUsrNos");
					menus.put(new JSONObject().put("menuNo", menu.getInt("menuNo")).put("menuNm", menu.getString("menuNm"))
							.put("lkCnt", likes.length()).put("lkYn", indexOf(likes, r.usrNo()) >= 0 ? "Y" : "N"));
				}
				out.put(new JSONObject().put("schNo", m.getInt("schNo")).put("mealNm", m.getString("mealNm"))
						.put("mealContent", m.optString("mealContent")).put("menus", menus));
			}
			return new JSONObject().put("list", out);
		});
		// 2012 like (POST) or unlike (DELETE) a menu of a store's meals
		s.user("POST", "/v6/stores/{strNo}/meal/sch/menu/{menuNo}/lk", r -> like(s.data, r, true));
		s.user("DELETE", "/v6/stores/{strNo}/meal/sch/menu/{menuNo}/lk", r -> like(s.data, r, false));
	}

	/** A user's membership of a support group, or null. */
	static JSONObject member(JSONObject group, int usrNo) throws Exception {
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getInt("usrNo") == usrNo)
				return members.getJSONObject(i);
		return null;
	}

	/** The points a user charged at a store. */
	static JSONObject account(Data d, int strNo, int usrNo) throws Exception {
		JSONArray all = d.list("sugpAccounts");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("strNo") == strNo && all.getJSONObject(i).getInt("usrNo") == usrNo)
				return all.getJSONObject(i);
		throw new ApiError(20001, "가맹점 포인트 회원이 아닙니다.");
	}

	/** Whether an item is the signed-in user's at the store of the path. */
	static boolean mine(JSONObject o, Req r) throws Exception {
		return o.getInt("usrNo") == r.usrNo() && o.optString("strNo").equals(r.seg(0));
	}

	static boolean inDays(String day, Req r) throws Exception {
		return day.compareTo(r.q("startDay", "00000000")) >= 0 && day.compareTo(r.q("endDay", "99999999")) <= 0;
	}

	/** The account a refund goes to, from a request's body. */
	static JSONObject refundFields(JSONObject body, JSONObject rf) throws Exception {
		for (String k : new String[]{"rfBankNm", "rfBankNum", "rfUsrNm", "rfHpNum"}) {
			if (body.optString(k).trim().isEmpty())
				throw new ApiError(20702, "환불 계좌 정보를 모두 입력해 주세요.");
			rf.put(k, body.getString(k).trim());
		}
		return rf;
	}

	static int indexOf(JSONArray a, int n) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getInt(i) == n)
				return i;
		return -1;
	}

	static JSONObject like(Data d, Req r, boolean on) throws Exception {
		JSONArray all = d.list("mealSchedules");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			for (int j = 0; m.optString("strNo").equals(r.seg(0)) && j < m.getJSONArray("menus").length(); j++) {
				JSONObject menu = m.getJSONArray("menus").getJSONObject(j);
				if (!menu.optString("menuNo").equals(r.seg(1)))
					continue;
				JSONArray likes = menu.getJSONArray("lkUsrNos");
				int at = indexOf(likes, r.usrNo());
				if (on && at < 0)
					likes.put(r.usrNo());
				else if (!on && at >= 0)
					likes.remove(at);
				return Data.done();
			}
		}
		throw new ApiError(10004, "대상을 찾을 수 없습니다.");
	}
}
