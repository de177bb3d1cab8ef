package stubserver;

/** Store points (support groups): groups, stores, charges, payments, refunds, meal menus. */
class StorePointRoutes {
	static void register(StubServer s) throws Exception {
	}
}
