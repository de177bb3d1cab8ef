/*
 * Serves HTML pages chosen by name prefix and draws PNG images at request time with AWT, so no
 * image files are read. voucher centres the digits: x starts at 120 minus half of 32 pixels per
 * digit, plus 4, so a four-digit number starts at x=60.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The web pages the app opens (terms, point-charge request, store-point charge, S-pay card
 * registration, payment terms), the gift vouchers' images and the store photos' images. The
 * payment-gateway pages are plain stand-in pages: they never report a payment or a card added.
 */
class Pages {
	static final String BASE = "https://localhost:" + StubServer.PORT;

	static class Html {
		final String text;

		Html(String text) {
			this.text = text;
		}
	}

	static class Png {
		final byte[] bytes;

		Png(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	/** A handler for a page: no signature or authKey is asked, as a browser sends none. */
	interface PageHandler extends StubServer.Handler {
	}

	static void register(StubServer s) {
		s.open("GET", "/pages/gift/{gftSaleNo}", (PageHandler) r ->
				voucher(String.valueOf(s.data.need("giftysales", "gftSaleNo", r.segInt(0)).getInt("gftSaleNo"))));
		s.open("GET", "/pages/{name*}", (PageHandler) r -> page(r.seg(0)));
	}

	/** A gift's voucher image, made here: one solid square with the gift's number in seven-segment digits. */
	static Png voucher(String number) throws Exception {
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 240);
		g.setColor(new Color(0xE8, 0x6A, 0x1F));
		g.fillRect(20, 20, 200, 200);
		g.setColor(Color.WHITE);
		// segments a (top), b, c (right), d (bottom), e, f (left), g (middle) of the digits 0-9
		int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int w = 24, h = 48, t = 5, x = 120 - number.length() * (w + 8) / 2 + 4, y = 96;
		for (char c : number.toCharArray()) {
			int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
					{x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
			for (int i = 0; i < 7; i++)
				if ((digits[c - '0'] >> i & 1) != 0)
					g.fillRect(seg[i][0], seg[i][1], seg[i][2], seg[i][3]);
			x += w + 8;
		}
		g.dispose();
		return png(image);
	}

	/** A store photo's image, made here: one solid circle in the photo's colour ("#RRGGBB"). */
	static Png photo(String colour) throws Exception {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.decode(colour));
		g.fillOval(80, 40, 160, 160);
		g.dispose();
		return png(image);
	}

	static Png png(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Png(out.toByteArray());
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
