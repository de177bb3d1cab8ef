/*
 * Builds the bodies of the app's REST requests. Most methods return an org.json JSONObject, while
 * buildSearchParams and buildBaseParams return lists of BasicNameValuePair form pairs. Every
 * method is static and holds no state: each call creates fresh objects from its arguments, and
 * several read the current user number from AppPrefs.getUserSession(ctx). Optional fields are
 * generally left out, rather than sent empty, when a string is null or empty or a number is zero
 * or less. The payment builders share nested shapes (cash lists, meal-cash entries, gift coupons
 * checked against their total), and buildGroupPaymentJson hands the current user's share to
 * putOwnPayment.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// =====================================================================================================================
//    ParamBuilder -- REST API 요청 JSON 및 파라미터 생성.
// =====================================================================================================================
public abstract class ParamBuilder {
    //.................................................................................................................
    public static ArrayList buildSearchParams(String app_type, String app_secret, String expYn, String strNo, String pktYn, int offset, int limit) {
        // Pairs are added in a fixed order: appType, authKey, the encoded q filter, then offset
        // and limit as decimal strings.
        ArrayList params = new ArrayList();

        params.add(new BasicNameValuePair("appType", app_type));

        params.add(new BasicNameValuePair("authKey", app_secret));

        // q is a single query-string value. A null strNo becomes empty, and pktYn is appended only
        // when it is non-null and non-empty; for example expYn "Y", strNo null and pktYn "" give
        // "expYn=Y&strNo=".
        String q = "expYn=" + expYn;
        q += "&strNo=" + ((strNo == null) ? "" : strNo);
        if (pktYn != null && pktYn.equals("") == false)
            q += "&pktYn=" + pktYn;
        try {
            // The whole q string is URL-encoded as one value, so its '=' and '&' become %3D and
            // %26; the example above becomes expYn%3DY%26strNo%3D.
            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // rethrow passes the checked exception on without a throws clause, and the throw
            // keyword lets the compiler treat the branch as ending here.
            throw rethrow(e);
        }

        params.add(new BasicNameValuePair("offset", ""+offset));
        params.add(new BasicNameValuePair("limit", ""+limit));

        return params;
    }

    //.................................................................................................................
    public static JSONObject buildLoginIdJson(String loginId) throws JSONException {
        // With org.json, putting a null value removes the key, so a null loginId yields an empty
        // object.
        JSONObject json = new JSONObject();
        json.put("loginId", loginId);               // 로그인아이디
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildAuthNumJson(String auth_number, String authTypeCode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("authNum", auth_number);              // 승인번호
        json.put("authTypeCode", authTypeCode);        // 승인유형코드
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildJoinJson(String usrNm, String email, String companyNum, String crpCd, int crpPartNo, String loginId,
                                           String useAgreYn, String priAgreYn, String jnAgreYn, String lcAgreYn, String priSelAgreYn) throws JSONException {
        // companyNum and loginId are left out when null or empty, and crpPartNo is left out when
        // zero or negative. Every other argument is put as given, and a null among them leaves its
        // key absent.
        JSONObject json = new JSONObject();
        json.put("usrNm", usrNm);             // 사용자이름
        json.put("email", email);             // 이메일
        if (companyNum != null && !companyNum.equals(""))
            json.put("companyNum", companyNum);
        json.put("crpCd", crpCd);
        if (crpPartNo > 0)
            json.put("crpPartNo", crpPartNo);
        if (loginId != null && !loginId.equals(""))
            json.put("loginId", loginId);           // 로그인아이디
        json.put("useAgreYn", useAgreYn);
        json.put("priAgreYn", priAgreYn);
        json.put("jnAgreYn", jnAgreYn);
        json.put("lcAgreYn", lcAgreYn);
        json.put("priSelAgreYn", priSelAgreYn);

        return json;
    }

    //.................................................................................................................
    public static JSONObject buildPublicJoinJson(String usrNm, String email, String loginId,
                                                 String useAgreYn, String priAgreYn, String jnAgreYn, String lcAgreYn, String priSelAgreYn) throws JSONException {
        // Sends the same agreement keys as buildJoinJson, but loginId is always put and the
        // corporate code is the fixed constant here, with no companyNum or crpPartNo.
        JSONObject json = new JSONObject();
        json.put("usrNm", usrNm);             // 사용자이름
        json.put("email", email);             // 이메일
        json.put("loginId", loginId);         // 로그인아이디
        json.put("crpCd", "PUBLIC00");
        json.put("useAgreYn", useAgreYn);
        json.put("priAgreYn", priAgreYn);
        json.put("jnAgreYn", jnAgreYn);
        json.put("lcAgreYn", lcAgreYn);
        json.put("priSelAgreYn", priSelAgreYn);

        return json;
    }

    //.................................................................................................................
    public static JSONObject buildHpAuthJson(String siteLoginID, String phone_number, String auth_type_code) throws JSONException {
        // The siteLoginID argument is sent under the key "type". authTypeCode is left out only
        // when null, so an empty code is still sent as an empty string.
        JSONObject json = new JSONObject();
        json.put("type", siteLoginID);              // type
        json.put("hpNum", phone_number);        // 핸드폰 번호
        if (auth_type_code != null)
            json.put("authTypeCode", auth_type_code);   // 승인유형코드
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildSpayJson(String spayNm, String posYn) throws JSONException {
        // Each field is added only when PointFormatter.isNullOrEmpty returns false for it, so with
        // both missing the result is an empty object.
        JSONObject json = new JSONObject();
        if (PointFormatter.isNullOrEmpty(spayNm) == false)
            json.put("spayNm", spayNm);
        if (PointFormatter.isNullOrEmpty(posYn) == false)
            json.put("posYn", posYn);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildAgreementJson(String useAgreYn, String priAgreYn, String jnAgreYn, String lcAgreYn, String priSelAgreYn) throws JSONException {
        // Puts the same five agreement keys that the join builders send, each as given.
        JSONObject json = new JSONObject();
        json.put("useAgreYn", useAgreYn);
        json.put("priAgreYn", priAgreYn);
        json.put("jnAgreYn", jnAgreYn);
        json.put("lcAgreYn", lcAgreYn);
        json.put("priSelAgreYn", priSelAgreYn);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildSuggestJson(int strNo, int usrNo, String suggestTypeCode, String suggestCont, ArrayList imgs) throws JSONException {
        // strNo is left out when zero or negative, while usrNo is always sent. Each image entry
        // becomes its own object {"imgNm": entry}, and a null or empty imgs list leaves the key
        // out instead of sending an empty array.
        JSONObject json = new JSONObject();
        if (strNo > 0)
            json.put("strNo", strNo);   // 매장번호
        json.put("usrNo", usrNo);
        json.put("suggestTypeCode", suggestTypeCode);
        json.put("suggestCont", suggestCont);
        if (imgs != null && imgs.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < imgs.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("imgNm", imgs.get(i));
                a.put(j);
            }
            json.put("imgs", a);
        }
        return json;
    }

    //.................................................................................................................
    // 방문 등록하기
    public static JSONObject buildVisitJson(String visitDay, int strNo, int usrNo, int priceNo, int posSettNo, String orderMenu, String cont,
                                            ArrayList imgs, ArrayList scores) throws JSONException {
        // Each optional value is omitted when empty (TextUtils.isEmpty covers both null and length
        // zero) or when its number is zero or negative. usrNo and cont are always put.
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(visitDay))
            json.put("visitDay", visitDay);     // 방문일자

        if (strNo > 0)
            json.put("strNo", strNo);           // 매장번호
        json.put("usrNo", usrNo);               // 사용자번호
        if (priceNo > 0)
            json.put("priceNo", priceNo);       // 가격번호
        if (posSettNo > 0)
            json.put("posSettNo", posSettNo);   // POS 결제번호
        if (!TextUtils.isEmpty(orderMenu))
            json.put("orderMenu", orderMenu);   // 주문메뉴

        json.put("cont", cont);

        if (imgs != null && imgs.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < imgs.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("imgNm", imgs.get(i));
                a.put(j);
            }
            json.put("imgs", a);
        }
        // Every scores element must be a Map read by the keys "score" and "scoreItemNo". A missing
        // key gives null, and org.json treats a null put as removal, so that entry object simply
        // lacks the key.
        if (scores != null && scores.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < scores.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("score", ((Map) scores.get(i)).get("score"));
                j.put("scoreItemNo", ((Map) scores.get(i)).get("scoreItemNo"));
                a.put(j);
            }
            json.put("scores", a);
        }

        return json;
    }

    //.................................................................................................................
    public static JSONObject buildTicketJson(Context ctx, String usrNo, String strNo, int totalCash, String ticketCnt, ArrayList menus, String settGbCode, String strYn) throws JSONException {
        // menus elements go into the array as they are, so they must be values org.json can hold,
        // such as JSONObject, String or Number. A null or empty list leaves "menus" out.
        JSONObject json = new JSONObject();
        JSONArray menuList = null;
        if (menus != null && menus.size() > 0) {
            menuList = new JSONArray();
            for (int i = 0; i < menus.size(); i++)
                menuList.put(menus.get(i));
        }

        json.put("strYn", strYn);
        json.put("usrNo", usrNo);             // 사용자 번호
        json.put("strNo", strNo);             // 매장번호
        json.put("totalCash", totalCash);     // 총 금액
        json.put("ticketCnt", ticketCnt);     // 티켓 수
        if (menuList != null)
            json.put("menus", menuList);        // 메뉴 목록

        // The caller's settGbCode is sent under the key "settTypeCode", and only when it is
        // non-null.
        if (settGbCode != null)
            json.put("settTypeCode", settGbCode);         // 결제유형

        return json;
    }


    //.................................................................................................................
    public static JSONObject buildSiteAuthJson(Context ctx, int siteNo, int authNo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("siteNo", siteNo);           // 사업장 번호
        json.put("authNo", authNo);           // 사업장 승인번호
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildCrpAuthJson(String crpNo, String authNum) throws JSONException {
        JSONObject json = new JSONObject();
        // crpNo is optional and dropped when null or empty; authNum is always put.
        if (crpNo != null && crpNo.length() > 0)
            json.put("crpNo", crpNo);           // 사업장 번호
        json.put("authNum", authNum);           // 승인번호
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildGiftMsgJson(int gftCoupNo, String usrNo, String gftMsg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("gftCoupNo", gftCoupNo);
        json.put("usrNo", usrNo);
        json.put("gftMsg", gftMsg);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildGiftCoupJson(int coupSvNo, String usrNo, String gftCnt, String gftMsg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("coupSvNo", coupSvNo);
        json.put("usrNo", usrNo);
        json.put("gftCnt", gftCnt);
        json.put("gftMsg", gftMsg);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildNfcJson(String serial, String nfcNm, String crpNo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("serial", serial);             // NFC 시리얼 번호
        json.put("nfcNm", nfcNm);               // NFC 이름
        // TextUtils.isEmpty is true for both null and an empty string, so either one leaves crpNo
        // out.
        if (TextUtils.isEmpty(crpNo) == false)
            json.put("crpNo", crpNo);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildUsrJson(String usrNo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("usrNo", usrNo);             // 사용자번호
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildUcnStateJson(Context ctx, String ucnStCode) throws JSONException {
        JSONObject json = new JSONObject();
        // usrNo comes from the stored user session and is turned into a string by concatenating
        // with ""; a session number of 42 goes out as "42".
        json.put("usrNo", "" + AppPrefs.getUserSession(ctx).getUserNo());
        json.put("ucnStCode", ucnStCode);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildKeyJson(Context ctx, String type, String key) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("key", key);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildEntUsersJson(Context ctx, ArrayList list) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray a = new JSONArray();
        // list must not be null, and every element must be a Models.Entrustment. Each one becomes usrNo
        // plus useYn "Y" or "N".
        for (int i = 0; i < list.size(); i++) {
            Models.Entrustment ev = (Models.Entrustment)list.get(i);

            JSONObject j = new JSONObject();
            j.put("usrNo", ev.usrNo);
            j.put("useYn", ev.useYn ? "Y":"N");
            a.put(j);
        }
        // An empty list still yields "entUsers", holding an empty array.
        json.put("entUsers", a);
        return json;
    }

    //.................................................................................................................
    // 새로 추가한 위임자 목록 (usrNo 와 useYn "Y")
    public static JSONObject buildEntrustmentJson(Context ctx, ArrayList<Models.Entrustment> list) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray a = new JSONArray();
        // Unlike buildEntUsersJson, each entry's own useYn is not read; "Y" is sent for every
        // entry. list must not be null for the for-each loop.
        for (Models.Entrustment e : list) {
            JSONObject j = new JSONObject();
            j.put("usrNo", e.usrNo);
            j.put("useYn", "Y");
            a.put(j);
        }
        json.put("entUsers", a);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildMealCashJson(Context ctx, String strNo, int totalPosPrice, String settTypeCode, Models.MealCash meal1, Models.MealCash meal2) throws JSONException {
        // Builds up to two meal-cash entries in "cs". An argument that is null or has cash of zero
        // or less is skipped, and "cs" is still sent as an empty array when both are skipped.
        JSONObject json = new JSONObject();
        json.put("usrNo", "" + AppPrefs.getUserSession(ctx).getUserNo());
        json.put("strNo", strNo);             // 사업장 번호
        json.put("totalPosPrice", totalPosPrice);
        json.put("settTypeCode", settTypeCode);   // 결제 타입

        JSONArray a = new JSONArray();

        // Example: meal1 with cash 5000 and crpMealPoNo -1 gives
        // {"totalCash":5000,"mealCash":{"cash":5000,"pullDownYn":...}}, because a crpMealPoNo of
        // -1 keeps the number out.
        if (meal1 != null && meal1.cash > 0) {
            JSONObject m1 = new JSONObject();
            m1.put("totalCash", meal1.cash);         // 총 결재금액
            JSONObject mm1 = new JSONObject();
            if (meal1.crpMealPoNo != -1)
                mm1.put("crpMealPoNo", meal1.crpMealPoNo);    // 밀포인트 번호
            mm1.put("cash", meal1.cash);             // 결재금액
            mm1.put("pullDownYn", meal1.pullDownYn);       // 금액 차감여부
            m1.put("mealCash", mm1);                             // 밀포인트 정보
            a.put(m1);
        }

        // This entry has the same shape as the first and is appended after it, so the array order
        // is meal1 then meal2.
        if (meal2 != null && meal2.cash > 0) {
            JSONObject m2 = new JSONObject();
            m2.put("totalCash", meal2.cash);             // 총 결재금액
            JSONObject mm2 = new JSONObject();
            if (meal2.crpMealPoNo != -1)
                mm2.put("crpMealPoNo", meal2.crpMealPoNo);        // 밀포인트 번호
            mm2.put("cash", meal2.cash);                 // 결재금액
            mm2.put("pullDownYn", meal2.pullDownYn);           // 금액 차감여부
            m2.put("mealCash", mm2);                             // 밀포인트 정보
            a.put(m2);
        }

        json.put("cs", a);                    // 밀포인트 목록

        return json;
    }

    //.................................................................................................................
    // 매장 결제요청
    public static JSONObject buildPaymentJson(Context ctx, String strNo,
                                              Models.MealCash mealPoint, ArrayList svCashes, String ticketCnt, String ucnNo,
                                              int strDcRt, int dcPrevCash,
                                              ArrayList menus,
                                              boolean resrv, String resrvDateTime,
                                              int totalPosPrice, int totalCash, int totalSpPrice,
                                              ArrayList coupons, int mealCashDown,
                                              int sugpVl, int spayCash, int spayCardNo,
                                              String settTypeCode) throws JSONException {
        // Optional parts are added only when their amounts are positive or their values are
        // non-null. With every amount zero and every optional argument null or false, only usrNo,
        // strNo and totalPosPrice are sent.
        JSONObject json = new JSONObject();
        JSONArray cs = new JSONArray();
        // spay is created up front but attached only when spayCash is positive; spayCardNo is sent
        // as given, with no range check here.
        JSONObject spay = new JSONObject();

        json.put("usrNo", "" + AppPrefs.getUserSession(ctx).getUserNo());
        json.put("strNo", strNo);             // 사업장 번호
        json.put("totalPosPrice", totalPosPrice);

        if (settTypeCode != null)
            json.put("settTypeCode", settTypeCode);   // 결제 타입

        if (strDcRt > 0)
            json.put("strDcRt", strDcRt);   // 할인율

        if (dcPrevCash > 0)
            json.put("dcPrevCash", dcPrevCash);   // 할인선결재 금액

        if (menus != null && menus.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < menus.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("strMenuNo", ((Models.MenuSimple) menus.get(i)).strMenuNo);                      // 메뉴 번호
                j.put("cnt", ((Models.MenuSimple) menus.get(i)).cnt);                            // 구매 개수
                // Toppings are optional per menu: a null or empty toppingNos array leaves
                // strMenuToppNos out of that menu's object.
                int[] toppArr = ((Models.MenuSimple) menus.get(i)).toppingNos;
                if (toppArr != null && toppArr.length > 0) {
                    JSONArray array = new JSONArray();
                    for (int toppNo : toppArr) {
                        array.put(toppNo);                                      // 토핑번호
                    }
                    j.put("strMenuToppNos", array);                                       // 메뉴 토핑
                }
                a.put(j);
            }
            json.put("menus", a);
        }

        // 밀캐시 결제
        if (totalCash > 0) {
            // This entry's mealCash always carries pullDownYn "N". Its cash comes from
            // mealPoint.cash, not from totalCash, and with mealPoint null it carries nothing but
            // pullDownYn.
            JSONObject m = new JSONObject();
            m.put("totalCash", totalCash);         // 총 결재금액

            // 밀포인트 정보
            JSONObject mm = new JSONObject();
            if (mealPoint != null) {
                mm.put("crpMealPoNo", mealPoint.crpMealPoNo);    // 밀포인트 번호
                mm.put("cash", mealPoint.cash);     // 결재 금액
            }
            mm.put("pullDownYn", "N");       // 금액 차감여부
            m.put("mealCash", mm);

            // 밀캐시 정보
            if (svCashes != null && svCashes.size() > 0) {
                // svCashes elements must be Models.SvCash, each becoming {cashSvNo, cash}.
                // ticketCnt is added to this entry only when it is non-empty and not the string
                // "0".
                JSONArray aa = new JSONArray();
                for (int i = 0; i < svCashes.size(); i++) {
                    JSONObject j = new JSONObject();
                    j.put("cashSvNo", ((Models.SvCash) svCashes.get(i)).cashSvNo);       // 밀캐시 번호
                    j.put("cash", ((Models.SvCash) svCashes.get(i)).cash);           // 결재 금액
                    aa.put(j);
                }
                m.put("svCashList", aa);
            }


            // 티켓 사용 개수
            if (ticketCnt != null && ticketCnt.length() > 0 && ticketCnt.equals("0") == false)
                m.put("ticketCnt", ticketCnt);

            cs.put(m);
        }

        // 밀캐시 Pulldown 결제
        if (mealCashDown > 0) {
            // The pull-down entry reuses mealPoint's number but takes its cash from mealCashDown,
            // not from mealPoint.cash, and marks pullDownYn "Y". For example, totalCash 8000 and
            // mealCashDown 2000 put two entries in cs, with the "N" entry first.
            JSONObject m = new JSONObject();
            m.put("totalCash", mealCashDown);         // 총 결재금액

            // 밀포인트 정보
            JSONObject mm = new JSONObject();
            if (mealPoint != null) {
                mm.put("crpMealPoNo", mealPoint.crpMealPoNo);    // 밀포인트 번호
                mm.put("cash", mealCashDown);     // 결재 금액
            }
            mm.put("pullDownYn", "Y");       // 금액 차감여부
            m.put("mealCash", mm);

            cs.put(m);
        }

        // cs is attached only when at least one entry was built, so with neither the key is absent
        // rather than an empty array.
        if (totalCash > 0 || mealCashDown > 0)
            json.put("cs", cs);

        if (totalSpPrice > 0) {
            JSONObject j = new JSONObject();
            j.put("totalSpPrice", totalSpPrice);

            JSONArray w = new JSONArray();
            // tsp sums each coupon's spPrice, so coupons must be non-null here and hold
            // Models.SizeRange. Example: totalSpPrice 3000 with coupons of 1000 and 2000 gives tsp
            // 3000; with only the 1000 coupon, gftCoups carries just totalSpPrice.
            int tsp = 0;
            if (coupons.size() > 0) {
                for (int i = 0; i < coupons.size(); i++) {
                    JSONObject k = new JSONObject();
                    k.put("gftCoupNo", ((Models.SizeRange) coupons.get(i)).coupNo);         // 선물할인권 번호
                    k.put("spPrice", ((Models.SizeRange) coupons.get(i)).spPrice);           // 선물할인권 차감금액
                    w.put(k);
                    tsp += ((Models.SizeRange) coupons.get(i)).spPrice;
                }
            }

            // 쿠폰 차감금액 합계가 총액과 같을 때만 목록을 보낸다
            if (totalSpPrice == tsp)
                j.put("coupList", w);

            json.put("gftCoups", j);
        }
        if (ucnNo != null && ucnNo.length() > 0)
            json.put("ucnNo", ucnNo);             // 사용자 카드번호

        // resrvDateTime is sent as given when resrv is true, and a null value leaves that key out.
        if (resrv) {
            json.put("resrvYn", "Y");               // 예약유무
            json.put("resrvDateTime", resrvDateTime);  // 예약일시
        }

        // sugpVl is nested as {"sugp":{"sugpVl":n}}, and only when it is positive.
        if (sugpVl > 0) {
            JSONObject j = new JSONObject();
            j.put("sugpVl", sugpVl);
            json.put("sugp", j);
        }

        if (spayCash > 0) {
            spay.put("spayCardNo", spayCardNo);     // spay 카드번호
            spay.put("cash", spayCash);             // 사용 금액
            json.put("spay", spay);
        }

        return json;
    }

    //.................................................................................................................
    public static JSONObject buildMealPaymentJson(Context ctx, String strNo,
                                                  Models.MealCash mealPoint, ArrayList svCashes, String ticketCnt, String ucnNo,
                                                  int strDcRt, int dcPrevCash, int scGdsNo, ArrayList menus, int totalCashOverride, String settTypeCode) throws JSONException {
        // totCash adds mealPoint.cash and every svCash amount. Example: mealPoint 3000 with
        // svCashes of 2000 and 1000 gives totalCash 6000, unless totalCashOverride is positive
        // (say 5500), which is sent instead.
        JSONObject json = new JSONObject();
        JSONObject pPoint = null;
        JSONArray pCashes = null;
        int totCash = 0;

        if (mealPoint != null) {
            pPoint = new JSONObject();
            pPoint.put("crpMealPoNo", mealPoint.crpMealPoNo);
            pPoint.put("cash", mealPoint.cash);
            totCash += mealPoint.cash;
        }

        // svCashList is always sent, as an empty array when svCashes is null.
        pCashes = new JSONArray();

        if (svCashes != null) {
            for (int i = 0; i < svCashes.size(); i++) {
                JSONObject x = new JSONObject();
                x.put("cashSvNo", ((Models.SvCash) svCashes.get(i)).cashSvNo);
                x.put("cash", ((Models.SvCash) svCashes.get(i)).cash);
                totCash += ((Models.SvCash) svCashes.get(i)).cash;
                pCashes.put(x);
            }
        }

        if (totalCashOverride > 0)
            json.put("totalCash", totalCashOverride);             // 총 결재금액
        else
            json.put("totalCash", totCash);             // 총 결재금액

        json.put("usrNo", "" + AppPrefs.getUserSession(ctx).getUserNo());
        json.put("strNo", strNo);             // 사업장 번호
        // Putting a null pPoint removes the key, so mealCash is absent when mealPoint is null; a
        // null ticketCnt is left out the same way.
        json.put("mealCash", pPoint);           // 밀포인트 정보
        json.put("svCashList", pCashes);        // 밀캐시 정보

        json.put("ticketCnt", ticketCnt);        // 티켓 사용 개수

        if (ucnNo != null && ucnNo.length() > 0)
            json.put("ucnNo", ucnNo);             // 사용자 카드번호

        if (strDcRt > 0)
            json.put("strDcRt", strDcRt);   // 할인율

        if (dcPrevCash > 0)
            json.put("dcPrevCash", dcPrevCash);   // 할인선결재 금액

        if (scGdsNo > 0)
            json.put("scGdsNo", scGdsNo);   // 전용상품 번호 (0보다 크면 적용됨)

        // Unlike buildPaymentJson, menus here carry only strMenuNo and cnt, with no toppings.
        if (menus != null && menus.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < menus.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("strMenuNo", ((Models.MenuSimple) menus.get(i)).strMenuNo);                            // 메뉴 번호
                j.put("cnt", ((Models.MenuSimple) menus.get(i)).cnt);
                a.put(j);
            }
            json.put("menus", a);
        }

        if (settTypeCode != null)
            json.put("settTypeCode", settTypeCode);   // 결제유형

        return json;
    }

    //.................................................................................................................
    // 여러 사용자 결제 요청
    public static JSONObject buildGroupPaymentJson(Context ctx, String strNo, ArrayList users, String memo, String settTypeCode,
                                                   ArrayList menus, ArrayList svCashes, int spayCash, int totalSpPrice,
                                                   int pullDownCash, int sugpVl, ArrayList coupons, int spayCardNo) throws JSONException {
        JSONObject json = new JSONObject();
        // The session user number is read once. It goes out as a string in the top-level usrNo and
        // is compared with each user.usrNo to find the current user's own entry.
        int myUsrNo = AppPrefs.getUserSession(ctx).getUserNo();
        json.put("usrNo", "" + myUsrNo);
        json.put("strNo", strNo);             // 사업장 번호

        JSONArray a = new JSONArray();
        boolean meIncluded = false;
        // Every element of users must be a Models.UserInfo. Any other element fails the cast while
        // iterating.
        for (Models.UserInfo user : (ArrayList<Models.UserInfo>) users) {
            JSONObject u = new JSONObject();
            u.put("usrNo", user.usrNo);
            // reqCash and reqCnt are strings and are left out when null, empty or "0".
            if (user.reqCash != null && user.reqCash.length() > 0 && !user.reqCash.equals("0"))
                u.put("reqCash", user.reqCash);
            if (user.reqCnt != null && user.reqCnt.length() > 0 && !user.reqCnt.equals("0"))
                u.put("reqCnt", user.reqCnt);

            // 본인 항목에만 결제수단 정보를 붙인다
            if (user.usrNo == myUsrNo) {
                // Payment parts go on every entry whose usrNo matches, so a current user listed
                // twice would carry them on both entries.
                putOwnPayment(u, svCashes, spayCash, totalSpPrice, pullDownCash, sugpVl, coupons, spayCardNo);
                meIncluded = true;
            }
            a.put(u);
        }

        // 목록에 본인이 없으면 본인 항목을 추가한다
        if (!meIncluded) {
            // When the current user is not among users, a new entry is appended after all others,
            // with usrNo and the payment parts but no reqCash or reqCnt.
            JSONObject u = new JSONObject();
            u.put("usrNo", myUsrNo);
            putOwnPayment(u, svCashes, spayCash, totalSpPrice, pullDownCash, sugpVl, coupons, spayCardNo);
            a.put(u);
        }
        json.put("users", a);

        if (memo != null)
            json.put("memo", memo);

        if (settTypeCode != null)
            json.put("settTypeCode", settTypeCode);

        // elements must be Models.MenuSimple. Menus with cnt of zero or less are skipped, and
        // "menus" is left out when none remain.
        if (menus != null && menus.size() > 0) {
            JSONArray ma = new JSONArray();
            for (Models.MenuSimple menu : (ArrayList<Models.MenuSimple>) menus) {
                if (menu.cnt > 0) {
                    JSONObject j = new JSONObject();
                    j.put("cnt", menu.cnt);
                    j.put("strMenuNo", menu.strMenuNo);
                    ma.put(j);
                }
            }
            if (ma.length() > 0)
                json.put("menus", ma);
        }

        return json;
    }

    /** The current user's own pay parts of a group payment: cashes, gift coupons, pull-down cash, support points and spay. */
    private static void putOwnPayment(JSONObject u, ArrayList svCashes, int spayCash, int totalSpPrice, int pullDownCash,
                                      int sugpVl, ArrayList coupons, int spayCardNo) throws JSONException {
        // u is filled in place and nothing is returned. Each part is added only when its amount is
        // positive or its list is non-empty, so with all zero u keeps only what the caller already
        // put.
        if (svCashes != null && svCashes.size() > 0) {
            JSONArray aa = new JSONArray();
            for (Models.SvCash sc : (ArrayList<Models.SvCash>) svCashes) {
                JSONObject j = new JSONObject();
                j.put("cashSvNo", sc.cashSvNo);
                j.put("cash", sc.cash);
                aa.put(j);
            }
            u.put("svCashList", aa);
        }
        if (totalSpPrice > 0) {
            JSONObject j = new JSONObject();
            j.put("totalSpPrice", totalSpPrice);

            JSONArray w = new JSONArray();
            int tsp = 0;
            // coupons must be non-null whenever totalSpPrice is positive. coupList follows the
            // same sum check as buildPaymentJson, so a total of 3000 against coupons summing to
            // 2500 sends gftCoups with only totalSpPrice.
            if (coupons.size() > 0) {
                for (int i = 0; i < coupons.size(); i++) {
                    JSONObject k = new JSONObject();
                    k.put("gftCoupNo", ((Models.SizeRange) coupons.get(i)).coupNo);
                    k.put("spPrice", ((Models.SizeRange) coupons.get(i)).spPrice);
                    tsp += ((Models.SizeRange) coupons.get(i)).spPrice;
                    w.put(k);
                }
            }

            if (totalSpPrice == tsp)
                j.put("coupList", w);

            u.put("gftCoups", j);
        }
        // Here the pull-down amount is a plain number on the user entry, not a separate cs entry
        // as in buildPaymentJson.
        if (pullDownCash > 0)
            u.put("pullDownCash", pullDownCash);
        if (sugpVl > 0) {
            JSONObject j = new JSONObject();
            j.put("sugpVl", sugpVl);
            u.put("sugp", j);
        }
        // spay needs both a positive spayCash and a spayCardNo of zero or more; a negative card
        // number drops the whole spay part.
        if (spayCash > 0 && spayCardNo >= 0) {
            JSONObject j = new JSONObject();
            j.put("spayCardNo", spayCardNo);
            j.put("cash", spayCash);
            u.put("spay", j);
        }
    }

    //.................................................................................................................
    public static JSONObject buildPosSettleJson(String reqSettle) throws JSONException {
        JSONObject json = new JSONObject();
        // reqSettle must not be null. Only the exact, case-sensitive "Y" sets the settle state
        // code; any other value, such as "N" or "y", sends reqCancel true instead.
        if (reqSettle.equals("Y"))
            json.put("posSettStCode", "A0001");
        else
            json.put("reqCancel", true);
        return json;
    }

    //.................................................................................................................
    // 예약 상태 변경 (R0004 취소, R0003 완료)
    public static JSONObject buildReservCancelJson(String resrvStateCode, String reason) throws JSONException {
        JSONObject json = new JSONObject();
        // Both values are put as given, and a null reason leaves its key out.
        json.put("resrvStateCode", resrvStateCode);
        json.put("reason", reason);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildCashReplyJson(int respUsrNo, int reqCash) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("respUsrNo", respUsrNo);   // 상대방 사용자번호
        json.put("reqCash", reqCash);   // 요청 금액
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildCashRequestJson(int reqUsrNo, ArrayList al) throws JSONException {
        // Each Models.SvCash in al becomes {cashSvNo, trCash}, with its cash sent under trCash. A
        // null al still yields "cashes" as an empty array.
        JSONObject json = new JSONObject();
        json.put("reqUsrNo", reqUsrNo);
        JSONArray a = new JSONArray();
        if (al != null) {
            for (int i = 0; i < al.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("cashSvNo", ((Models.SvCash)al.get(i)).cashSvNo);
                j.put("trCash", ((Models.SvCash)al.get(i)).cash);
                a.put(j);
            }
        }
        json.put("cashes", a);
        return json;
    }

    //.................................................................................................................
    public static JSONObject buildCashTrReqJson(int cashTrReqNo, ArrayList al) throws JSONException {
        JSONObject json = new JSONObject();
        // The cashes array is built the same way as in buildCashRequestJson, but the body is keyed
        // by the transfer request number instead of the requesting user.
        json.put("cashTrReqNo", cashTrReqNo);
        JSONArray a = new JSONArray();
        if (al != null) {
            for (int i = 0; i < al.size(); i++) {
                JSONObject j = new JSONObject();
                j.put("cashSvNo", ((Models.SvCash)al.get(i)).cashSvNo);
                j.put("trCash", ((Models.SvCash)al.get(i)).cash);
                a.put(j);
            }
        }
        json.put("cashes", a);
        return json;
    }
    //.................................................................................................................
    // 지원 포인트 환불 요청 (필드명은 환불 목록 응답과 같다)
    public static JSONObject buildRefundJson(Context ctx, int strNo, int rfPrice, String rfBankNm, String rfBankNum, String rfUsrNm, String rfHpNum) throws JSONException {
        // All six fields are put unconditionally, and any null value leaves its key out.
        JSONObject json = new JSONObject();
        json.put("strNo", strNo);
        json.put("rfPrice", rfPrice);
        json.put("rfBankNm", rfBankNm);
        json.put("rfBankNum", rfBankNum);
        json.put("rfUsrNm", rfUsrNm);
        json.put("rfHpNum", rfHpNum);
        return json;
    }

    //.................................................................................................................
    // HTTP Basic 인증용 Authorization 헤더 생성.
    public static String basicAuthHeader(String credentials) {
        // Only the scheme prefix is added, so credentials must already be joined in the Basic
        // "id:password" form before encoding.
        return "Basic " + Base64Util.encodeBase64(credentials);
    }


    //.................................................................................................................
    // 사용자 알림번호 목록
    public static JSONObject buildNotiDeleteJson(Context ctx, ArrayList notis) throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray a = new JSONArray();
        // notis must not be null, and each element must be a String holding a decimal integer. A
        // non-numeric one makes Integer.parseInt throw NumberFormatException and no object is
        // returned. Example: ["12","7"] gives usrNotiNos [12,7].
        for (int i = 0; i < notis.size(); i++)
            a.put(Integer.parseInt((String)notis.get(i)));

        json.put("usrNotiNos", a);

        return json;
    }

    //.................................................................................................................
    public static ArrayList buildBaseParams(String app_type, String app_secret) {
        ArrayList params = new ArrayList();

        // These are the same two leading pairs as in buildSearchParams, for requests that need no
        // query or paging.
        params.add(new BasicNameValuePair("appType", app_type));
        params.add(new BasicNameValuePair("authKey", app_secret));

        return params;
    }

    //.................................................................................................................
    // checked 예외를 선언 없이 그대로 다시 던진다
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original checked exception is thrown unchanged. The declared RuntimeException is
        // never returned; the return type exists so callers can write throw rethrow(e).
        throw (T) thrown;
    }

}
