package stubserver;

/** Together (split) payments: each one with its participants and their shares. */
class UcnRoutes {
	static void register(StubServer s) throws Exception {
	}
}
