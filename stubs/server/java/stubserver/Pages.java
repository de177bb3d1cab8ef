package stubserver;

/**
 * The web pages the app opens (terms, point-charge request, store-point charge, S-pay card
 * registration, payment terms). The payment-gateway pages are plain stand-in pages: they never
 * report a payment or a card added.
 */
class Pages {
	static final String BASE = "https://localhost:" + StubServer.PORT;

	static class Html {
		final String text;

		Html(String text) {
			this.text = text;
		}
	}

	/** A handler for a page: no signature or authKey is asked, as a browser sends none. */
	interface PageHandler extends StubServer.Handler {
	}

	static void register(StubServer s) {
		s.open("GET", "/pages/{name*}", (PageHandler) r -> page(r.seg(0)));
	}

	static Html page(String name) {
		String title;
		String body;
		if (name.startsWith("terms/")) {
			title = "약관";
			body = "<p>이용약관 (" + name.substring(6) + ")</p>";
		} else if (name.startsWith("charge") || name.startsWith("spay") || name.startsWith("storepoint")) {
			// billing: the stand-in page takes nothing and never reports a payment
			title = "결제";
			body = "<p>결제 서비스에 연결할 수 없습니다.</p>";
		} else {
			title = "안내";
			body = "<p>" + name + "</p>";
		}
		return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>");
	}
}
