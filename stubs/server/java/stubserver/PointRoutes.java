package stubserver;

/** Points: a cash's history, moving tickets to storage, sending points, point requests and their approval. */
class PointRoutes {
	static void register(StubServer s) throws Exception {
	}
}
