/*
 * Registers the sign-up and password routes, which need no session. The SMS steps run in order:
 * POST /v1/sms appends a six-digit code record, /v1/sms/auth marks the newest record for that
 * phone as verified, and join or the password reset then consumes the record by setting used, so
 * one code completes only one action. lastCode always takes the newest record for a phone, so an
 * older code stops working once a new one is sent. Phones are compared by their digits only.
 * Passwords must have at least 8 characters. A change must also differ from the current password
 * and from the login id.
 */
package stubserver;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up, SMS verification, password reset and change. An SMS request makes a fresh code and keeps
 * it in "smsCodes" with the text a phone would get; a run reads it there or delivers it as an SMS.
 */
class JoinRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) throws Exception {
		// 1209 the companies a phone number is already a member of
		s.open("GET", "/v1/phone/{hpNum}", r -> {
			JSONArray crps = new JSONArray();
			for (JSONObject u : AuthRoutes.usersOfPhone(s.data, r.seg(0))) {
				JSONObject c = s.data.corp(u.getInt("crpNo"));
				crps.put(new JSONObject().put("crpNo", c.getInt("crpNo")).put("crpNm", c.getString("crpNm"))
						.put("pubYn", c.optString("pubYn", "N")));
			}
			return new JSONObject().put("crps", crps);
		});
		// 1005 send a verification code by SMS; the app reads an answer that is no JSON as sent
		s.open("POST", "/v1/sms", r -> {
			String phone = r.json().optString("hpNum").replaceAll("[^0-9]", "");
			if (phone.length() < 9)
				throw new ApiError(12000, "인증번호를 보낼 수 없습니다.");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.data.list("smsCodes").put(new JSONObject().put("hpNum", phone).put("authNum", code)
					.put("authTypeCode", r.json().optString("authTypeCode"))
					.put("text", "유티켓 인증번호 [" + code + "]를 입력해 주세요.").put("verified", false));
			return "";
		});
		// 1210 check the code of the phone in the Basic credentials (phone:)
		s.open("POST", "/v1/sms/auth", r -> {
			JSONObject sms = lastCode(s.data, phoneOf(r));
			checkCode(sms, r);
			sms.put("verified", true);
			return Data.done();
		});
		// 1300 a company by its code
		s.open("GET", "/v6/corporations/{crpCd}", r -> {
			JSONObject c = corpByCode(s.data, r.seg(0));
			JSONObject out = new JSONObject();
			for (String k : new String[]{"crpNo", "crpNm", "partReqdYn", "companyNumReqdYn"})
				out.put(k, c.get(k));
			return out;
		});
		// 1301 the top departments of a company, or those under one department
		s.open("GET", "/v6/corporations/{crpNo}/crpPartstep", r -> parts(s.data, r, 0));
		s.open("GET", "/v6/corporations/{crpNo}/crpPartstep/{partNo}", r -> parts(s.data, r, r.segInt(1)));
		// 1400 is a login id taken?
		s.open("GET", "/v6/users/loginId/{id}", r ->
				new JSONObject().put("existsYn", s.data.find("users", "loginId", r.seg(0)) != null ? "Y" : "N"));
		// 1211 join with a verified phone (Basic phone:password)
		s.open("POST", "/v6/users", r -> join(s.data, r));
		// 1006 set a new password with the SMS code (Basic phone:newPassword); no JSON answer is success
		s.open("PUT", "/v6/passwords", r -> {
			String[] cred = r.basic();
			String phone = phoneOf(r);
			String crpNo = r.json().optString("crpNo", null);
			java.util.List<JSONObject> users = new java.util.ArrayList<>();
			for (JSONObject u : AuthRoutes.usersOfPhone(s.data, phone))
				if (crpNo == null || crpNo.equals(String.valueOf(u.getInt("crpNo"))))
					users.add(u);
			if (users.isEmpty())
				throw new ApiError(11003, "등록되지 않은 사용자입니다.");
			JSONObject sms = lastCode(s.data, phone);
			checkCode(sms, r);
			if (cred[1].length() < 8)
				throw new ApiError(13021, "비밀번호 형식이 올바르지 않습니다.");
			sms.put("used", true);
			for (JSONObject u : users)
				setPassword(u, cred[1]);
			return "";
		});
		// 1007 change the password (Basic current:new). The change screen drops the session key it
		// was handed before this call, so the current password is what proves the user.
		s.open("PUT", "/v6/users/{usrNo}/password", r -> {
			JSONObject u = s.data.user(r.segInt(0));
			String[] cred = r.basic();
			if (cred == null || !u.getString("password").equals(cred[0]))
				throw new ApiError(13011, "현재 비밀번호가 맞지 않습니다.");
			if (cred[1].equals(cred[0]))
				throw new ApiError(13019, "이전에 쓰던 비밀번호는 사용할 수 없습니다.");
			if (cred[1].length() < 8)
				throw new ApiError(13021, "비밀번호 형식이 올바르지 않습니다.");
			if (cred[1].equals(u.optString("loginId")))
				throw new ApiError(13022, "아이디와 같은 비밀번호는 사용할 수 없습니다.");
			setPassword(u, cred[1]);
			return Data.done();
		});
	}

	private static void setPassword(JSONObject u, String password) throws Exception {
		u.put("password", password).put("failCount", 0);
		u.remove("pwdChgCode");
		u.remove("pwdChgMsg");
	}

	/** The phone of the Basic credentials (phone:...). */
	private static String phoneOf(Req r) throws Exception {
		String[] cred = r.basic();
		if (cred == null || cred[0].isEmpty())
			throw new ApiError(10001, "잘못된 요청입니다.");
		return cred[0].replaceAll("[^0-9]", "");
	}

	/** The latest code sent to the phone. */
	private static JSONObject lastCode(Data d, String phone) throws Exception {
		JSONArray codes = d.list("smsCodes");
		for (int i = codes.length() - 1; i >= 0; i--)
			if (codes.getJSONObject(i).getString("hpNum").equals(phone))
				return codes.getJSONObject(i);
		throw new ApiError(12002, "인증 시간이 지났습니다. 인증번호를 다시 받아 주세요.");
	}

	/** The code in the body must be the one sent, not used yet. */
	private static void checkCode(JSONObject sms, Req r) throws Exception {
		if (sms.optBoolean("used") || !sms.getString("authNum").equals(r.json().optString("authNum").trim()))
			throw new ApiError(12001, "인증번호가 올바르지 않습니다.");
	}

	private static JSONObject corpByCode(Data d, String code) throws Exception {
		JSONArray corps = d.list("corporations");
		for (int i = 0; i < corps.length(); i++)
			if (corps.getJSONObject(i).optString("crpCd").equalsIgnoreCase(code))
				return corps.getJSONObject(i);
		throw new ApiError(11010, "회사 코드가 올바르지 않습니다.");
	}

	/** Departments of a company under a parent (0: the top ones), as {totalCount, list}. */
	private static JSONObject parts(Data d, Req r, int parent) throws Exception {
		JSONArray all = d.corp(r.segInt(0)).optJSONArray("parts");
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optInt("upCrpPartNo", 0) == parent)
				out.put(new JSONObject().put("crpPartNo", p.getInt("crpPartNo")).put("crpPartNm", p.getString("crpPartNm")));
		}
		return new JSONObject().put("totalCount", out.length()).put("list", out);
	}

	private static JSONObject join(Data d, Req r) throws Exception {
		String phone = phoneOf(r);
		String password = r.basic()[1];
		JSONObject body = r.json();
		JSONObject sms = lastCode(d, phone);
		if (!sms.optBoolean("verified") || sms.optBoolean("used"))
			throw new ApiError(12001, "인증번호가 올바르지 않습니다.");
		JSONObject corp = corpByCode(d, body.optString("crpCd"));
		for (JSONObject u : AuthRoutes.usersOfPhone(d, phone))
			if (u.getInt("crpNo") == corp.getInt("crpNo"))
				throw new ApiError(11008, "이미 등록된 전화번호입니다.");
		String loginId = body.optString("loginId");
		if (!loginId.isEmpty() && d.find("users", "loginId", loginId) != null)
			throw new ApiError(11007, "이미 사용 중인 아이디입니다.");
		if (password.length() < 8 || body.optString("usrNm").isEmpty() || body.optString("email").isEmpty())
			throw new ApiError(10001, "잘못된 요청입니다.");
		String partNm = "";
		JSONArray parts = corp.optJSONArray("parts");
		for (int i = 0; parts != null && i < parts.length(); i++)
			if (parts.getJSONObject(i).getInt("crpPartNo") == body.optInt("crpPartNo"))
				partNm = parts.getJSONObject(i).getString("crpPartNm");
		if ("Y".equals(corp.optString("partReqdYn")) && partNm.isEmpty())
			throw new ApiError(11009, "부서를 선택해 주세요.");
		JSONObject agreements = new JSONObject();
		for (String k : new String[]{"useAgreYn", "priAgreYn", "jnAgreYn", "lcAgreYn", "priSelAgreYn"})
			agreements.put(k, body.optString(k, "N"));
		int usrNo = d.nextNo("users");
		JSONObject u = new JSONObject().put("usrNo", usrNo).put("hpNum", phone).put("email", body.getString("email"))
				.put("password", password).put("usrNm", body.getString("usrNm")).put("crpNo", corp.getInt("crpNo"))
				.put("usrPart", partNm).put("positionNm", "").put("agreements", agreements);
		if (!loginId.isEmpty())
			u.put("loginId", loginId);
		if (body.has("crpPartNo"))
			u.put("crpPartNo", body.getInt("crpPartNo"));
		if (body.has("companyNum"))
			u.put("companyNum", body.getString("companyNum"));
		d.list("users").put(u);
		sms.put("used", true);
		return new JSONObject().put("usrNo", usrNo);
	}
}
