package stubserver;

/** Payments at a store: in the app, by number pad, by the barcode a POS scans, by NFC; the settlements they make. */
class PayRoutes {
	static void register(StubServer s) throws Exception {
	}
}
