package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tickets: the settlements that payments made, filtered by user and dates. */
class TicketRoutes {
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
					out.put(st);
			}
			return Data.page("list", out, r);
		});
	}
}
