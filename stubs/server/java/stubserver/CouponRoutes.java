package stubserver;

/** Company coupons: each user's coupons and gifts. */
class CouponRoutes {
	static void register(StubServer s) {
		// 2107 my gift coupons (useAvYn Y: usable)
		s.user("GET", "/v1/coup/gft", r -> Data.page("list",
				MainRoutes.mine(s.data.list("giftCoupons"), r.usrNo(), "useAvYn", r.q("useAvYn")), r));
	}
}
