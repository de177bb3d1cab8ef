package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Partner stores: lists filtered and sorted as the query asks, categories, favourites, a store's
 * detail, photos and menus, a brand's branches and the stores of a map area grouped by place.
 */
class StoreRoutes {
	static void register(StubServer s) throws Exception {
		// 1008 the stores a user may use
		s.user("GET", "/v6/stores", r -> Data.page("stores", storeList(s.data, r, r.q("cateNo")), r));
		// 1229 the stores in a map area, grouped by place (a group of one is a single marker)
		s.user("GET", "/v6/stores/map", r -> {
			JSONArray groups = mapGroups(storeList(s.data, r, null), r.q("polygon", ""));
			return new JSONObject().put("totalCount", groups.length()).put("stores", groups);
		});
		// 1009 one store's detail
		s.user("GET", "/v6/stores/{strNo}", r -> {
			JSONObject st = withCounts(s.data, s.data.need("stores", "strNo", r.seg(0)));
			JSONArray photos = photos(s.data, st.getInt("strNo"));
			st.put("photoUrl", photos.length() > 0 ? photos.getJSONObject(0).getString("url") : "");
			JSONArray mine = MainRoutes.mine(s.data.list("settlements"), r.usrNo(), "strNo", st.get("strNo").toString());
			st.put("usrVisitedYn", mine.length() > 0 ? "Y" : "N");
			return st;
		});
		// 1010 a store's photos
		s.user("GET", "/v1/stores/{strNo}/photos", r ->
				Data.page("photos", photos(s.data, s.data.need("stores", "strNo", r.seg(0)).getInt("strNo")), r));
		// a store photo's image, at the url that 1010 hands out, in the photo's colour (image loaders sign nothing)
		s.open("GET", "/img/{name}", (Pages.PageHandler) r ->
				Pages.photo(s.data.need("storePhotos", "url", Pages.BASE + "/img/" + r.seg(0)).getString("color")));
		// 1023 a store's menus
		s.user("GET", "/v2/stores/{strNo}/menus", r -> {
			JSONArray out = new JSONArray();
			JSONArray menus = s.data.list("menus");
			for (int i = 0; i < menus.length(); i++)
				if (menus.getJSONObject(i).optString("strNo").equals(r.seg(0)))
					out.put(menus.getJSONObject(i));
			return Data.page("menus", out, r);
		});
		// 2018 a store's branches, by name or by distance from lat/lng
		s.user("GET", "/v1/stores/{strNo}/branches", r -> {
			List<JSONObject> found = new ArrayList<>();
			JSONArray all = s.data.list("branches");
			String type = r.q("strSaleTypeCode");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = new JSONObject(all.getJSONObject(i).toString());
				if (!b.optString("strNo").equals(r.seg(0))
						|| (type != null && !type.isEmpty() && !type.equals(b.optString("strSaleTypeCode"))))
					continue;
				if (r.q("lat") != null && r.q("lng") != null)
					b.put("dist", Math.round(distance(Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("lng")),
							b.getDouble("lat"), b.getDouble("lng"))));
				found.add(b);
			}
			sort(found, r.q("sortField", ""), "brchNm", "dist", r.q("sortDir", "asc"));
			return Data.page("branches", new JSONArray(found), r);
		});
		// 1205 / 1206 add a store to the user's favourites, or remove it
		s.user("POST", "/v1/users/{usrNo}/favoriteStores/{strNo}", r -> favourite(s.data, r, true));
		s.user("DELETE", "/v1/users/{usrNo}/favoriteStores/{strNo}", r -> favourite(s.data, r, false));
		// 1203 the store kinds (use parts) the company's users may use
		s.user("GET", "/v1/corporations/{crpNo}/useParts", r ->
				new JSONObject().put("useParts", s.data.corp(r.segInt(0)).optString("useParts", "00000")));
		// 1202 store categories with the number of the stores the same filters find in each
		s.user("GET", "/v2/corporations/{crpNo}/categories", r -> {
			JSONArray out = new JSONArray();
			JSONArray cates = s.data.list("categories");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject c = new JSONObject(cates.getJSONObject(i).toString());
				out.put(c.put("cnt", storeList(s.data, r, c.getString("cateNo")).length()));
			}
			JSONObject page = Data.page("categories", out, r);
			return page.put("totalCount", out.length());
		});
	}

	static JSONObject favourite(Data d, Req r, boolean add) throws Exception {
		JSONObject u = AuthRoutes.self(d, r);
		int strNo = d.need("stores", "strNo", r.seg(1)).getInt("strNo");
		JSONArray favs = u.optJSONArray("favStores");
		if (favs == null)
			u.put("favStores", favs = new JSONArray());
		for (int i = favs.length() - 1; i >= 0; i--)
			if (favs.getInt(i) == strNo)
				favs.remove(i);
		if (add)
			favs.put(strNo);
		return Data.done();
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

	/** A store as the lists show it: its photo count from the photos it has. */
	static JSONObject withCounts(Data d, JSONObject store) throws Exception {
		JSONObject st = new JSONObject(store.toString());
		return st.put("photoCnt", photos(d, st.getInt("strNo")).length());
	}

	static JSONArray photos(Data d, int strNo) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = d.list("storePhotos");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("strNo") == strNo)
				out.put(new JSONObject().put("url", all.getJSONObject(i).getString("url")));
		return out;
	}

	/**
	 * The user's stores that pass the query's filters: company, favourites, barcode, category,
	 * use parts (a mask: a store passes when it has one of the asked parts), store types (food type
	 * numbers, comma separated), part of the name, one store; sorted by name, category or distance.
	 */
	static JSONArray storeList(Data d, Req r, String cate) throws Exception {
		JSONObject u = d.user(r.usrNo());
		String crpNo = r.q("crpNo", String.valueOf(u.getInt("crpNo")));
		JSONArray favs = u.optJSONArray("favStores");
		String parts = r.q("useParts", "");
		List<String> types = new ArrayList<>();
		for (String t : r.q("strTypeNos", "").split(","))
			if (!t.trim().isEmpty())
				types.add(t.trim());
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = d.list("stores");
		for (int i = 0; i < all.length(); i++) {
			JSONObject st = withCounts(d, all.getJSONObject(i));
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
			if (cate != null && !cate.isEmpty() && !"0".equals(cate) && !"-1".equals(cate) && !cate.equals(st.optString("cateNo")))
				continue;
			if (parts.contains("1") && !sharesPart(parts, st.optString("useParts")))
				continue;
			if (!types.isEmpty() && !types.contains(st.optString("strTypeNo")))
				continue;
			String name = r.q("strNm");
			if (name != null && !name.isEmpty() && !st.getString("strNm").contains(name))
				continue;
			String strNo = r.q("strNo");
			if (strNo != null && !strNo.isEmpty() && !strNo.equals(st.optString("strNo")))
				continue;
			found.add(st);
		}
		String lat = r.q("lat"), lng = r.q("lng");
		if (lat != null && lng != null)
			for (JSONObject st : found)
				st.put("distance", Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng),
						st.getDouble("lat"), st.getDouble("lng"))));
		String sort = r.q("sortField", "");
		sort(found, sort.equals("latLng") && lat == null ? "" : sort.replace("latLng", "distance"), "strNm", "cateNo|distance", r.q("sortDir", "asc"));
		return new JSONArray(found);
	}

	static boolean sharesPart(String asked, String store) {
		for (int i = 0; i < asked.length() && i < store.length(); i++)
			if (asked.charAt(i) == '1' && store.charAt(i) == '1')
				return true;
		return false;
	}

	/** Sorts by the field when it is one of the text or number fields given ("a|b"), else keeps the order. */
	static void sort(List<JSONObject> list, String field, String texts, String numbers, String dir) {
		Comparator<JSONObject> order;
		if (field.matches(texts))
			order = Comparator.comparing(o -> o.optString(field));
		else if (field.matches(numbers))
			order = Comparator.comparingDouble(o -> o.optDouble(field));
		else
			return;
		list.sort("desc".equalsIgnoreCase(dir) ? order.reversed() : order);
	}

	/**
	 * The stores inside the polygon "lat1,lng1,lat2,lng2" (two corners), grouped into the cells of
	 * a 4 x 4 grid over it: each group has its centre, its stores (pois) and their count.
	 */
	static JSONArray mapGroups(JSONArray stores, String polygon) throws Exception {
		String[] c = polygon.split(",");
		double lat1 = Double.parseDouble(c[0]), lng1 = Double.parseDouble(c[1]);
		double lat2 = Double.parseDouble(c[2]), lng2 = Double.parseDouble(c[3]);
		double south = Math.min(lat1, lat2), north = Math.max(lat1, lat2);
		double west = Math.min(lng1, lng2), east = Math.max(lng1, lng2);
		Map<String, List<JSONObject>> cells = new LinkedHashMap<>();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject st = stores.getJSONObject(i);
			double lat = st.getDouble("lat"), lng = st.getDouble("lng");
			if (lat < south || lat > north || lng < west || lng > east)
				continue;
			String cell = Math.min(3, (int) ((lat - south) / (north - south) * 4)) + ":"
					+ Math.min(3, (int) ((lng - west) / (east - west) * 4));
			cells.computeIfAbsent(cell, k -> new ArrayList<>()).add(st);
		}
		JSONArray out = new JSONArray();
		for (List<JSONObject> cell : cells.values()) {
			JSONArray pois = new JSONArray();
			double lat = 0, lng = 0;
			for (JSONObject st : cell) {
				pois.put(new JSONObject().put("strNo", st.getInt("strNo")).put("strNm", st.getString("strNm"))
						.put("lat", st.getDouble("lat")).put("lng", st.getDouble("lng")));
				lat += st.getDouble("lat") / cell.size();
				lng += st.getDouble("lng") / cell.size();
			}
			out.put(new JSONObject().put("center", new JSONObject().put("lat", lat).put("lng", lng))
					.put("poiCnt", cell.size()).put("pois", pois));
		}
		return out;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) throws Exception {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
