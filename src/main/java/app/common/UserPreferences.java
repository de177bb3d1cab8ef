/*
 * Stores and reads the signed-in session as key-value pairs in one private SharedPreferences file,
 * with each getter and setter pair sharing one literal key. Every setter opens and applies its own
 * editor, so values written one after another become separate edits, not one transaction. Getters
 * fall back to fixed defaults when a key was never written: "N" for the Yn texts, false for the
 * boolean flags, null for names and codes, 0 for most numbers. Login state is judged only by the
 * auth key, and logging out wipes every key except the stored user agent.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's session, kept in SharedPreferences: auth key, user and company numbers, the
 * company flags of request 1231 (GET /v6/users/{usrNo}/corporation), the user figures of request
 * 1012, the push token, the WebView user agent and a few screen states. AppPrefs.getUserSession(ctx)
 * returns the one instance.
 */
public class UserPreferences {
    /**
     * Name of the preferences file; any other code that opens the same name reads and changes
     * these same values.
     */
    public static final String FILE_NAME = "UserSession";
    /**
     * Shared by the getter, the setter, the presence check and clearUserData, which reads this key
     * and writes it back.
     */
    private static final String KEY_USER_AGENT = "userAgent";

    private final SharedPreferences prefs;

    /**
     * Opens the file through the application context, and uses the passed context only when
     * getApplicationContext returns null; MODE_PRIVATE keeps the file to this app.
     */
    public UserPreferences(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lets every text getter state its key and its default in one place; the default comes back
     * whenever the key is absent.
     */
    private String getText(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Each call opens its own editor and applies it, so readers see the value at once while the
     * disk write happens later; passing null removes the key.
     */
    private void putText(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putNumber(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * True while an auth key is stored.
     */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats a missing key and a stored empty string the same way, so both
        // count as logged out.
        return !TextUtils.isEmpty(getAuthKey());
    }

    /**
     * Logs the user out: removes everything but the stored user agent.
     */
    public void clearUserData() {
        // The user agent is read first because clear wipes the whole file.
        String userAgent = prefs.getString(KEY_USER_AGENT, null);
        // The editor runs clear before its puts, whatever order they were called in, so the user
        // agent survives; if none was stored, putting null just leaves the key absent.
        prefs.edit().clear().putString(KEY_USER_AGENT, userAgent).apply();
    }

    public boolean hasUserAgent() {
        // Empty and missing values count alike, which matches the fallback in getUserAgent.
        return !TextUtils.isEmpty(prefs.getString(KEY_USER_AGENT, null));
    }

    /**
     * The stored WebView user agent, else the system's HTTP agent.
     */
    public String getUserAgent(Context context) {
        String value = prefs.getString(KEY_USER_AGENT, null);
        // Falls back to the JVM http.agent property, or to an empty string when that is unset too,
        // so the result is never null.
        if (TextUtils.isEmpty(value)) value = System.getProperty("http.agent", "");
        return value;
    }

    public void setUserAgent(String userAgent) {
        putText(KEY_USER_AGENT, userAgent);
    }

    public boolean isRouteFindEnabled() {
        // Reads the mapNaviYn key that setMapNaviYn writes; false when it was never written.
        return prefs.getBoolean("mapNaviYn", false);
    }

    public void setMapNaviYn(boolean value) {
        putFlag("mapNaviYn", value);
    }

    /**
     * Store-point (sugp) mode of the user.
     */
    public boolean isStorePointMode() {
        // Reads the sugpYn key that setSugpYn writes; false when it was never written.
        return prefs.getBoolean("sugpYn", false);
    }

    public void setSugpYn(boolean value) {
        putFlag("sugpYn", value);
    }

    public void setSpayYn(boolean value) {
        putFlag("spayYn", value);
    }

    public boolean isSpayYn() {
        // Unlike most flags here, spayYn is stored as a boolean rather than a "Y"/"N" string, so
        // callers test it directly.
        return prefs.getBoolean("spayYn", false);
    }

    /**
     * Whether closing a payment web page goes back to the main screen; nothing stores it yet, so "N".
     */
    public String getMoveToMainYn() {
        return getText("moveToMainYn", "N");
    }

    /**
     * Whether the web page screen runs its load-done step at once; nothing stores it yet, so false.
     */
    public boolean shouldRunLoadDone() {
        return prefs.getBoolean("runLoadDone", false);
    }

    /**
     * Null when no one has logged in or after clearUserData; isLoggedIn treats null and empty
     * alike.
     */
    public String getAuthKey() {
        return getText("authKey", null);
    }

    public void setAuthKey(String value) {
        putText("authKey", value);
    }

    /**
     * Defaults to "00000" instead of null, so callers get a five-character text even before a code
     * is stored.
     */
    public String getCashUtCode() {
        return getText("cashUtCode", "00000");
    }

    public void setCashUtCode(String value) {
        putText("cashUtCode", value);
    }

    /**
     * Like the other Yn getters, this returns the string "N" when the key was never set, so
     * callers compare with "Y" and do not check for null.
     */
    public String getMealYn() {
        return getText("mealYn", "N");
    }

    public void setMealYn(String value) {
        putText("mealYn", value);
    }

    public String getDirCashYn() {
        return getText("dirCashYn", "N");
    }

    public void setDirCashYn(String value) {
        putText("dirCashYn", value);
    }

    public String getCashYn() {
        return getText("cashYn", "N");
    }

    public void setCashYn(String value) {
        putText("cashYn", value);
    }

    public String getScYn() {
        return getText("scYn", "N");
    }

    public void setScYn(String value) {
        putText("scYn", value);
    }

    public String getCouponYn() {
        return getText("couponYn", "N");
    }

    public void setCouponYn(String value) {
        putText("couponYn", value);
    }

    public String getMealMaxViewYn() {
        return getText("mealMaxViewYn", "N");
    }

    public void setMealMaxViewYn(String value) {
        putText("mealMaxViewYn", value);
    }

    /**
     * Null when no logo URL has been saved, so callers must handle the missing case.
     */
    public String getLogoUrl() {
        return getText("logoUrl", null);
    }

    public void setLogoUrl(String value) {
        putText("logoUrl", value);
    }

    public String getUcnYn() {
        return getText("ucnYn", "N");
    }

    public void setUcnYn(String value) {
        putText("ucnYn", value);
    }

    public String getUcnDgtYn() {
        return getText("ucnDgtYn", "N");
    }

    public void setUcnDgtYn(String value) {
        putText("ucnDgtYn", value);
    }

    public String getAddr() {
        return getText("addr", null);
    }

    public void setAddr(String value) {
        putText("addr", value);
    }

    public String getCashPktCode() {
        return getText("cashPktCode", null);
    }

    public void setCashPktCode(String value) {
        putText("cashPktCode", value);
    }

    public String getCashUtPriceEpsYn() {
        return getText("cashUtPriceEpsYn", "N");
    }

    public void setCashUtPriceEpsYn(String value) {
        putText("cashUtPriceEpsYn", value);
    }

    public String getCashTrUseYn() {
        return getText("cashTrUseYn", "N");
    }

    public void setCashTrUseYn(String value) {
        putText("cashTrUseYn", value);
    }

    public String getUcnMemoYn() {
        return getText("ucnMemoYn", "N");
    }

    public void setUcnMemoYn(String value) {
        putText("ucnMemoYn", value);
    }

    public String getSalaryDdtYn() {
        return getText("salaryDdtYn", "N");
    }

    public void setSalaryDdtYn(String value) {
        putText("salaryDdtYn", value);
    }

    /**
     * Returned as text exactly as stored; null until a start day is set.
     */
    public String getSalaryDdtStartDay() {
        return getText("salaryDdtStartDay", null);
    }

    public void setSalaryDdtStartDay(String value) {
        putText("salaryDdtStartDay", value);
    }

    public String getSalaryDdtEndDay() {
        return getText("salaryDdtEndDay", null);
    }

    public void setSalaryDdtEndDay(String value) {
        putText("salaryDdtEndDay", value);
    }

    public String getMenuCkYn() {
        return getText("menuCkYn", "N");
    }

    public void setMenuCkYn(String value) {
        putText("menuCkYn", value);
    }

    public String getPointHideYn() {
        return getText("pointHideYn", "N");
    }

    public void setPointHideYn(String value) {
        putText("pointHideYn", value);
    }

    public String getPullDownYn() {
        return getText("pullDownYn", "N");
    }

    public void setPullDownYn(String value) {
        putText("pullDownYn", value);
    }

    public String getCrpCoupNm() {
        return getText("crpCoupNm", null);
    }

    public void setCrpCoupNm(String value) {
        putText("crpCoupNm", value);
    }

    public String getCrpCoupSvYn() {
        return getText("crpCoupSvYn", "N");
    }

    public void setCrpCoupSvYn(String value) {
        putText("crpCoupSvYn", value);
    }

    public String getResrvUseYn() {
        return getText("resrvUseYn", "N");
    }

    public void setResrvUseYn(String value) {
        putText("resrvUseYn", value);
    }

    public String getCateExpCode() {
        return getText("cateExpCode", null);
    }

    public void setCateExpCode(String value) {
        putText("cateExpCode", value);
    }

    public String getUsrNm() {
        return getText("usrNm", null);
    }

    public void setUsrNm(String value) {
        putText("usrNm", value);
    }

    public String getCrpNm() {
        return getText("crpNm", null);
    }

    public void setCrpNm(String value) {
        putText("crpNm", value);
    }

    public String getUsrPart() {
        return getText("usrPart", null);
    }

    public void setUsrPart(String value) {
        putText("usrPart", value);
    }

    /**
     * Push token as last stored; clearUserData removes it along with the rest of the session.
     */
    public String getPushToken() {
        return getText("pushToken", null);
    }

    public void setPushToken(String value) {
        putText("pushToken", value);
    }

    public String getLoginId() {
        return getText("loginId", null);
    }

    public void setLoginId(String value) {
        putText("loginId", value);
    }

    public String getUseParts() {
        return getText("useParts", null);
    }

    public void setUseParts(String value) {
        putText("useParts", value);
    }

    /**
     * Returns 0 when no user number is stored, which is what a cleared session reports.
     */
    public int getUserNo() {
        return prefs.getInt("usrNo", 0);
    }

    public void setUserNo(int value) {
        putNumber("usrNo", value);
    }

    /**
     * As with getUserNo, 0 means no company number is stored.
     */
    public int getCrpNo() {
        return prefs.getInt("crpNo", 0);
    }

    public void setCrpNo(int value) {
        putNumber("crpNo", value);
    }

    public int getStCash() {
        return prefs.getInt("stCash", 0);
    }

    public void setStCash(int value) {
        putNumber("stCash", value);
    }

    /**
     * Stored as an int, so the value must fit in int range.
     */
    public int getCurCash() {
        return prefs.getInt("curCash", 0);
    }

    public void setCurCash(int value) {
        putNumber("curCash", value);
    }

    /**
     * Defaults to -1 rather than 0, so a stored category 0 can be told apart from no stored
     * category.
     */
    public int getCategoryNo() {
        return prefs.getInt("categoryNo", -1);
    }

    public void setCategoryNo(int value) {
        putNumber("categoryNo", value);
    }

    public void setMyinfoUseYn(String value) {
        putText("myinfoUseYn", value);
    }

    public void setCrpCoupYn(String value) {
        putText("crpCoupYn", value);
    }

    public void setNfcMngYn(String value) {
        putText("nfcMngYn", value);
    }

    /**
     * Reads the same key that setNfcMngYn writes and defaults to "N", so a check for "Y" hides the
     * matching feature until the key is set.
     */
    public String getNfcMngYn() {
        return prefs.getString("nfcMngYn", "N");
    }

    public void setPubYn(String value) {
        putText("pubYn", value);
    }

    public void setSavedData(String value) {
        putText("savedData", value);
    }

    public void setDayCash(int value) {
        putNumber("dayCash", value);
    }

    public void setEmpNo(int value) {
        putNumber("empNo", value);
    }

    public void setDaySpCash(int value) {
        putNumber("daySpCash", value);
    }

    public void setDayLimitCnt(int value) {
        putNumber("dayLimitCnt", value);
    }

    public void setDaySpCnt(int value) {
        putNumber("daySpCnt", value);
    }

    public void setUserState(int value) {
        putNumber("userState", value);
    }

    public void setSavedIndex(int value) {
        putNumber("savedIndex", value);
    }
}
