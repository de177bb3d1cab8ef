package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Points: a cash's history, moving tickets to storage, sending points, point requests and their approval. */
class PointRoutes {
	static void register(StubServer s) throws Exception {
		// 1218 one point request that the user made or was asked
		s.user("GET", "/v1/users/{usrNo}/cashes/tr/{cashTrReqNo}", r -> {
			AuthRoutes.self(s.data, r);
			JSONObject req = s.data.need("pointRequests", "cashTrReqNo", r.seg(1));
			if (req.getJSONObject("reqUsr").getInt("usrNo") != r.usrNo()
					&& req.getJSONObject("respUsr").getInt("usrNo") != r.usrNo())
				throw new ApiError(10004, "대상을 찾을 수 없습니다.");
			return Data.page("list", new JSONArray().put(req), r);
		});
	}
}
