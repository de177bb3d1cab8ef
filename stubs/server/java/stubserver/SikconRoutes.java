/*
 * Serves the gifticon catalogue and each user's bought gifticons from the in-memory Data. goods
 * checks a settlement's scGdsNo against the paying store and the total. issue then appends a
 * userSikcons entry with a random 12-digit code, never starting with 0 and unique among existing
 * codes, that expires expDays (30 by default) days after the settlement. redeem, synchronized on
 * the server, marks a code used once, and only while it has not expired.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gifticon (sikcon) shop: categories, brands, goods, and each user's bought gifticons; the
 * gifts (gifty sales) a user received. A purchase is a settlement (1014 with scGdsNo) that adds a
 * gifticon with its own code; the brand's shop scanning that code marks it used.
 */
public class SikconRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		// 1220 goods categories, with their brand counts
		s.user("GET", "/v1/sc/cate", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("scCategories");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = new JSONObject(all.getJSONObject(i).toString());
				out.put(c.put("brdCnt", PayRoutes.of(s.data.list("scBrands"), "cateNo", c.get("cateNo")).length()));
			}
			return new JSONObject().put("list", out);
		});
		// 1221 the brands of a category (q cateNo)
		s.user("GET", "/v1/sc/brd", r -> {
			JSONArray out = new JSONArray();
			JSONArray brands = PayRoutes.of(s.data.list("scBrands"), "cateNo", r.q("cateNo", ""));
			for (int i = 0; i < brands.length(); i++) {
				JSONObject b = new JSONObject(brands.getJSONObject(i).toString());
				b.put("cateNm", s.data.need("scCategories", "cateNo", b.get("cateNo")).getString("cateNm"));
				out.put(b.put("gdsCnt", PayRoutes.of(s.data.list("scGoods"), "brdNo", b.get("brdNo")).length()));
			}
			return Data.page("list", out, r);
		});
		// 1223 goods: a brand's (q brdNo), or a category's recommended ones (q cateNo&rec=Y)
		s.user("GET", "/v1/sc/gds", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.data.list("scGoods");
			for (int i = 0; i < all.length(); i++) {
				JSONObject g = all.getJSONObject(i);
				JSONObject b = s.data.need("scBrands", "brdNo", g.get("brdNo"));
				if (r.q("brdNo") != null ? !r.q("brdNo").equals(b.get("brdNo").toString())
						: !r.q("cateNo", "").equals(b.get("cateNo").toString()) || "Y".equals(r.q("rec")) && !"Y".equals(g.optString("rec")))
					continue;
				out.put(new JSONObject(g.toString()).put("brdNm", b.getString("brdNm")));
			}
			return Data.page("list", out, r);
		});
		// 1222 the user's gifticons, newest first (q fshYn: used or not, expYn: expired or not)
		s.user("GET", "/v1/users/{usrNo}/sc", r -> {
			AuthRoutes.self(s.data, r);
			JSONArray mine = MainRoutes.mine(s.data.list("userSikcons"), r.usrNo(), "fshYn", r.q("fshYn"));
			List<JSONObject> out = new ArrayList<>();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject c = mine.getJSONObject(i);
				if (r.q("expYn") == null || "Y".equals(r.q("expYn")) == c.getLong("expDt") < PayRoutes.now())
					out.add(c);
			}
			out.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("settDt")).reversed());
			return Data.page("list", new JSONArray(out), r);
		});
		// 1224 one of the user's gifticons, with its code
		s.user("GET", "/v1/users/{usrNo}/sc/{sscNo}", r -> mine(s.data, r));
		// 1226 whether one of the user's gifticons has been used (fshYn, fshDt)
		s.user("GET", "/v1/users/{usrNo}/sc/{sscNo}/fsh", r -> {
			JSONObject c = mine(s.data, r);
			JSONObject out = new JSONObject().put("sscNo", c.getInt("sscNo")).put("fshYn", c.getString("fshYn"));
			return c.has("fshDt") ? out.put("fshDt", c.getLong("fshDt")) : out;
		});
		// 1201 one of the gifts the user received
		s.user("GET", "/v1/users/{usrNo}/giftysales/{gftSaleNo}", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject g = s.data.need("giftysales", "gftSaleNo", r.seg(1));
			if (g.getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			return g;
		});
	}

	private static JSONObject mine(Data d, Req r) throws Exception {
		AuthRoutes.self(d, r);
		JSONObject c = d.need("userSikcons", "sscNo", r.seg(1));
		if (c.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return c;
	}

	/** The goods a settlement (1014) buys (scGdsNo), checked to be sold by the store for the total; null when it buys none. */
	static JSONObject goods(Data d, JSONObject body, JSONObject st, int total) throws Exception {
		if (body.optInt("scGdsNo") <= 0)
			return null;
		JSONObject g = d.find("scGoods", "gdsNo", body.get("scGdsNo"));
		if (g == null || g.getInt("strNo") != st.getInt("strNo"))
			throw new ApiError(14015, "판매하지 않는 상품입니다.");
		if (g.getInt("price") != total)
			throw new ApiError(14003, "결제 금액이 맞지 않습니다.");
		return g;
	}

	/** Adds the bought gifticon to the user's list: its own code, valid for the goods' days from now. */
	static void issue(Data d, JSONObject u, JSONObject goods, JSONObject sett) throws Exception {
		if (goods == null)
			return;
		String code;
		do {
			code = String.valueOf(1 + RANDOM.nextInt(9));
			while (code.length() < 12)
				code += RANDOM.nextInt(10);
		} while (d.find("userSikcons", "cupCd", code) != null);
		JSONObject b = d.need("scBrands", "brdNo", goods.get("brdNo"));
		JSONObject c = new JSONObject(goods.toString()).put("sscNo", d.nextNo("userSikcons")).put("usrNo", u.getInt("usrNo"))
				.put("brdNm", b.getString("brdNm")).put("cupCd", code).put("settDt", sett.getLong("posSettDt"))
				.put("expDt", sett.getLong("posSettDt") + 86400L * goods.optInt("expDays", 30)).put("fshYn", "N")
				.put("posSettNo", sett.getInt("posSettNo"));
		d.list("userSikcons").put(c);
		sett.put("scGdsNo", goods.getInt("gdsNo")).put("sscNo", c.getInt("sscNo"));
	}

	/** The brand's shop scanning a gifticon's code: the gifticon is used from now on. */
	public static void redeem(StubServer s, String cupCd) throws Exception {
		synchronized (s) {
			JSONObject c = s.data.find("userSikcons", "cupCd", cupCd);
			if (c == null || "Y".equals(c.getString("fshYn")) || c.getLong("expDt") < PayRoutes.now())
				throw new ApiError(14031, "사용할 수 없는 쿠폰입니다.");
			c.put("fshYn", "Y").put("fshDt", PayRoutes.now());
		}
	}
}
