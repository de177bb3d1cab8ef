package stubserver;

/** Reviews and suggestions of a store, with their uploaded images. */
class ReviewRoutes {
	static void register(StubServer s) throws Exception {
	}
}
