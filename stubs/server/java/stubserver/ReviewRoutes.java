/*
 * Serves store reviews and suggestions and the images attached to them, kept in the in-memory
 * Data. An upload's bytes are cut from the raw multipart body by filePart, stored base64 under a
 * generated img_ name, and served back at /images/{imgNm}. A review or suggestion may only name
 * images the same user uploaded. A review needs a settlement of that user at a store whose
 * evlUseYn is "Y", allows one review per settlement and menu, and needs a score from 1 to 5 for
 * every score item of the store. An entry with an answerCont can no longer be edited. Lists hand
 * out copies that add the store name and image URLs.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reviews (evaluations) and suggestions of a store, with their uploaded images: a review is of one
 * menu of one of the user's settlements at the store (the visit), a suggestion of the store itself.
 */
class ReviewRoutes {
	/** Where the app finds an uploaded image; the app sends back only the last path segment. */
	static final String IMAGE_URL = "https://localhost:" + StubServer.PORT + "/images/";
	static final String[][] SUGGEST_TYPES = {{"SGT01", "칭찬"}, {"SGT02", "불만"}, {"SGT99", "기타"}};

	static void register(StubServer s) throws Exception {
		// 21028 an image (multipart field imgFile), kept with its bytes until a review or suggestion names it
		s.user("POST", "/us/v1/images/upload", r -> {
			byte[] file = filePart(r.raw, "imgFile");
			if (file == null || file.length == 0)
				throw new ApiError(10001, "이미지 파일이 없습니다.");
			String sent = new String(r.raw, StandardCharsets.ISO_8859_1).replaceAll("(?s).*?filename=\"[^\"]*?(\\.\\w+)?\".*", "$1");
			String imgNm = "img_" + s.data.nextNo("images") + (sent.startsWith(".") ? sent.toLowerCase() : ".jpg");
			s.data.list("images").put(new JSONObject().put("imgNm", imgNm).put("usrNo", r.usrNo())
					.put("size", file.length).put("data", Base64.getEncoder().encodeToString(file)));
			return new JSONObject().put("imgNm", imgNm);
		});
		// an uploaded image's bytes, at the url the lists hand out, whatever the query (image loaders sign nothing)
		s.open("GET", "/images/{imgNm}", (Pages.PageHandler) r ->
				new Pages.Png(Base64.getDecoder().decode(s.data.need("images", "imgNm", r.seg(0)).getString("data"))));

		// 21030 the days the user paid at the store (newest first)
		s.user("GET", "/v1/stores/evl/{strNo}/visit", r -> {
			reviewedStore(s.data, r.segInt(0));
			List<String> days = new ArrayList<>();
			for (JSONObject sett : visits(s.data, r.usrNo(), r.segInt(0), null))
				if (!days.contains(Data.day(sett.getLong("posSettDt"))))
					days.add(Data.day(sett.getLong("posSettDt")));
			return new JSONObject().put("days", new JSONArray(days));
		});
		// 21031 the menus of that day's payments, each with whether the user reviewed it already
		s.user("GET", "/v1/stores/evl/{strNo}/visit/menus", r -> {
			JSONObject store = reviewedStore(s.data, r.segInt(0));
			JSONArray list = new JSONArray();
			for (JSONObject sett : visits(s.data, r.usrNo(), r.segInt(0), r.q("visitDay", ""))) {
				JSONArray menus = sett.optJSONArray("menus");
				for (int i = 0; menus != null && i < menus.length(); i++) {
					JSONObject m = menus.getJSONObject(i);
					boolean done = review(s.data, sett.getInt("posSettNo"), m.getInt("strMenuNo")) != null;
					list.put(new JSONObject().put("strNo", store.getInt("strNo")).put("strNm", store.getString("strNm"))
							.put("posSettNo", sett.getInt("posSettNo")).put("priceNo", m.getInt("strMenuNo"))
							.put("menuNm", m.getString("name")).put("orderMenu", time(sett.getLong("posSettDt")))
							.put("visitDay", Data.day(sett.getLong("posSettDt"))).put("evlYn", done ? "Y" : "N"));
				}
			}
			return new JSONObject().put("list", list);
		});
		// 21032 what a review scores at the store
		s.user("GET", "/v1/stores/evl/{strNo}/score/items", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject item : scoreItems(s.data, r.segInt(0)))
				list.put(item);
			return new JSONObject().put("list", list);
		});
		// 21033 my reviews, newest first
		s.user("GET", "/v1/stores/evl/us", r -> {
			JSONArray all = new JSONArray();
			JSONArray evls = s.data.list("evaluations");
			for (int i = evls.length() - 1; i >= 0; i--)
				if (evls.getJSONObject(i).getInt("usrNo") == r.usrNo())
					all.put(shownReview(s.data, evls.getJSONObject(i)));
			return Data.page("list", all, r);
		});
		// 21034 a review of one menu of a visit
		s.user("POST", "/v1/stores/evl", r -> {
			JSONObject in = r.json();
			JSONObject store = reviewedStore(s.data, in.optInt("strNo"));
			JSONObject sett = s.data.find("settlements", "posSettNo", in.optInt("posSettNo"));
			if (sett == null || sett.getInt("usrNo") != r.usrNo() || sett.getInt("strNo") != store.getInt("strNo"))
				throw new ApiError(10004, "방문 내역을 찾을 수 없습니다.");
			JSONObject menu = null;
			JSONArray menus = sett.optJSONArray("menus");
			for (int i = 0; menus != null && i < menus.length(); i++)
				if (menus.getJSONObject(i).getInt("strMenuNo") == in.optInt("priceNo"))
					menu = menus.getJSONObject(i);
			if (menu == null)
				throw new ApiError(10004, "주문한 메뉴를 찾을 수 없습니다.");
			if (review(s.data, sett.getInt("posSettNo"), menu.getInt("strMenuNo")) != null)
				throw new ApiError(10001, "이미 평가한 메뉴입니다.");
			JSONObject evl = new JSONObject().put("usrEvlNo", s.data.nextNo("evaluations")).put("usrNo", r.usrNo())
					.put("strNo", store.getInt("strNo")).put("posSettNo", sett.getInt("posSettNo"))
					.put("priceNo", menu.getInt("strMenuNo")).put("menuNm", menu.getString("name"))
					.put("visitDay", Data.day(sett.getLong("posSettDt"))).put("orderMenu", time(sett.getLong("posSettDt")))
					.put("regDt", System.currentTimeMillis() / 1000L);
			s.data.list("evaluations").put(fillReview(s.data, r, evl, in));
			return Data.done();
		});
		// 21035 a change of my review's text, photos and scores
		s.user("PUT", "/v1/stores/evl/{usrEvlNo}", r -> {
			JSONObject evl = mine(s.data, "evaluations", "usrEvlNo", r);
			if (!evl.optString("answerCont").isEmpty())
				throw new ApiError(10001, "답변이 달린 평가는 수정할 수 없습니다.");
			fillReview(s.data, r, evl, r.json());
			return Data.done();
		});
		// 21036 deleting my review
		s.user("DELETE", "/v1/stores/evl/{usrEvlNo}", r -> {
			remove(s.data, "evaluations", mine(s.data, "evaluations", "usrEvlNo", r));
			return Data.done();
		});

		// 21037 my suggestions, newest first
		s.user("GET", "/v1/stores/suggest/us", r -> {
			JSONArray all = new JSONArray();
			JSONArray list = s.data.list("suggestions");
			for (int i = list.length() - 1; i >= 0; i--)
				if (list.getJSONObject(i).getInt("usrNo") == r.usrNo()) {
					JSONObject sg = new JSONObject(list.getJSONObject(i).toString());
					sg.put("strNm", s.data.need("stores", "strNo", sg.getInt("strNo")).getString("strNm"))
							.put("suggestType", typeName(sg.getString("suggestTypeCode")))
							.put("answerYn", sg.optString("answerCont").isEmpty() ? "N" : "Y")
							.put("imgs", imageUrls(sg.optJSONArray("imgs")));
					all.put(sg);
				}
			return Data.page("list", all, r);
		});
		// 21038 a suggestion to a store
		s.user("POST", "/v1/stores/suggest", r -> {
			JSONObject in = r.json();
			JSONObject store = s.data.need("stores", "strNo", in.optInt("strNo"));
			if (!"Y".equals(store.optString("sugestUseYn")))
				throw new ApiError(10001, "건의를 받지 않는 매장입니다.");
			JSONObject sg = new JSONObject().put("suggestNo", s.data.nextNo("suggestions")).put("usrNo", r.usrNo())
					.put("strNo", store.getInt("strNo")).put("regDt", System.currentTimeMillis() / 1000L);
			s.data.list("suggestions").put(fillSuggestion(s.data, r, sg, in));
			return Data.done();
		});
		// 21039 a change of my suggestion's type, text and photos
		s.user("PUT", "/v1/stores/suggest/{suggestNo}", r -> {
			JSONObject sg = mine(s.data, "suggestions", "suggestNo", r);
			if (!sg.optString("answerCont").isEmpty())
				throw new ApiError(10001, "답변이 달린 건의는 수정할 수 없습니다.");
			fillSuggestion(s.data, r, sg, r.json());
			return Data.done();
		});
		// 21040 deleting my suggestion
		s.user("DELETE", "/v1/stores/suggest/{suggestNo}", r -> {
			remove(s.data, "suggestions", mine(s.data, "suggestions", "suggestNo", r));
			return Data.done();
		});
	}

	/** A store that takes reviews. */
	static JSONObject reviewedStore(Data d, int strNo) throws Exception {
		JSONObject store = d.need("stores", "strNo", strNo);
		if (!"Y".equals(store.optString("evlUseYn")))
			throw new ApiError(10001, "이용 평가를 받지 않는 매장입니다.");
		return store;
	}

	/** The user's settlements at the store (on the day, when given), newest first. */
	static List<JSONObject> visits(Data d, int usrNo, int strNo, String day) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = d.list("settlements");
		for (int i = 0; i < all.length(); i++) {
			JSONObject sett = all.getJSONObject(i);
			if (sett.optInt("usrNo") == usrNo && sett.optInt("strNo") == strNo
					&& (day == null || day.equals(Data.day(sett.getLong("posSettDt")))))
				out.add(sett);
		}
		out.sort((a, b) -> Long.compare(b.optLong("posSettDt"), a.optLong("posSettDt")));
		return out;
	}

	static JSONObject review(Data d, int posSettNo, int priceNo) throws Exception {
		JSONArray evls = d.list("evaluations");
		for (int i = 0; i < evls.length(); i++)
			if (evls.getJSONObject(i).getInt("posSettNo") == posSettNo && evls.getJSONObject(i).getInt("priceNo") == priceNo)
				return evls.getJSONObject(i);
		return null;
	}

	static List<JSONObject> scoreItems(Data d, int strNo) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = d.list("evlScoreItems");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("strNo") == strNo)
				out.add(all.getJSONObject(i));
		return out;
	}

	/** Sets a review's text, photos and scores (score items of its store only) from the app's body. */
	static JSONObject fillReview(Data d, Req r, JSONObject evl, JSONObject in) throws Exception {
		String cont = in.optString("cont").trim();
		if (cont.isEmpty())
			throw new ApiError(10001, "평가 내용이 없습니다.");
		JSONArray scores = new JSONArray();
		for (JSONObject item : scoreItems(d, evl.getInt("strNo"))) {
			double score = 0;
			JSONArray given = in.optJSONArray("scores");
			for (int i = 0; given != null && i < given.length(); i++)
				if (given.getJSONObject(i).optInt("scoreItemNo") == item.getInt("scoreItemNo"))
					score = given.getJSONObject(i).optDouble("score", 0);
			if (score < 1 || score > 5)
				throw new ApiError(10001, "점수는 1점에서 5점까지입니다.");
			scores.put(new JSONObject().put("scoreItemNo", item.getInt("scoreItemNo")).put("score", score));
		}
		return evl.put("cont", cont).put("imgs", ownImages(d, r, in)).put("scores", scores);
	}

	static JSONObject fillSuggestion(Data d, Req r, JSONObject sg, JSONObject in) throws Exception {
		String type = in.optString("suggestTypeCode");
		if (typeName(type) == null)
			throw new ApiError(10001, "건의 유형이 없습니다.");
		String cont = in.optString("suggestCont").trim();
		if (cont.isEmpty())
			throw new ApiError(10001, "건의 내용이 없습니다.");
		return sg.put("suggestTypeCode", type).put("suggestCont", cont).put("imgs", ownImages(d, r, in));
	}

	/** The image names of the body, each one the user uploaded. */
	static JSONArray ownImages(Data d, Req r, JSONObject in) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray imgs = in.optJSONArray("imgs");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			String name = imgs.getJSONObject(i).optString("imgNm");
			JSONObject img = d.find("images", "imgNm", name);
			if (img == null || img.getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "이미지를 찾을 수 없습니다: " + name);
			out.put(name);
		}
		return out;
	}

	/** Image names as the app shows them: [{imgNm: url, dpOrd}]. */
	static JSONArray imageUrls(JSONArray names) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; names != null && i < names.length(); i++)
			out.put(new JSONObject().put("imgNm", IMAGE_URL + names.getString(i)).put("dpOrd", i + 1));
		return out;
	}

	/** A review as the list shows it: store name, photo urls, each score with its item's text. */
	static JSONObject shownReview(Data d, JSONObject evl) throws Exception {
		JSONObject out = new JSONObject(evl.toString());
		out.put("strNm", d.need("stores", "strNo", evl.getInt("strNo")).getString("strNm"))
				.put("answerYn", evl.optString("answerCont").isEmpty() ? "N" : "Y").put("evlYn", "Y")
				.put("imgs", imageUrls(evl.optJSONArray("imgs")));
		JSONArray scores = new JSONArray();
		for (JSONObject item : scoreItems(d, evl.getInt("strNo"))) {
			JSONObject sc = new JSONObject(item.toString()).put("score", 0);
			JSONArray given = evl.optJSONArray("scores");
			for (int i = 0; given != null && i < given.length(); i++)
				if (given.getJSONObject(i).getInt("scoreItemNo") == item.getInt("scoreItemNo"))
					sc.put("score", given.getJSONObject(i).getDouble("score"));
			scores.put(sc);
		}
		return out.put("scores", scores);
	}

	/** The signed-in user's entry numbered by the path. */
	static JSONObject mine(Data d, String list, String key, Req r) throws Exception {
		JSONObject o = d.need(list, key, r.segInt(0));
		if (o.getInt("usrNo") != r.usrNo())
			throw new ApiError(10004, "대상을 찾을 수 없습니다.");
		return o;
	}

	static void remove(Data d, String list, JSONObject o) throws Exception {
		JSONArray a = d.list(list);
		for (int i = 0; i < a.length(); i++)
			if (a.get(i) == o) {
				a.remove(i);
				return;
			}
	}

	static String typeName(String code) {
		for (String[] t : SUGGEST_TYPES)
			if (t[0].equals(code))
				return t[1];
		return null;
	}

	static String time(long seconds) {
		return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000L));
	}

	/** The bytes of the named part of a multipart/form-data body. */
	static byte[] filePart(byte[] body, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int eol = text.indexOf("\r\n");
		if (!text.startsWith("--") || eol < 0)
			return null;
		String boundary = "\r\n" + text.substring(0, eol);
		for (int at = 0; (at = text.indexOf("name=\"" + name + "\"", at)) >= 0; at++) {
			int start = text.indexOf("\r\n\r\n", at);
			int end = start < 0 ? -1 : text.indexOf(boundary, start);
			if (end > 0)
				return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}
}
