package stubserver;

/** Sign-up, SMS verification, password reset and change. */
class JoinRoutes {
	static void register(StubServer s) throws Exception {
	}
}
