package stubserver;

import org.json.JSONObject;

/** The gifticon (sikcon) shop: categories, brands, goods, and each user's bought gifticons. */
class SikconRoutes {
	static void register(StubServer s) {
		// 1220 goods categories
		s.user("GET", "/v1/sc/cate", r -> new JSONObject().put("list", s.data.list("scCategories")));
	}
}
