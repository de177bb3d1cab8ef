package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Partner stores: lists filtered and sorted as the query asks. */
class StoreRoutes {
	static void register(StubServer s) throws Exception {
		// 1008 the stores a user may use
		s.user("GET", "/v6/stores", r -> Data.page("stores", storeList(s.data, r), r));
		// 1203 the store kinds (use parts) the company's users may use
		s.user("GET", "/v1/corporations/{crpNo}/useParts", r ->
				new JSONObject().put("useParts", s.data.corp(r.segInt(0)).optString("useParts", "00000")));
		// 1202 store categories with the number of the company's stores in each
		s.user("GET", "/v2/corporations/{crpNo}/categories", r -> {
			JSONArray out = new JSONArray();
			JSONArray cates = s.data.list("categories");
			JSONArray stores = s.data.list("stores");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = new JSONObject(cates.getJSONObject(i).toString());
				int n = 0;
				for (int j = 0; j < stores.length(); j++)
					if (stores.getJSONObject(j).optInt("cateNo") == c.getInt("cateNo")
							&& servesCorp(stores.getJSONObject(j), r.seg(0)))
						n++;
				out.put(c.put("cnt", n));
			}
			return new JSONObject().put("categories", out);
		});
	}

	/** Whether a store takes a company's points (stores list the companies they serve). */
	static boolean servesCorp(JSONObject store, Object crpNo) throws Exception {
		JSONArray corps = store.optJSONArray("crpNos");
		if (corps == null)
			return true;
		for (int i = 0; i < corps.length(); i++)
			if (String.valueOf(corps.get(i)).equals(String.valueOf(crpNo)))
				return true;
		return false;
	}

	static JSONArray storeList(Data d, Req r) throws Exception {
		JSONObject u = d.user(r.usrNo());
		String crpNo = r.q("crpNo", String.valueOf(u.getInt("crpNo")));
		JSONArray favs = u.optJSONArray("favStores");
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = d.list("stores");
		for (int i = 0; i < all.length(); i++) {
			JSONObject st = new JSONObject(all.getJSONObject(i).toString());
			boolean fav = favs != null && favs.toString().matches(".*[\\[,]" + st.getInt("strNo") + "[,\\]].*");
			st.put("favYn", fav ? "Y" : "N");
			if (!servesCorp(st, crpNo))
				continue;
			if (r.q("strNo") != null && !r.q("strNo").equals(st.optString("strNo")))
				continue;
			if ("Y".equals(r.q("favYn")) && !fav)
				continue;
			if ("Y".equals(r.q("barcodeYn")) && !"Y".equals(st.optString("barcodeYn")))
				continue;
			String cate = r.q("cateNo");
			if (cate != null && !cate.isEmpty() && !"0".equals(cate) && !cate.equals(st.optString("cateNo")))
				continue;
			String parts = r.q("useParts");
			if (parts != null && !parts.isEmpty() && !"00000".equals(parts) && !st.optString("useParts").contains(parts))
				continue;
			String name = r.q("strNm");
			if (name != null && !name.isEmpty() && !st.getString("strNm").contains(name))
				continue;
			found.add(st);
		}
		String lat = r.q("lat"), lng = r.q("lng");
		if (lat != null && lng != null)
			for (JSONObject st : found)
				st.put("distance", Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng),
						st.getDouble("lat"), st.getDouble("lng"))));
		String sort = r.q("sortField", "");
		String key = sort.equals("strNm") ? "strNm" : sort.equals("cateNo") ? "cateNo"
				: sort.equals("latLng") && lat != null ? "distance" : null;
		if (key != null) {
			Comparator<JSONObject> order = Comparator.comparing(st -> st.opt(key) instanceof String
					? st.optString(key) : String.format("%015d", st.optLong(key)));
			found.sort("desc".equalsIgnoreCase(r.q("sortDir", "asc")) ? order.reversed() : order);
		}
		return new JSONArray(found);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) throws Exception {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
