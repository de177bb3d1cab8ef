/*
 * Turns JSON objects from server responses into Models value objects, and turns timestamps in
 * seconds since the epoch into display strings built from string resources. The lenient readers
 * near the top (hasValue, getString2, getIntOrMinus, getArrayOrEmpty and the like) catch failures
 * and return a default instead: null, -1, 0, 0.0 or a fresh empty JSON container. Because of that,
 * the parsers above them read each field in a single call. Most list parsers fetch one array by
 * key, loop over it and hand each element to a single-item parser, which returns null for a null
 * or empty object. A JSONException stops such a loop and is printed, and the items built so far
 * are returned. The date formatters share the static Date and SimpleDateFormat fields, and each
 * one calls setTime on valueDate right before formatting it.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;

import com.mivedor.uticket.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and has only static members, so callers use it as a set of functions. The
 * static fields below are its only state, and every caller shares them.
 */
public abstract class ResponseParser
{
    /**
     * A single boxed 0.0 that getDouble returns for a missing, JSON null or unreadable value.
     * Callers unbox it into a double or call floatValue on it.
     */
    public static final Double zeroDouble = 0.0;

    /**
     * The pattern "w" gives the week-of-year number in the default locale. formatRelativeTime
     * compares two such strings to decide whether a timestamp falls in the current week.
     */
    static SimpleDateFormat weekFormat = new SimpleDateFormat("w");
    /**
     * Replaced with a newly built formatter on each formatYearMonthDayShort call, so the instance
     * held here is whichever one was built last.
     */
    static SimpleDateFormat shortDateFormat;
    /**
     * Built lazily from the day_of_week_and_time string resource on the first same-week case in
     * formatRelativeTime, then kept. The pattern read at that moment serves every later call.
     */
    static SimpleDateFormat dayOfWeekTimeFormat;
    /**
     * Reused holder for the current instant in formatRelativeTime. It is created on first need and
     * reset with setTime each time it is used.
     */
    static Date nowDate;
    /**
     * Reused holder for the instant being formatted. Every formatter in this class calls setTime
     * on it just before calling format, so its value only matters within that one call.
     */
    static Date valueDate;

    // 각 항목의 시작/종료 시간
    private static ArrayList<Models.StoreTime> parseStoreTimes(JSONObject object)
    {
        // Reads the crpStrTimes array of a store object into start/end pairs. A null or empty
        // store gives an empty list. A non-object element raises JSONException, which ends the
        // loop and returns the pairs read before it. Only parseStore calls this private method.
        ArrayList<Models.StoreTime> list = new ArrayList<Models.StoreTime>();

        try
        {
            if (isNonEmpty(object))
            {
                // getArrayOrEmpty yields an empty array when crpStrTimes is absent or JSON null,
                // so the loop below simply does not run.
                JSONArray times = getArrayOrEmpty(object, "crpStrTimes");

                for (int i = 0; i < times.length(); ++i)
                {
                    Models.StoreTime time = new Models.StoreTime();
                    // getString2 returns null for a missing or JSON null time, so a pair may hold
                    // one or two nulls rather than being skipped.
                    time.strTime = getString2(times.getJSONObject(i), "strTime");
                    time.endTime = getString2(times.getJSONObject(i), "endTime");
                    list.add(time);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the int under name, or 0 when the object is null or empty, the key is absent or JSON
     * null, or the value cannot be read as an int. The exception is swallowed, so callers cannot
     * tell which of these cases happened. They also cannot tell a default 0 from a real 0 in the
     * JSON.
     */
    public static int getIntOrZero(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getInt(name);
        }
        catch (Exception ex)
        {
        }

        return 0;
    }

    /**
     * True for a non-null array with at least one element. An array holding a single JSON null
     * still counts as non-empty.
     */
    public static boolean isNonEmptyArray(JSONArray tags)
    {
        return (tags != null && tags.length() > 0);
    }

    /**
     * True for a non-null object with at least one key. The single-item parsers use this test to
     * return null for both a null input and an {} input. This is how the empty object from
     * getObjectOrEmpty ends up as a null model field.
     */
    public static boolean isNonEmpty(JSONObject object)
    {
        return (object != null && object.length() > 0);
    }

    /**
     * Guard used by every lenient reader. The object must be non-empty, must contain name, and
     * must map it to something other than JSONObject.NULL. For {"a":null}, has("a") is true but
     * isNull("a") is also true, so the result is false.
     */
    public static boolean hasValue(JSONObject object, String name)
    {
        return (isNonEmpty(object) && object.has(name) && object.isNull(name) == false);
    }

    /**
     * Returns the value under name as a string, or null when hasValue fails or getString throws.
     * Android's org.json coerces a non-string value such as the number 12 to "12", so numeric
     * fields read this way come back as text.
     */
    public static String getString2(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getString(name);
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    // "<tagu>"를 "@"로 바꾼 문자열을 돌려준다.
    public static String getUntaggedString(JSONObject object, String name)
    {
        // String.replace substitutes every occurrence, so "a<tagu>b<tagu>c" becomes "a@b@c". An
        // absent or JSON null value gives null, the same as getString2.
        try
        {
            if (hasValue(object, name))
                return object.getString(name).replace("<tagu>", "@");
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    /**
     * Falls back to defaultValue only when getString2 returns null. An empty string present in the
     * JSON is returned as it is, so "" never turns into the default.
     */
    public static String getStringOrDefault(JSONObject object, String name, String defaultValue)
    {
        String value = getString2(object, name);

        if (value != null)
            return value;

        return defaultValue;
    }

    /**
     * Maps the integer flag 1 to true. Every other value, including the -1 default of
     * getIntOrMinus, gives false.
     */
    public static boolean isOne(int value)
    {
        return (value == 1);
    }

    /**
     * Accepts only the single letters "y" and "Y"; null, "", "N" and "yes" all give false. The
     * pullDownYn checks elsewhere in this class are stricter and accept only an uppercase "Y".
     */
    public static boolean isYes(String s)
    {
        if (s != null)
        {
            try
            {
                return (s.equals("y") || s.equals("Y"));
            }
            catch (Exception ex)
            {
            }
        }

        return false;
    }

    /**
     * Same as getIntOrZero but with -1 as the default, which is the value most parsers here store
     * for absent numeric fields. A real -1 in the JSON looks the same as an absent one.
     */
    public static int getIntOrMinus(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getInt(name);
        }
        catch (Exception ex)
        {
        }

        return -1;
    }

    /**
     * Long version of getIntOrMinus, used for fields such as regDt that hold timestamps in
     * seconds. An absent or unreadable value gives -1L.
     */
    public static long getLongOrMinus(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getLong(name);
        }
        catch (Exception ex)
        {
        }

        return -1;
    }

    /**
     * Returns the value as a boxed Double, or the shared zeroDouble when it is absent or
     * unreadable. Callers such as parseLatLng unbox the result straight into a double.
     */
    public static Double getDouble(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return (Double)object.getDouble(name);
        }
        catch (Exception ex)
        {
        }

        return zeroDouble;
    }

    /**
     * Returns the array under name, or a new empty JSONArray when the key is absent, JSON null, or
     * not an array. An array of the wrong type makes getJSONArray throw, and that exception is
     * caught here. Callers can therefore loop up to length() without a null check.
     */
    public static JSONArray getArrayOrEmpty(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getJSONArray(name);
        }
        catch (Exception ex)
        {
        }

        return new JSONArray();
    }

    /**
     * Returns the nested object under name, or a new empty JSONObject. When that empty object is
     * passed on to a single-item parser, the parser returns null because isNonEmpty fails. This is
     * how optional sub-objects such as spay, van or sugp become null fields.
     */
    public static JSONObject getObjectOrEmpty(JSONObject object, String name)
    {
        try
        {
            if (hasValue(object, name))
                return object.getJSONObject(name);
        }
        catch (Exception ex)
        {
        }

        return new JSONObject();
    }

    // 7자리 이상이면 네 번째, 여섯 번째 자리 뒤에 "-"를 넣는다.
    public static String formatCardNumber(Resources res, long cardNumber)
    {
        // For 12345678 the buffer holds 8 digits. It gets "-" at index 4, giving "1234-5678", and
        // then at index 7, giving "1234-56-78". Seven digits such as 1234567 give "1234-56-7". A
        // -1 default has only 2 characters of text, so it stays "-1".
        StringBuffer buffer = new StringBuffer(String.valueOf(cardNumber));

        // The second insert uses index 7 rather than 6 because the first "-" has already shifted
        // the later digits one place to the right.
        if (buffer.length() > 6)
            buffer.insert(4, "-").insert(7, "-");

        return String.valueOf(buffer);
    }

    /**
     * Takes a time in seconds since the epoch and returns a phrase relative to the device clock.
     * For anything under a day it picks the now, minutes or hours string resource. Older values
     * show weekday and time if the week number matches. Otherwise they show month, day and time if
     * the year is the current one or later, or a short year-month-day for earlier years. A -1
     * input returns null, and a time ahead of the clock gives a negative elapsed value that lands
     * in the now case.
     */
    public static String formatRelativeTime(Resources res, long time)
    {
        String s = null;

        // 서버에서 이벤트 시간을 보내주지 않는 경우, -1 이다.
        if (time == -1)
            return s;

        // The clock is read once, in seconds, so elapsed uses the same unit as the server
        // timestamp. For a clock of 1000000 and a time of 999100, elapsed is 900.
        long nowInSeconds = System.currentTimeMillis() / 1000L;
        long elapsed = nowInSeconds - time;

        // Values less than 86400 seconds old get relative phrases; older values get calendar forms
        // from the else branch.
        if (elapsed < (24 * 3600))
        {
            // Under 300 seconds the result is the now string. From 300 to 479 seconds it reports 1
            // minute, and from 480 to 599 seconds it reports 2 minutes.
            if (elapsed < (5 * 60))
            {
                s = res.getString(R.string.now);
            }
            else if (elapsed < (8 * 60))
            {
                s = res.getString(R.string.x_minutes_ago, 1);
            }
            else if (elapsed < (10 * 60))
            {
                s = res.getString(R.string.x_minutes_ago, 2);
            }
            else
            {
                // From 600 seconds on, 420 seconds are subtracted before dividing by 60. So 600
                // gives 3 minutes and 900 gives (900 - 420) / 60 = 8 minutes, which continues on
                // from the fixed 2-minute band.
                int minutes = (int)(elapsed - (7L * 60)) / 60;
                // Below 4020 seconds (67 minutes) the minute count is shown. At exactly 4020 the
                // count is (4020 - 420) / 60 = 60, which is shown as 1 hour. At 86399 seconds it
                // is 1432 minutes, shown as 23 hours.
                if (elapsed < (67L * 60))
                    s = res.getString(R.string.x_minutes_ago, minutes);
                else
                {
                    // Hours come from the already shifted minute count by integer division, so
                    // 7200 seconds gives 113 minutes and therefore 1 hour.
                    int hours = minutes / 60;
                    s = res.getString(R.string.x_hours_ago, hours);
                }
            }
        }
        else
        {
            // The shared Date objects are created only once and afterwards just reset with
            // setTime, so later calls allocate no new Date.
            if (nowDate == null)
                nowDate = new Date();
            if (valueDate == null)
                valueDate = new Date();

            // Both values are multiplied by 1000 because Date works in milliseconds while the
            // server sends seconds.
            nowDate.setTime(nowInSeconds * 1000L);
            valueDate.setTime(time * 1000L);

            try
            {
                // 이번주에 발생한 일인 경우, 요일과 시간으로 표시한다.
                String w1 = weekFormat.format(valueDate);
                String w2 = weekFormat.format(nowDate);
                // Only the week-of-year strings from weekFormat are compared. Equal strings select
                // the cached weekday-and-time pattern.
                if (w1.equals(w2))
                {
                    // The pattern is read from resources only on the first same-week call and
                    // reused afterwards.
                    if (dayOfWeekTimeFormat == null)
                        dayOfWeekTimeFormat = new SimpleDateFormat(res.getString(R.string.day_of_week_and_time));
                    s = dayOfWeekTimeFormat.format(valueDate);
                }
                else
                {
                    // 올해면 월/일과 시간을, 작년 이전인 경우는 년월일을 보여준다.
                    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                    // The value's year is found by formatting valueDate with yyyy and parsing that
                    // text back to an int. The current year comes from Calendar. A value year at
                    // or after the current year selects month, day and time; an earlier year
                    // selects the short date.
                    String y = yearFormat.format(valueDate);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (Integer.parseInt(y) >= currentYear)
                        s = formatMonthDayTime(res, time);
                    else
                        s = formatYearMonthDayShort(res, time);
                }
            }
            catch (Exception ex)
            {
                // Any exception in the block above, such as a year string that fails to parse,
                // falls back to the month, day and time form for the same timestamp.
                ex.printStackTrace();
                s = formatMonthDayTime(res, time);
            }
        }

        return s;
    }

    /**
     * Formats seconds since the epoch with the month_day_and_time2 resource pattern. A -1 default
     * is formatted as the instant one second before the epoch, not turned into an empty result.
     */
    public static String formatMonthDayTime(Resources res, long time)
    {
        long ms = (time * (long)1000);

        // Each formatter creates valueDate itself if formatRelativeTime has not already done so,
        // because the field starts out null.
        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        // Unlike dayOfWeekTimeFormat, this pattern is read and compiled into a new
        // SimpleDateFormat on every call rather than cached.
        String s = (new SimpleDateFormat(res.getString(R.string.month_day_and_time2))).format(valueDate);
        return s;
    }

    /**
     * Same steps as formatMonthDayTime but with the year_month_day_and_time pattern.
     * parseUcnSummary uses it for regDate.
     */
    public static String formatYearMonthDayTime(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        String s = (new SimpleDateFormat(res.getString(R.string.year_month_day_and_time))).format(valueDate);
        return s;
    }

    /**
     * Same steps with the year_month_day_and_time3 pattern. parseGoodsSimple uses it for settDt
     * and fshDt.
     */
    public static String formatYearMonthDayTimeLong(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        String s = (new SimpleDateFormat(res.getString(R.string.year_month_day_and_time3))).format(valueDate);
        return s;
    }

    /**
     * Date-only form with the year_month_day pattern. It is used for board dates in
     * parseBoardWithDate and for svDt in parseCash.
     */
    public static String formatYearMonthDay(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        String s = (new SimpleDateFormat(res.getString(R.string.year_month_day))).format(valueDate);
        return s;
    }

    /**
     * Short date form used by formatRelativeTime for earlier years and by parseGiftSale. Unlike
     * the other formatters, it stores the formatter it builds in shortDateFormat.
     */
    public static String formatYearMonthDayShort(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        // The assignment inside the expression replaces shortDateFormat before format runs, so the
        // field always holds the formatter used by the latest call.
        String s = (shortDateFormat = new SimpleDateFormat(res.getString(R.string.year_month_day2))).format(valueDate);
        return s;
    }

    /**
     * Uses the year_month_day_and_time4 pattern. parseGoods uses it for its settDt, expDt and
     * fshDt fields.
     */
    public static String formatYearMonthDayTimeFull(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        String s = (new SimpleDateFormat(res.getString(R.string.year_month_day_and_time4))).format(valueDate);
        return s;
    }

    /**
     * Uses the year_month_day_and_time2 pattern. It is used for cash history regDt, cash transfer
     * reqDt and respDt, and settlement settDt, strYnDt and cancelDt.
     */
    public static String formatYearMonthDayTimeShort(Resources res, long time)
    {
        long ms = (time * (long)1000);

        if (valueDate == null)
            valueDate = new Date();

        valueDate.setTime(ms);

        String s = (new SimpleDateFormat(res.getString(R.string.year_month_day_and_time2))).format(valueDate);
        return s;
    }

    /**
     * Returns 0 for a null or empty response but -1 for a response that has keys and no
     * totalCount, so these two cases can be told apart.
     */
    public static int getTotalCount(JSONObject obj)
    {
        if (isNonEmpty(obj))
            return getIntOrMinus(obj, "totalCount");

        return 0;
    }

    /**
     * Same 0 versus -1 rule as getTotalCount, applied to totalCash.
     */
    public static int getTotalCash(JSONObject obj)
    {
        if (isNonEmpty(obj))
            return getIntOrMinus(obj, "totalCash");

        return 0;
    }

    /**
     * Same 0 versus -1 rule, applied to totalSpayPrice.
     */
    public static int getTotalSpayPrice(JSONObject obj)
    {
        if (isNonEmpty(obj))
            return getIntOrMinus(obj, "totalSpayPrice");

        return 0;
    }

    /**
     * Long version of the same rule: 0L for a null or empty response, -1L when dueDt is absent.
     */
    public static long getDueDate(JSONObject obj)
    {
        if (isNonEmpty(obj))
            return getLongOrMinus(obj, "dueDt");

        return 0L;
    }

    /**
     * Builds a BannerEvent for each element of an actions array. A null array gives an empty list,
     * because isNonEmptyArray checks for null before the loop runs.
     */
    public static ArrayList<Models.BannerEvent> parseEventList(JSONArray events)
    {
        ArrayList<Models.BannerEvent> list = new ArrayList<Models.BannerEvent>();

        try
        {
            if (isNonEmptyArray(events))
            {
                for (int i = 0; i < events.length(); ++i)
                {
                    JSONObject event = events.getJSONObject(i);

                    Models.BannerEvent e1 = new Models.BannerEvent();
                    e1.bnrEvtSeq = getIntOrMinus(event, "bnrEvtSeq");
                    e1.evtTitle = getString2(event, "evtTitle");
                    e1.bnrEvtCode = getString2(event, "bnrEvtCode");
                    e1.randCt = getString2(event, "randCt");
                    // sauth is optional. An absent key yields an empty object, and parseSiteAuth
                    // then returns null for it.
                    e1.sauth = parseSiteAuth(getObjectOrEmpty(event, "sauth"));

                    list.add(e1);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the bnrs array. An empty element object becomes a null entry because parseBanner
     * returns null for it, so the list can contain nulls.
     */
    public static ArrayList<Models.Banner> parseBannerList(JSONObject obj)
    {
        ArrayList<Models.Banner> list = new ArrayList<Models.Banner>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray array = getArrayOrEmpty(obj, "bnrs");

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject banner = array.getJSONObject(i);
                    // parseBanner catches its own JSONException, so a banner missing its photo is
                    // still added, partly filled.
                    list.add(parseBanner(banner));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key list. Empty element objects are added as null entries, since
     * parseRefund returns null for them.
     */
    public static ArrayList<Models.Refund> parseRefundList(JSONObject obj)
    {
        ArrayList<Models.Refund> list = new ArrayList<Models.Refund>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray array = getArrayOrEmpty(obj, "list");

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject refund = array.getJSONObject(i);
                    list.add(parseRefund(refund));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Numeric fields default to -1 and text fields to null. regDt and rfDt are kept as raw values
     * in seconds and are not formatted here.
     */
    public static Models.Refund parseRefund(JSONObject obj)
    {
        Models.Refund item = null;

        if (isNonEmpty(obj))
        {
            item = new Models.Refund();
            item.supRefNo = getIntOrMinus(obj, "supRefNo");
            item.supLtNo = getIntOrMinus(obj, "supLtNo");
            item.strNo = getIntOrMinus(obj, "strNo");
            item.usrNo = getIntOrMinus(obj, "usrNo");
            item.strNm = getString2(obj, "strNm");
            item.rfPrice = getIntOrMinus(obj, "rfPrice");
            item.rfUsrNm = getString2(obj, "rfUsrNm");
            item.rfBankCnm = getString2(obj, "rfBankCnm");
            item.rfBankNm = getString2(obj, "rfBankNm");
            item.rfBankNum = getString2(obj, "rfBankNum");
            item.rfHpNum = getString2(obj, "rfHpNum");
            item.regDt = getLongOrMinus(obj, "regDt");
            item.rfStatCode = getString2(obj, "rfStatCode");
            item.rfDt = getLongOrMinus(obj, "rfDt");
            item.memo = getString2(obj, "memo");
        }

        return item;
    }

    /**
     * Unlike most parsers here, this one formats regDt into display text on the model. The value
     * is read with getIntOrMinus and widened to long, so a missing regDt is formatted as the
     * instant -1 seconds.
     */
    public static Models.CashHistory parseCashHistory(Resources rsc, JSONObject obj)
    {
        Models.CashHistory history = null;

        if (isNonEmpty(obj))
        {
            history = new Models.CashHistory();
            history.cash = getIntOrMinus(obj, "cash");
            history.regDt = formatYearMonthDayTimeShort(rsc, getIntOrMinus(obj, "regDt"));
            history.strNm = getString2(obj, "strNm");
            history.settCd = getString2(obj, "settCd");
            history.trCd = getString2(obj, "trCd");
            history.strYn = getString2(obj, "strYn");
            history.cashSpCode = getString2(obj, "cashSpCode");
            history.cashSvCode = getString2(obj, "cashSvCode");
            // 취소여부(Y/N)
            history.settCancelYn = getString2(obj, "settCancelYn");

            // reqUsr
            JSONObject usr = getObjectOrEmpty(obj, "reqUsr");
            // reqUsr is read with the strict getters. A missing or unconvertible key throws, the
            // remaining assignments are skipped and the stack trace is printed. Fields assigned
            // before the failure keep their values, and the history is still returned.
            if (isNonEmpty(usr))
            {
                try
                {
                    history.reqUsr.usrNo = usr.getInt("usrNo");
                    history.reqUsr.usrNm = usr.getString("usrNm");
                    history.reqUsr.usrPart = usr.getString("usrPart");
                    history.reqUsr.crpNm = usr.getString("crpNm");
                    history.reqUsr.hpNum = usr.getString("hpNum");
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return history;
    }

    /**
     * Reads the array under the key history and passes rsc on, so every entry gets its regDt
     * formatted.
     */
    public static ArrayList<Models.CashHistory> parseCashHistoryList(Resources rsc, JSONObject obj)
    {
        ArrayList<Models.CashHistory> list = new ArrayList<Models.CashHistory>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray cashHistories = getArrayOrEmpty(obj, "history");

                for (int i = 0; i < cashHistories.length(); ++i)
                {
                    JSONObject history = cashHistories.getJSONObject(i);
                    list.add(parseCashHistory(rsc, history));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * lat and lng come through getDouble, so they are 0.0 when absent. dist alone is set to null
     * when absent instead of -1, which keeps "no distance" separate from a real value.
     */
    public static Models.Branch parseBranch(JSONObject obj)
    {
        Models.Branch item = null;

        if (isNonEmpty(obj))
        {
            item = new Models.Branch();
            item.brchNo = getIntOrMinus(obj, "brchNo");
            item.strSaleTypeCode = getString2(obj, "strSaleTypeCode");
            item.brchCode = getString2(obj, "brchCode");
            item.brchNm = getString2(obj, "brchNm");
            item.addr = getString2(obj, "addr");
            item.maxPrice = getIntOrMinus(obj, "maxPrice");
            item.lat = getDouble(obj, "lat");
            item.lng = getDouble(obj, "lng");
            try
            {
                // A dist that is present but not numeric still passes hasValue, so it comes out as
                // -1 from getIntOrMinus rather than as null.
                if (hasValue(obj, "dist"))
                    item.dist = getIntOrMinus(obj, "dist");
                else
                    item.dist = null;
            }
            catch (Exception ex)
            {
                item.dist = null;
            }
        }

        return item;
    }

    /**
     * Reads the array under the key branches. Empty element objects are added as null entries.
     */
    public static ArrayList<Models.Branch> parseBranchList(JSONObject obj)
    {
        ArrayList<Models.Branch> list = new ArrayList<Models.Branch>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray branches = getArrayOrEmpty(obj, "branches");

                for (int i = 0; i < branches.length(); ++i)
                {
                    JSONObject branch = branches.getJSONObject(i);
                    list.add(parseBranch(branch));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * imgs is always a list, possibly empty, because both getArrayOrEmpty and parseImageList fall
     * back to empty containers.
     */
    public static Models.Suggestion parseSuggestion(JSONObject obj)
    {
        Models.Suggestion item = null;

        if (isNonEmpty(obj))
        {
            item = new Models.Suggestion();
            item.suggestNo = getIntOrMinus(obj, "suggestNo");
            item.strNo = getIntOrMinus(obj, "strNo");
            item.strNm = getString2(obj, "strNm");
            item.suggestType = getString2(obj, "suggestType");
            item.suggestTypeCode = getString2(obj, "suggestTypeCode");
            item.regDt = getLongOrMinus(obj, "regDt");
            item.suggestCont = getString2(obj, "suggestCont");
            item.answerCont = getString2(obj, "answerCont");
            item.answerRegDt = getLongOrMinus(obj, "answerRegDt");
            item.answerYn = getString2(obj, "answerYn");

            JSONArray array = getArrayOrEmpty(obj, "imgs");
            item.imgs = parseImageList(array);
        }

        return item;
    }

    /**
     * Reads the array under the key list, adding one Suggestion per element; empty elements become
     * null entries.
     */
    public static ArrayList<Models.Suggestion> parseSuggestionList(JSONObject obj)
    {
        ArrayList<Models.Suggestion> list = new ArrayList<Models.Suggestion>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray array = getArrayOrEmpty(obj, "list");

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject suggestion = array.getJSONObject(i);
                    list.add(parseSuggestion(suggestion));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Fills three nested lists from arrays that each default to empty: images, menu components and
     * scores. None of these three lists is left null for a non-empty evaluation object.
     */
    public static Models.Evaluation parseEvaluation(JSONObject obj)
    {
        Models.Evaluation item = null;

        if (isNonEmpty(obj))
        {
            item = new Models.Evaluation();
            item.usrEvlNo = getIntOrMinus(obj, "usrEvlNo");
            item.strNo = getIntOrMinus(obj, "strNo");
            item.strNm = getString2(obj, "strNm");
            item.priceNo = getIntOrMinus(obj, "priceNo");
            item.posSettNo = getIntOrMinus(obj, "posSettNo");
            item.regDt = getLongOrMinus(obj, "regDt");
            item.visitDay = getString2(obj, "visitDay");
            item.cont = getString2(obj, "cont");
            item.answerCont = getString2(obj, "answerCont");
            item.answerYn = getString2(obj, "answerYn");
            item.answerRegDt = getLongOrMinus(obj, "answerRegDt");
            item.orderMenu = getString2(obj, "orderMenu");
            item.totKcal = getIntOrMinus(obj, "totKcal");
            item.evlYn = getString2(obj, "evlYn");
            item.grpNm = getString2(obj, "grpNm");
            item.menuNm = getString2(obj, "menuNm");
            item.imgs = parseImageList(getArrayOrEmpty(obj, "imgs"));
            item.menuComps = parseMenuCompList(getArrayOrEmpty(obj, "menuComps"));
            item.scores = parseScoreList(getArrayOrEmpty(obj, "scores"));
        }

        return item;
    }

    /**
     * Reads the array under the key list; a non-object element stops the loop and the evaluations
     * parsed before it are returned.
     */
    public static ArrayList<Models.Evaluation> parseEvaluationList(JSONObject obj)
    {
        ArrayList<Models.Evaluation> list = new ArrayList<Models.Evaluation>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray array = getArrayOrEmpty(obj, "list");

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject evaluation = array.getJSONObject(i);
                    list.add(parseEvaluation(evaluation));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * ord and cnt default to -1 when absent. cateNm is null when absent.
     */
    public static Models.Category parseCategory(JSONObject obj)
    {
        Models.Category item = null;
        if (isNonEmpty(obj))
        {
            item = new Models.Category();
            item.cateNo = getIntOrMinus(obj, "cateNo");
            item.cateNm = getString2(obj, "cateNm");
            item.ord = getIntOrMinus(obj, "ord");
            item.cnt = getIntOrMinus(obj, "cnt");
        }
        return item;
    }

    /**
     * Reads the array under the key categories. Entries are added even when null.
     */
    public static ArrayList<Models.Category> parseCategoryList(JSONObject obj)
    {
        ArrayList<Models.Category> list = new ArrayList<Models.Category>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray array = getArrayOrEmpty(obj, "categories");

                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject category = array.getJSONObject(i);
                    list.add(parseCategory(category));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Keeps crpStrYn as a raw string; it is not converted with isYes.
     */
    public static Models.CorpStore parseCorpStore(JSONObject object)
    {
        Models.CorpStore item = null;

        if (isNonEmpty(object))
        {
            item = new Models.CorpStore();
            item.strNo = getIntOrMinus(object, "strNo");
            item.strNm = getString2(object, "strNm");
            item.crpStrYn = getString2(object, "crpStrYn");
        }

        return item;
    }

    /**
     * Reads the array under the key list. Each element goes through parseCorpStore, so empty
     * elements become null entries.
     */
    public static ArrayList<Models.CorpStore> parseCorpStoreList(JSONObject obj)
    {
        ArrayList<Models.CorpStore> list = new ArrayList<Models.CorpStore>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray stores = getArrayOrEmpty(obj, "list");

                for (int i = 0; i < stores.length(); ++i)
                {
                    JSONObject store = stores.getJSONObject(i);

                    Models.CorpStore s1 = parseCorpStore(store);
                    list.add(s1);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads only ucnNo and settTypeCode, both as strings. parseSettlementSummary calls it for the
     * nested ucn object.
     */
    public static Models.UcnSettType parseUcnSettType(Context ctx, JSONObject object)
    {
        Models.UcnSettType summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.UcnSettType();
            summary.ucnNo = getString2(object, "ucnNo");
            summary.settTypeCode = getString2(object, "settTypeCode");
        }

        return summary;
    }

    /**
     * Unlike the lenient parsers, this one reads all four fields with strict getters. A missing,
     * JSON null or non-numeric field throws, the exception is swallowed without any output, and
     * the partly filled item is returned rather than null. For {"strMenuNo":3,"name":"A"},
     * strMenuNo 3 and name A are set while price and cnt are not assigned.
     */
    public static Models.MenuSimple parseMenuSimple(Context ctx, JSONObject object)
    {
        Models.MenuSimple item = null;

        try
        {
            if (isNonEmpty(object))
            {
                item = new Models.MenuSimple();
                item.strMenuNo = object.getInt("strMenuNo");
                item.name = object.getString("name");
                item.price = object.getInt("price");
                item.cnt = object.getInt("cnt");
            }
        }
        catch (JSONException ex)
        {
        }

        return item;
    }

    /**
     * Lenient menu parser used for menu lists. cnt starts at 0. orgName and orgPrice are read from
     * the same name and price keys, giving a second copy of those values. The nested menus array
     * goes to parseMenuList, which calls back into this method, so sub-menus are read to whatever
     * depth the JSON has.
     */
    public static Models.MenuSimple parseMenu(JSONObject object)
    {
        Models.MenuSimple item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MenuSimple();
            item.strMenuNo = getIntOrMinus(object, "strMenuNo");
            item.name = getString2(object, "name");
            item.price = getIntOrMinus(object, "price");
            item.cnt = 0;
            item.cateNo = getIntOrMinus(object, "cateNo");
            item.cateNm = getString2(object, "cateNm");
            item.orgName = getString2(object, "name");
            item.orgPrice = getIntOrMinus(object, "price");
            item.dpUnit = getString2(object, "dpUnit");
            item.menuImg = getString2(object, "menuImg");
            item.menus = parseMenuList(object, "menus");
        }

        return item;
    }

    /**
     * Reads the array under the key passed in rather than a fixed one, and drops null results so
     * empty element objects never appear in the list.
     */
    public static ArrayList<Models.MenuSimple> parseMenuList(JSONObject object, String name)
    {
        ArrayList<Models.MenuSimple> list = new ArrayList<Models.MenuSimple>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray menus = getArrayOrEmpty(object, name);

                for (int i = 0; i < menus.length(); ++i)
                {
                    Models.MenuSimple menu = parseMenu(menus.getJSONObject(i));
                    if (menu != null)
                        list.add(menu);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Numeric fields default to -1 and toppNm to null when absent.
     */
    public static Models.Topping parseTopping(JSONObject object)
    {
        Models.Topping item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Topping();
            item.strMenuToppNo = getIntOrMinus(object, "strMenuToppNo");
            item.toppNm = getString2(object, "toppNm");
            item.toppPrice = getIntOrMinus(object, "toppPrice");
        }

        return item;
    }

    /**
     * Reads the array under the key toppList. Null results from empty element objects are dropped.
     */
    public static ArrayList<Models.Topping> parseToppingList(JSONObject object)
    {
        ArrayList<Models.Topping> list = new ArrayList<Models.Topping>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray toppings = getArrayOrEmpty(object, "toppList");

                for (int i = 0; i < toppings.length(); ++i)
                {
                    Models.Topping topping = parseTopping(toppings.getJSONObject(i));
                    if (topping != null)
                        list.add(topping);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * topps stays a single string as sent; no per-topping parsing happens here.
     */
    public static Models.MenuOption parseMenuOption(JSONObject object)
    {
        Models.MenuOption item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MenuOption();
            item.menuNm = getString2(object, "menuNm");
            item.menuCnt = getIntOrMinus(object, "menuCnt");
            item.topps = getString2(object, "topps");
        }

        return item;
    }

    /**
     * Parses one transaction summary that mixes scalar fields with several optional parts. The
     * metCode and menus lists are created only when their arrays are non-empty. grpMenu, spay, van
     * and sugp become null when their objects are absent. ucn is set only when its key exists, and
     * unusable only when its key holds a value. cs is always a list, possibly empty.
     */
    public static Models.SettlementSummary parseSettlementSummary(Context ctx, JSONObject object)
    {
        Models.SettlementSummary item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SettlementSummary();
            item.trCd = getString2(object, "trCd");
            item.posSettNo = getIntOrMinus(object, "posSettNo");
            item.posSettStCode = getString2(object, "posSettStCode");
            item.settTypeCode = getString2(object, "settTypeCode");
            item.posSettDt = getLongOrMinus(object, "posSettDt");

            JSONArray methods = getArrayOrEmpty(object, "metCode");
            // metCode stays unassigned for an absent or empty array. A non-string element is
            // coerced to text by getString. A failure ends the loop silently, keeping the codes
            // read so far.
            if (isNonEmptyArray(methods))
            {
                item.metCode = new ArrayList<String>();
                try
                {
                    for (int i = 0; i < methods.length(); ++i)
                        item.metCode.add(methods.getString(i));
                }
                catch (JSONException ex)
                {
                }
            }

            item.totalPosPrice = getIntOrMinus(object, "totalPosPrice");
            item.usrNm = getString2(object, "usrNm");
            item.hpNum = getString2(object, "hpNum");
            item.crpNm = getString2(object, "crpNm");
            // ex. 식당 이름
            item.strNm = getString2(object, "strNm");
            item.strNo = getIntOrMinus(object, "strNo");
            item.posSettColor = getIntOrMinus(object, "posSettColor");
            item.barcode = getString2(object, "barcode");
            // 메뉴
            JSONArray menus = getArrayOrEmpty(object, "menus");
            // menus uses the strict parseMenuSimple, so an element missing a field still adds a
            // partly filled item. A non-object element throws and silently ends the loop.
            if (isNonEmptyArray(menus))
            {
                item.menus = new ArrayList<Models.MenuSimple>();

                try
                {
                    for (int i = 0; i < menus.length(); ++i)
                    {
                        JSONObject menuObject = menus.getJSONObject(i);

                        Models.MenuSimple menu = parseMenuSimple(ctx, menuObject);
                        item.menus.add(menu);
                    }
                }
                catch (JSONException ex)
                {
                }
            }
            // 그룹 메뉴
            item.grpMenu = parseMenuGroup(ctx, getObjectOrEmpty(object, "grpMenu"));
            try
            {
                // has is used here rather than hasValue. A JSON null ucn therefore reaches
                // getJSONObject, which throws JSONException; the exception is printed and ucn is
                // left unassigned.
                if (object.has("ucn"))
                    item.ucn = parseUcnSettType(ctx, object.getJSONObject("ucn"));
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
            // 배달 여부
            item.dlvrYn = getString2(object, "dlvrYn");
            // 거래시간
            item.regDt = getLongOrMinus(object, "regDt");
            // 취소 여부
            item.cancelYn = getString2(object, "cancelYn");
            // 제휴 여부
            item.strYn = getString2(object, "strYn");
            // The discount rate may arrive as a fraction. The cast truncates toward zero, so 12.7
            // is stored as 12, and an absent rate is stored as 0.
            double dcRate = getDouble(object, "strDcRt");
            item.strDcRt = (int)dcRate;
            item.dcPrevCash = getIntOrMinus(object, "dcPrevCash");
            try
            {
                // code and mesg are both read strictly. If mesg is missing, unusable remains set
                // with only its code filled in, and the error is ignored.
                if (hasValue(object, "unusable"))
                {
                    item.unusable = new Models.Unusable();
                    item.unusable.code = object.getJSONObject("unusable").getString("code");
                    item.unusable.mesg = object.getJSONObject("unusable").getString("mesg");
                }
            }
            catch (Exception ex2)
            {
                ;
            }
            // Each remaining part falls back to an empty container. So cs becomes an empty list,
            // and spay, van and sugp become null when their keys are missing.
            item.cs = parseSettlementFlagsList(ctx, getArrayOrEmpty(object, "cs"));
            item.spay = parseSpayCard(ctx, getObjectOrEmpty(object, "spay"));
            item.van = parseVanCard(ctx, getObjectOrEmpty(object, "van"));
            // 보조금
            item.sugp = parseSugpInfo(ctx, getObjectOrEmpty(object, "sugp"));
        }

        return item;
    }

    /**
     * Amounts default to -1 and settCd to null. An absent spay object makes the whole card null.
     */
    public static Models.SpayCard parseSpayCard(Context ctx, JSONObject object)
    {
        Models.SpayCard item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SpayCard();
            item.spayCardNo = getIntOrMinus(object, "spayCardNo");
            item.orderPrice = getIntOrMinus(object, "orderPrice");
            item.settCd = getString2(object, "settCd");
        }

        return item;
    }

    /**
     * cardId, cardDay and orderCd stay strings as sent; orderPrice defaults to -1.
     */
    public static Models.VanCard parseVanCard(Context ctx, JSONObject object)
    {
        Models.VanCard item = null;

        if (isNonEmpty(object))
        {
            item = new Models.VanCard();
            item.cardId = getString2(object, "cardId");
            item.cardDay = getString2(object, "cardDay");
            item.orderCd = getString2(object, "orderCd");
            item.orderPrice = getIntOrMinus(object, "orderPrice");
        }

        return item;
    }

    /**
     * All three amounts default to -1 when absent. orderCd is null when absent.
     */
    public static Models.SugpInfo parseSugpInfo(Context ctx, JSONObject object)
    {
        Models.SugpInfo item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SugpInfo();
            item.sgpVl = getIntOrMinus(object, "sgpVl");
            item.supVl = getIntOrMinus(object, "supVl");
            item.orderPrice = getIntOrMinus(object, "orderPrice");
            item.orderCd = getString2(object, "orderCd");
        }

        return item;
    }

    /**
     * imgNm is stored as given and dpOrd defaults to -1. No sorting by dpOrd happens here.
     */
    public static ArrayList<Models.Image> parseImageList(JSONArray images)
    {
        ArrayList<Models.Image> list = new ArrayList<Models.Image>();

        try
        {
            if (isNonEmptyArray(images))
            {
                for (int i = 0; i < images.length(); ++i)
                {
                    JSONObject image = images.getJSONObject(i);
                    String url = getString2(image, "imgNm");

                    Models.Image e1 = new Models.Image();
                    e1.imgNm = url;
                    e1.dpOrd = getIntOrMinus(image, "dpOrd");

                    list.add(e1);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * kcal and dpSort default to -1. A non-object element ends the loop, and the components read
     * before it are returned.
     */
    public static ArrayList<Models.MenuComp> parseMenuCompList(JSONArray ja)
    {
        ArrayList<Models.MenuComp> list = new ArrayList<Models.MenuComp>();

        try
        {
            if (isNonEmptyArray(ja))
            {
                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject jo = ja.getJSONObject(i);

                    Models.MenuComp item = new Models.MenuComp();
                    item.compNm = getString2(jo, "compNm");
                    item.kcal = getIntOrMinus(jo, "kcal");
                    item.dpSort = getIntOrMinus(jo, "dpSort");

                    list.add(item);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }


    /**
     * score goes through getDouble, so an absent score becomes 0.0f, and floatValue narrows the
     * value to a float.
     */
    public static ArrayList<Models.Score> parseScoreList(JSONArray ja)
    {
        ArrayList<Models.Score> list = new ArrayList<Models.Score>();

        try
        {
            if (isNonEmptyArray(ja))
            {
                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject jo = ja.getJSONObject(i);

                    Models.Score item = new Models.Score();
                    item.scoreItemNo = getIntOrMinus(jo, "scoreItemNo");
                    item.scoreCont = getString2(jo, "scoreCont");
                    item.score = getDouble(jo, "score").floatValue();
                    item.dpOrd = getIntOrMinus(jo, "dpOrd");

                    list.add(item);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Skips empty element objects instead of adding null. A JSONException is swallowed without
     * output, and the flags read before it are returned.
     */
    public static ArrayList<Models.SettlementFlags> parseSettlementFlagsList(Context ctx, JSONArray ja)
    {
        ArrayList<Models.SettlementFlags> list = new ArrayList<Models.SettlementFlags>();

        if (isNonEmptyArray(ja))
        {
            try
            {
                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject jo = ja.getJSONObject(i);

                    if (isNonEmpty(jo))
                    {
                        Models.SettlementFlags cs = new Models.SettlementFlags();
                        cs.settNo = getIntOrMinus(jo, "settNo");
                        cs.settCd = getString2(jo, "settCd");
                        cs.settCash = getIntOrMinus(jo, "settCash");
                        cs.settPrice = getIntOrMinus(jo, "settPrice");
                        cs.settCnt = getIntOrMinus(jo, "settCnt");
                        String pullDownYn = getString2(jo, "pullDownYn");
                        // pullDown is true only for exactly "Y". Lowercase "y", which isYes would
                        // accept, gives false here.
                        if (pullDownYn != null && pullDownYn.length() > 0 && pullDownYn.equals("Y"))
                            cs.pullDown = true;
                        else
                            cs.pullDown = false;

                        list.add(cs);
                    }
                }
            }
            catch (JSONException ex)
            {
                ;
            }
        }

        return list;
    }

    /**
     * Stores regDt both raw and formatted in one expression. The assignment inside the call sets
     * board.regDt, and the same value is passed to formatYearMonthDay to produce regDate.
     */
    public static Models.Board parseBoardWithDate(Resources rsc, JSONObject item)
    {
        Models.Board board = null;

        if (isNonEmpty(item))
        {
            board = new Models.Board();
            board.title = getString2(item, "title");
            board.contents = getString2(item, "contents");
            board.regDate = formatYearMonthDay(rsc, board.regDt = getLongOrMinus(item, "regDt"));
            board.brdNo = getIntOrMinus(item, "brdNo");
        }

        return board;
    }

    /**
     * Reads the array under the key contents, and each element keeps both its raw and formatted
     * regDt.
     */
    public static ArrayList<Models.Board> parseBoardList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.Board> list = new ArrayList<Models.Board>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "contents");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseBoardWithDate(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key stores. parseStore decides per element whether it is a single
     * store or a cluster shape.
     */
    public static ArrayList<Models.StoreSummary> parseStoreList(JSONObject object)
    {
        ArrayList<Models.StoreSummary> list = new ArrayList<Models.StoreSummary>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "stores");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject store = ja.getJSONObject(i);

                    Models.StoreSummary item = parseStore(store);
                    list.add(item);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * The three date fields are read as int seconds and stored as text in the
     * year_month_day_and_time4 pattern. fshDt is formatted even when absent, using -1.
     */
    public static Models.Goods parseGoods(Resources rsc, JSONObject item)
    {
        Models.Goods gds = null;

        if (isNonEmpty(item))
        {
            gds = new Models.Goods();
            gds.gdsNo = getIntOrMinus(item, "gdsNo");
            gds.gdsNm = getString2(item, "gdsNm");
            gds.gdsImgUrl = getString2(item, "gdsImgUrl");
            gds.price = getIntOrMinus(item, "price");
            gds.sscNo = getIntOrMinus(item, "sscNo");
            gds.brdNm = getString2(item, "brdNm");
            gds.settDt = formatYearMonthDayTimeFull(rsc, getIntOrMinus(item, "settDt"));
            gds.expDt = formatYearMonthDayTimeFull(rsc, getIntOrMinus(item, "expDt"));
            gds.fshYn = getString2(item, "fshYn");
            gds.fshDt = formatYearMonthDayTimeFull(rsc, getIntOrMinus(item, "fshDt"));
            gds.cupCd = getString2(item, "cupCd");
            gds.headType = getString2(item, "headType");
            gds.useLimit = getString2(item, "useLimit");
            gds.useNote = getString2(item, "useNote");
            gds.gdsInfo = getString2(item, "gdsInfo");
            gds.excBrc = getString2(item, "excBrc");
        }

        return gds;
    }

    /**
     * settDt and fshDt are stored as formatted text, but expDt is not. The int is concatenated
     * with an empty string, so 12345 becomes "12345" and an absent value becomes "-1".
     */
    public static Models.GoodsSimple parseGoodsSimple(Resources rsc, JSONObject object)
    {
        Models.GoodsSimple item = null;

        if (isNonEmpty(object))
        {
            item = new Models.GoodsSimple();
            item.gdsNo = getIntOrMinus(object, "gdsNo");
            item.strNo = getIntOrMinus(object, "strNo");
            item.gdsNm = getString2(object, "gdsNm");
            item.gdsImgUrl = getString2(object, "gdsImgUrl");
            item.price = getIntOrMinus(object, "price");
            item.sscNo = getIntOrMinus(object, "sscNo");
            item.brdNm = getString2(object, "brdNm");
            item.settDt = formatYearMonthDayTimeLong(rsc, getIntOrMinus(object, "settDt"));
            item.expDt = getIntOrMinus(object, "expDt") + "";
            item.fshYn = getString2(object, "fshYn");
            item.fshDt = formatYearMonthDayTimeLong(rsc, getIntOrMinus(object, "fshDt"));
        }

        return item;
    }

    public static ArrayList<Models.GoodsSimple> parseGoodsSimpleList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.GoodsSimple> list = new ArrayList<Models.GoodsSimple>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseGoodsSimple(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * saleDt is read twice: once kept as the raw int, and once rendered as short date text in
     * saleDate.
     */
    public static Models.GiftSale parseGiftSale(Resources rsc, JSONObject item)
    {
        Models.GiftSale gs = null;

        if (isNonEmpty(item))
        {
            gs = new Models.GiftSale();
            gs.gftSaleNo = getLongOrMinus(item, "gftSaleNo");
            gs.gdsNm = getString2(item, "gdsNm");
            gs.gdsCd = getString2(item, "gdsCd");
            gs.gdsImgUrl = getString2(item, "gdsImgUrl");
            gs.voucherImgUrl = getString2(item, "voucherImgUrl");
            gs.voucherUrl = getString2(item, "voucherImgUrl");
            gs.barcodeCd = getString2(item, "barcodeCd");
            gs.excPeriod = getIntOrMinus(item, "excPeriod");
            gs.excEndDay = getString2(item, "excEndDay");
            gs.excBrc = getString2(item, "excBrc");
            gs.gdsInfo = getString2(item, "gdsInfo");
            gs.mesg = getString2(item, "mesg");
            gs.saleDt = getIntOrMinus(item, "saleDt");
            gs.saleDate = formatYearMonthDayShort(rsc, getIntOrMinus(item, "saleDt"));
            gs.fromNm = getString2(item, "fromNm");
            // 쿠폰 상태
            gs.gftSaleStatCode = getString2(item, "gftSaleStatCode");
            gs.mesgYn = getString2(item, "mesgYn");
        }

        return gs;
    }

    /**
     * Reads the array under the key giftysales, passing rsc on so each saleDate is formatted.
     */
    public static ArrayList<Models.GiftSale> parseGiftSaleList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.GiftSale> list = new ArrayList<Models.GiftSale>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "giftysales");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseGiftSale(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * gdsCnt defaults to -1 and the text fields to null when absent.
     */
    public static Models.Brand parseBrand(Resources rsc, JSONObject item)
    {
        Models.Brand bd = null;

        if (isNonEmpty(item))
        {
            bd = new Models.Brand();
            bd.brdNo = getIntOrMinus(item, "brdNo");
            bd.brdNm = getString2(item, "brdNm");
            bd.brdImgUrl = getString2(item, "brdImgUrl");
            bd.cateNm = getString2(item, "cateNm");
            bd.gdsCnt = getIntOrMinus(item, "gdsCnt");
        }

        return bd;
    }

    /**
     * selected always starts false; it is not part of the JSON and is not read from it.
     */
    public static Models.GoodsCategory parseGoodsCategory(Resources rsc, JSONObject item)
    {
        Models.GoodsCategory category = null;

        if (isNonEmpty(item))
        {
            category = new Models.GoodsCategory();
            category.cateNo = getIntOrMinus(item, "cateNo");
            category.cateNm = getString2(item, "cateNm");
            category.brdCnt = getIntOrMinus(item, "brdCnt");
            category.selected = false;
        }

        return category;
    }

    /**
     * Reads the array under the key list; each category starts unselected.
     */
    public static ArrayList<Models.GoodsCategory> parseGoodsCategoryList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.GoodsCategory> list = new ArrayList<Models.GoodsCategory>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseGoodsCategory(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Same goods fields as parseGoods minus the dates, plus strNo and brdNo.
     */
    public static Models.GoodsDetail parseGoodsDetail(Resources rsc, JSONObject object)
    {
        Models.GoodsDetail item = null;

        if (isNonEmpty(object))
        {
            item = new Models.GoodsDetail();
            item.gdsNo = getIntOrMinus(object, "gdsNo");
            item.gdsNm = getString2(object, "gdsNm");
            item.gdsImgUrl = getString2(object, "gdsImgUrl");
            item.price = getIntOrMinus(object, "price");
            item.strNo = getIntOrMinus(object, "strNo");
            item.brdNo = getIntOrMinus(object, "brdNo");
            item.brdNm = getString2(object, "brdNm");
            item.headType = getString2(object, "headType");
            item.useLimit = getString2(object, "useLimit");
            item.useNote = getString2(object, "useNote");
            item.gdsInfo = getString2(object, "gdsInfo");
            item.excBrc = getString2(object, "excBrc");
        }

        return item;
    }

    /**
     * Reads the array under the key list; empty elements become null entries.
     */
    public static ArrayList<Models.GoodsDetail> parseGoodsDetailList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.GoodsDetail> list = new ArrayList<Models.GoodsDetail>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseGoodsDetail(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key list, one Brand per element.
     */
    public static ArrayList<Models.Brand> parseBrandList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.Brand> list = new ArrayList<Models.Brand>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseBrand(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * supAvVl defaults to -1 when absent.
     */
    public static Models.SupportGroup parseSupportGroup(JSONObject item)
    {
        Models.SupportGroup group = null;

        if (isNonEmpty(item))
        {
            group = new Models.SupportGroup();
            group.spgNo = getIntOrMinus(item, "spgNo");
            group.spgNm = getString2(item, "spgNm");
            group.supAvVl = getIntOrMinus(item, "supAvVl");
        }

        return group;
    }

    /**
     * cancelYn and cancelable default to the string "N" when absent or JSON null, while the other
     * text fields stay null. svDt and cancelDt stay raw longs.
     */
    public static Models.SupportLot parseSupportLot(JSONObject object)
    {
        Models.SupportLot item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SupportLot();
            item.supLtNo = getIntOrMinus(object, "supLtNo");
            item.strNo = getIntOrMinus(object, "strNo");
            item.strNm = getString2(object, "strNm");
            item.svDt = getLongOrMinus(object, "svDt");
            item.supSvVl = getIntOrMinus(object, "supSvVl");
            item.cancelYn = getStringOrDefault(object, "cancelYn", "N");
            item.cancelDt = getLongOrMinus(object, "cancelDt");
            item.sugpSvCode = getString2(object, "sugpSvCode");
            item.pgTypeCode = getString2(object, "pgTypeCode");
            item.cancelable = getStringOrDefault(object, "cancelable", "N");
        }

        return item;
    }

    /**
     * Reads the array under the key list, one SupportLot per element.
     */
    public static ArrayList<Models.SupportLot> parseSupportLotList(JSONObject object)
    {
        ArrayList<Models.SupportLot> list = new ArrayList<Models.SupportLot>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseSupportLot(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key list, one SupportGroup per element.
     */
    public static ArrayList<Models.SupportGroup> parseSupportGroupList(JSONObject object)
    {
        ArrayList<Models.SupportGroup> list = new ArrayList<Models.SupportGroup>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseSupportGroup(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * avVl defaults to -1 when absent.
     */
    public static Models.SupportUserGroup parseSupportUserGroup(Resources rsc, JSONObject object)
    {
        Models.SupportUserGroup item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SupportUserGroup();
            item.sugrpNo = getIntOrMinus(object, "sugrpNo");
            item.sugrpNm = getString2(object, "sugrpNm");
            item.avVl = getIntOrMinus(object, "avVl");
        }

        return item;
    }

    /**
     * The three amounts default to 0 rather than -1, because they are read with getIntOrZero.
     */
    public static Models.SupportUser parseSupportUser(Resources rsc, JSONObject object)
    {
        Models.SupportUser item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SupportUser();
            item.usrNm = getString2(object, "usrNm");
            item.sugpVl = getIntOrZero(object, "sugpVl");
            item.supVl = getIntOrZero(object, "supVl");
            item.sgpVl = getIntOrZero(object, "sgpVl");

            JSONObject sugrp = getObjectOrEmpty(object, "sugrp");
            // getObjectOrEmpty does not return null, so this test passes every time. An absent
            // sugrp still leaves item.sugrp null, because parseSupportUserGroup returns null for
            // the empty object.
            if (sugrp != null)
                item.sugrp = parseSupportUserGroup(rsc, sugrp);

            String rechargeable = getString2(object, "rechargeable");
            // rechargeable becomes Boolean.TRUE only for exactly "Y", after
            // PointFormatter.isNullOrEmpty has reported a value. Anything else, including an
            // absent key, gives Boolean.FALSE.
            item.rechargeable = (PointFormatter.isNullOrEmpty(rechargeable) == false && rechargeable.equals("Y")) ? Boolean.TRUE : Boolean.FALSE;
        }

        return item;
    }

    /**
     * Missing coordinates become 0.0 rather than making the result null. Only a null or empty
     * object returns null.
     */
    public static Models.LatLng parseLatLng(JSONObject object)
    {
        Models.LatLng item = null;

        if (isNonEmpty(object))
        {
            double lat = getDouble(object, "lat");
            double lng = getDouble(object, "lng");
            item = new Models.LatLng(lat, lng);
        }

        return item;
    }

    /**
     * Handles two shapes. An object with pois or center is a map cluster: it yields only center,
     * pois and poiCnt and returns early. Any other object is a single store with its full set of
     * fields. Among the yes/no fields, all but favYn and nfcYn default to "N" when absent or JSON
     * null.
     */
    public static Models.StoreSummary parseStore(JSONObject item)
    {
        Models.StoreSummary gd = null;

        if (isNonEmpty(item))
        {
            gd = new Models.StoreSummary();

            // has is used here, so a key that is present with a JSON null value still selects the
            // cluster shape.
            if (item.has("pois") || item.has("center"))
            {
                if (item.has("center"))
                {
                    try
                    {
                        // A JSON null center makes getJSONObject throw. The exception is printed
                        // and center is left unassigned, but pois is still read.
                        JSONObject lc = item.getJSONObject("center");
                        gd.center = parseLatLng(lc);
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if (item.has("pois"))
                {
                    // A JSON null pois gives an empty array here, so gd.pois becomes an empty
                    // list.
                    JSONArray ja = getArrayOrEmpty(item, "pois");
                    gd.pois = parseStoreLocationList(ja);
                }

                // poiCnt is read from the same object and defaults to -1 when absent.
                gd.poiCnt = getIntOrMinus(item, "poiCnt");

                return gd;
            }

            gd.strNo = getIntOrMinus(item, "strNo");
            gd.strNm = getString2(item, "strNm");
            gd.telNum = getString2(item, "telNum");
            // 식당 주소
            gd.addr = getString2(item, "addr");
            // 위도
            gd.lat = getDouble(item, "lat");
            // 경도
            gd.lng = getDouble(item, "lng");
            // 업태
            gd.bsCateCode = getString2(item, "bsCateCode");
            gd.useParts = getString2(item, "useParts");
            // 거래처 소개
            gd.intro = getString2(item, "intro");
            gd.photoCnt = getIntOrMinus(item, "photoCnt");
            // 거래처 사진
            gd.photos = getString2(item, "photos");
            // Opening times are read by parseStoreTimes from this same object's crpStrTimes array.
            gd.crpStrTimes = parseStoreTimes(item);
            // nfcYn becomes a boolean through isYes, unlike the other flags, which stay strings.
            gd.nfcYn = isYes(getString2(item, "nfcYn"));
            // 즐겨찾기 여부(Y/N)
            gd.favYn = getString2(item, "favYn");
            // Truncated in the same way as in parseSettlementSummary, so 5.5 becomes 5.
            double dcRate = getDouble(item, "strDcRt");
            gd.strDcRt = (int)dcRate;
            gd.cashUtPrice = getIntOrMinus(item, "cashUtPrice");
            gd.strSaleTypeCode = getString2(item, "strSaleTypeCode");

            // hasValue treats an absent key and a JSON null the same way, so both give "N".
            if (hasValue(item, "inptBanYn"))
                gd.inptBanYn = getString2(item, "inptBanYn");
            else
                gd.inptBanYn = "N";

            if (hasValue(item, "sugpYn"))
                gd.sugpYn = getString2(item, "sugpYn");
            else
                gd.sugpYn = "N";

            if (hasValue(item, "spayYn"))
                gd.spayYn = getString2(item, "spayYn");
            else
                gd.spayYn = "N";

            if (hasValue(item, "gftCoupYn"))
                gd.gftCoupYn = getString2(item, "gftCoupYn");
            else
                gd.gftCoupYn = "N";

            if (hasValue(item, "resrvUseYn"))
                gd.resrvUseYn = getString2(item, "resrvUseYn");
            else
                gd.resrvUseYn = "N";

            try
            {
                // distance, like dist in parseBranch, uses null for an absent value instead of -1.
                // A non-numeric value comes out as -1.
                if (hasValue(item, "distance"))
                    gd.distance = getIntOrMinus(item, "distance");
                else
                    gd.distance = null;
            }
            catch (Exception ex)
            {
                gd.distance = null;
            }
            // 지점 존재 여부(Y/N)
            if (hasValue(item, "branchYn"))
                gd.branchYn = getString2(item, "branchYn");
            else
                gd.branchYn = "N";
        }

        return gd;
    }

    /**
     * Reads the single-store fields plus owner, business and feature flags. Every yes/no flag
     * except evlUseYn, sugestUseYn and usrVisitedYn is replaced by "N" when
     * PointFormatter.isNullOrEmpty reports it. pgTypeCode has no default.
     */
    public static Models.StoreDetail parseStoreDetail(Resources rsc, JSONObject item)
    {
        Models.StoreDetail sd = null;

        if (isNonEmpty(item))
        {
            sd = new Models.StoreDetail();

            sd.strNo = getIntOrMinus(item, "strNo");
            sd.strNm = getString2(item, "strNm");
            sd.telNum = getString2(item, "telNum");
            // 식당 주소
            sd.addr = getString2(item, "addr");
            // 위도
            sd.lat = getDouble(item, "lat");
            // 경도
            sd.lng = getDouble(item, "lng");
            // 업태
            sd.bsCateCode = getString2(item, "bsCateCode");
            // Drops the first two characters of the business category code. "AB123" becomes "123"
            // and a two-character code becomes "". A shorter or null code is left as it was read.
            if (sd.bsCateCode != null && sd.bsCateCode.length() >= 2)
                sd.bsCateCode = sd.bsCateCode.substring(2);
            sd.useParts = getString2(item, "useParts");
            // 거래처 소개
            sd.intro = getString2(item, "intro");
            sd.photoCnt = getIntOrMinus(item, "photoCnt");
            sd.photoUrl = getString2(item, "photoUrl");
            // 거래처 사진
            sd.photos = getString2(item, "photos");
            // 대표자명
            sd.ceoNm = getString2(item, "ceoNm");
            sd.bsNm = getString2(item, "bsNm");
            sd.bsNum = getString2(item, "bsNum");
            // 평가 항목 사용여부
            sd.evlUseYn = getString2(item, "evlUseYn");
            // 건의사항 항목 사용여부
            sd.sugestUseYn = getString2(item, "sugestUseYn");
            // 방문 여부(Y/N)
            sd.usrVisitedYn = getString2(item, "usrVisitedYn");
            // 평점
            sd.score = getDouble(item, "score").floatValue();
            // 예약주문 페이지
            sd.resrvDlvrURL = getString2(item, "resrvDlvrURL");
            // 식단 페이지
            sd.mealSchURL = getString2(item, "mealSchURL");
            // 값이 없으면 "N"으로 채운다.
            sd.inptBanYn = getString2(item, "inptBanYn");
            if (PointFormatter.isNullOrEmpty(sd.inptBanYn))
                sd.inptBanYn = "N";
            sd.sugpYn = getString2(item, "sugpYn");
            if (PointFormatter.isNullOrEmpty(sd.sugpYn))
                sd.sugpYn = "N";
            sd.sugpYn = getString2(item, "sugpYn");
            if (PointFormatter.isNullOrEmpty(sd.sugpYn))
                sd.sugpYn = "N";
            sd.sugpPgYn = getString2(item, "sugpPgYn");
            if (PointFormatter.isNullOrEmpty(sd.sugpPgYn))
                sd.sugpPgYn = "N";
            sd.mealSchYn = getString2(item, "mealSchYn");
            if (PointFormatter.isNullOrEmpty(sd.mealSchYn))
                sd.mealSchYn = "N";
            sd.pgTypeCode = getString2(item, "pgTypeCode");
            // 기프트티콘 사용여부(Y/N)
            sd.gftCoupYn = getString2(item, "gftCoupYn");
            if (PointFormatter.isNullOrEmpty(sd.gftCoupYn))
                sd.gftCoupYn = "N";
            sd.resrvUseYn = getString2(item, "resrvUseYn");
            if (PointFormatter.isNullOrEmpty(sd.resrvUseYn))
                sd.resrvUseYn = "N";
            sd.resrvDlvrUseYn = getString2(item, "resrvDlvrUseYn");
            if (PointFormatter.isNullOrEmpty(sd.resrvDlvrUseYn))
                sd.resrvDlvrUseYn = "N";
        }

        return sd;
    }

    /**
     * Reads the array under the key photos. Null results from empty element objects are dropped.
     */
    public static ArrayList<Models.Photo> parsePhotoList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.Photo> list = new ArrayList<Models.Photo>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray photos = getArrayOrEmpty(object, "photos");

                for (int i = 0; i < photos.length(); ++i)
                {
                    JSONObject item = photos.getJSONObject(i);
                    Models.Photo e1 = parsePhoto(rsc, item);
                    if (e1 != null)
                        list.add(e1);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * The single url value is copied into url, linkUrl and the nested PhotoParcel, so all three
     * start out equal.
     */
    public static Models.Photo parsePhoto(Resources rsc, JSONObject item)
    {
        Models.Photo gd = null;

        if (isNonEmpty(item))
        {
            gd = new Models.Photo();

            gd.url = getString2(item, "url");
            gd.linkUrl = gd.url;
            gd.photo = new Models.PhotoParcel();
            gd.photo.url = gd.url;
        }

        return gd;
    }

    /**
     * Reads the array under the key holydays. Null results from empty element objects are dropped.
     */
    public static ArrayList<Models.Holiday> parseHolidayList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.Holiday> list = new ArrayList<Models.Holiday>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray holidays = getArrayOrEmpty(object, "holydays");

                for (int i = 0; i < holidays.length(); ++i)
                {
                    JSONObject item = holidays.getJSONObject(i);
                    Models.Holiday e1 = parseHoliday(rsc, item);
                    if (e1 != null)
                        list.add(e1);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * hday stays the raw string as sent; no date parsing happens here.
     */
    public static Models.Holiday parseHoliday(Resources rsc, JSONObject item)
    {
        Models.Holiday h1 = null;

        if (isNonEmpty(item))
        {
            h1 = new Models.Holiday();
            h1.hday = getString2(item, "hday");
        }

        return h1;
    }

    /**
     * Both lists are created before anything is read, so a non-empty object always yields two
     * non-null lists. A JSONException in the banks loop skips the securities loop entirely.
     */
    public static Models.BankSecurities parseBankSecurities(JSONObject object)
    {
        Models.BankSecurities bs = null;

        if (isNonEmpty(object))
        {
            bs = new Models.BankSecurities();
            bs.banks = new ArrayList<String>();
            bs.securities = new ArrayList<String>();

            try
            {
                // Non-string elements are coerced to text by getString, so numeric codes come
                // through as strings.
                JSONArray banks = getArrayOrEmpty(object, "banks");
                for (int i = 0; i < banks.length(); ++i)
                    bs.banks.add(banks.getString(i));

                JSONArray securities = getArrayOrEmpty(object, "securities");
                for (int i = 0; i < securities.length(); ++i)
                    bs.securities.add(securities.getString(i));
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return bs;
    }

    /**
     * The five consent flags stay raw strings, null when absent, with no isYes conversion.
     */
    public static Models.Agreement parseAgreement(JSONObject object)
    {
        Models.Agreement item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Agreement();
            item.useAgreYn = getString2(object, "useAgreYn");
            item.priAgreYn = getString2(object, "priAgreYn");
            item.jnAgreYn = getString2(object, "jnAgreYn");
            item.lcAgreYn = getString2(object, "lcAgreYn");
            item.priSelAgreYn = getString2(object, "priSelAgreYn");
        }

        return item;
    }

    /**
     * msgKey and msgVal stay as sent, null when absent.
     */
    public static Models.Message parseMessage(JSONObject object)
    {
        Models.Message item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Message();
            item.msgKey = getString2(object, "msgKey");
            item.msgVal = getString2(object, "msgVal");
        }

        return item;
    }

    /**
     * Reads the array under the key msgInfo. Empty elements are added as null entries.
     */
    public static ArrayList<Models.Message> parseMessageList(JSONObject object)
    {
        ArrayList<Models.Message> list = new ArrayList<Models.Message>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "msgInfo");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseMessage(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key notices. The Context is passed on so that relative times can
     * be built from its resources.
     */
    public static ArrayList<Models.NoticeItem> parseNoticeItemList(Context context, JSONObject object)
    {
        ArrayList<Models.NoticeItem> list = new ArrayList<Models.NoticeItem>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray notices = getArrayOrEmpty(object, "notices");

                for (int i = 0; i < notices.length(); ++i)
                {
                    JSONObject n = notices.getJSONObject(i);
                    list.add(parseNoticeItem(context, n));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * param is read twice, into param and notiParam. regDt and readDt become relative phrases
     * through formatRelativeTime, which returns null for the -1 default. So a missing readDt gives
     * a null readTime.
     */
    public static Models.NoticeItem parseNoticeItem(Context context, JSONObject item)
    {
        Models.NoticeItem notice = null;

        if (isNonEmpty(item))
        {
            notice = new Models.NoticeItem();
            notice.param = getString2(item, "param");
            // 사용자 알림번호
            notice.usrNotiNo = getString2(item, "usrNotiNo");
            // 알림 메시지
            notice.mesg = getString2(item, "mesg");
            // 메시지 코드
            notice.mesgCode = getIntOrMinus(item, "mesgCode");
            notice.notiParam = getString2(item, "param");
            notice.regTime = formatRelativeTime(context.getResources(), getLongOrMinus(item, "regDt"));
            notice.readTime = formatRelativeTime(context.getResources(), getLongOrMinus(item, "readDt"));
        }

        return notice;
    }

    /**
     * uid and validCash default to -1 when absent.
     */
    public static Models.UserCash parseUserCash(Context ctx, JSONObject object)
    {
        Models.UserCash summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.UserCash();
            summary.uid = getIntOrMinus(object, "uid");
            summary.validCash = getIntOrMinus(object, "validCash");
        }

        return summary;
    }

    /**
     * Reads the array under the key users, one UserCash per element.
     */
    public static ArrayList<Models.UserCash> parseUserCashList(Context ctx, JSONObject object)
    {
        ArrayList<Models.UserCash> list = new ArrayList<Models.UserCash>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray users = getArrayOrEmpty(object, "users");

                for (int i = 0; i < users.length(); ++i)
                {
                    JSONObject user = users.getJSONObject(i);

                    Models.UserCash usercash = parseUserCash(ctx, user);
                    list.add(usercash);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * cashStNo defaults to -1 and cashPuNm to null.
     */
    public static Models.SalaryPoint parseSalaryPoint(Resources rsc, JSONObject obj)
    {
        Models.SalaryPoint item = null;

        if (isNonEmpty(obj))
        {
            item = new Models.SalaryPoint();
            item.cashPuNm = getString2(obj, "cashPuNm");
            item.cashStNo = getIntOrMinus(obj, "cashStNo");
        }

        return item;
    }

    /**
     * Reads the array under the key salaryPoints. Null results from empty element objects are
     * dropped.
     */
    public static ArrayList<Models.SalaryPoint> parseSalaryPointList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.SalaryPoint> list = new ArrayList<Models.SalaryPoint>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray points = getArrayOrEmpty(object, "salaryPoints");

                for (int i = 0; i < points.length(); ++i)
                {
                    JSONObject item = points.getJSONObject(i);
                    Models.SalaryPoint e1 = parseSalaryPoint(rsc, item);
                    if (e1 != null)
                        list.add(e1);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * svDt is kept as a raw int. The use window is kept as the strings useStartDay and useEndDay,
     * and expYn stays a string.
     */
    public static Models.Coupon parseCoupon(JSONObject object)
    {
        Models.Coupon item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Coupon();
            item.coupSvNo = getIntOrMinus(object, "coupSvNo");
            item.stTitle = getString2(object, "stTitle");
            item.utPrice = getIntOrMinus(object, "utPrice");
            item.svDt = getIntOrMinus(object, "svDt");
            item.useStartDay = getString2(object, "useStartDay");
            item.useEndDay = getString2(object, "useEndDay");
            item.expYn = getString2(object, "expYn");
            item.svCnt = getIntOrMinus(object, "svCnt");
            item.avCnt = getIntOrMinus(object, "avCnt");
        }

        return item;
    }

    /**
     * Reads the array under the key list. Empty elements become null entries.
     */
    public static ArrayList<Models.Coupon> parseCouponList(JSONObject object)
    {
        ArrayList<Models.Coupon> list = new ArrayList<Models.Coupon>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseCoupon(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key list, parsing each element with parseNotice.
     */
    public static ArrayList<Models.Notice> parseNoticeList(JSONObject object)
    {
        ArrayList<Models.Notice> notices = new ArrayList<Models.Notice>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    notices.add(parseNotice(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return notices;
    }

    /**
     * A notice carries both a banner part and a board part. Whichever object is absent becomes
     * null, through the getObjectOrEmpty fallback.
     */
    public static Models.Notice parseNotice(JSONObject object)
    {
        Models.Notice item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Notice();
            item.type = getString2(object, "type");
            item.bnr = parseBanner(getObjectOrEmpty(object, "bnr"));
            item.noti = parseBoard(getObjectOrEmpty(object, "noti"));
        }

        return item;
    }

    /**
     * Unlike parseBoardWithDate, this reads no date and needs no Resources.
     */
    public static Models.Board parseBoard(JSONObject object)
    {
        Models.Board item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Board();
            item.brdNo = getIntOrMinus(object, "brdNo");
            item.title = getString2(object, "title");
            item.contents = getString2(object, "contents");
        }

        return item;
    }

    /**
     * photo is read with the strict getJSONObject. A banner without photo throws after its
     * sequence numbers and title are set; the exception is printed and the partly filled banner is
     * returned without photo or actions.
     */
    public static Models.Banner parseBanner(JSONObject object)
    {
        Models.Banner banner = null;

        if (isNonEmpty(object))
        {
            try
            {
                banner = new Models.Banner();
                banner.bnrComSeq = getIntOrMinus(object, "bnrComSeq");
                banner.bnrCtrSeq = getIntOrMinus(object, "bnrCtrSeq");
                banner.bnrSeq = getIntOrMinus(object, "bnrSeq");
                banner.bnrTitle = getString2(object, "bnrTitle");

                Models.BannerPhoto photo = new Models.BannerPhoto();
                JSONObject photo2 = object.getJSONObject("photo");
                photo.width = getIntOrMinus(photo2, "width");
                photo.height = getIntOrMinus(photo2, "height");
                photo.url = getString2(photo2, "url");

                banner.photo = photo;
                // actions goes through parseEventList, which returns an empty list when the key is
                // absent.
                banner.actions = parseEventList(getArrayOrEmpty(object, "actions"));
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return banner;
    }

    /**
     * Reads the array under the key list, one SpayHistory per element.
     */
    public static ArrayList<Models.SpayHistory> parseSpayHistoryList(JSONObject object)
    {
        ArrayList<Models.SpayHistory> list = new ArrayList<Models.SpayHistory>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseSpayHistory(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * spayDt and cancelDt stay raw longs; cancelYn stays a string.
     */
    public static Models.SpayHistory parseSpayHistory(JSONObject object)
    {
        Models.SpayHistory item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SpayHistory();
            item.spayLtNo = getIntOrMinus(object, "spayLtNo");
            item.posSettNo = getIntOrMinus(object, "posSettNo");
            item.spayCardNo = getIntOrMinus(object, "spayCardNo");
            item.spayNm = getString2(object, "spayNm");
            item.strNo = getIntOrMinus(object, "strNo");
            item.strNm = getString2(object, "strNm");
            item.spayPrice = getIntOrMinus(object, "spayPrice");
            item.spayDt = getLongOrMinus(object, "spayDt");
            item.cancelYn = getString2(object, "cancelYn");
            item.cancelDt = getLongOrMinus(object, "cancelDt");
        }

        return item;
    }

    /**
     * Reads the array under the key list, one SpayInfo per element.
     */
    public static ArrayList<Models.SpayInfo> parseSpayInfoList(JSONObject object)
    {
        ArrayList<Models.SpayInfo> list = new ArrayList<Models.SpayInfo>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseSpayInfo(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * posYn stays a raw string, null when absent.
     */
    public static Models.SpayInfo parseSpayInfo(JSONObject object)
    {
        Models.SpayInfo item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SpayInfo();
            item.spayCardNo = getIntOrMinus(object, "spayCardNo");
            item.spayNm = getString2(object, "spayNm");
            item.posYn = getString2(object, "posYn");
        }

        return item;
    }

    /**
     * Reads the array under the key list, one NfcDevice per element.
     */
    public static ArrayList<Models.NfcDevice> parseNfcDeviceList(JSONObject object)
    {
        ArrayList<Models.NfcDevice> list = new ArrayList<Models.NfcDevice>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseNfcDevice(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * regDt stays a raw long, -1 when absent.
     */
    public static Models.NfcDevice parseNfcDevice(JSONObject object)
    {
        Models.NfcDevice item = null;

        if (isNonEmpty(object))
        {
            item = new Models.NfcDevice();
            item.nfcNm = getString2(object, "nfcNm");
            item.serial = getString2(object, "serial");
            item.regDt = getLongOrMinus(object, "regDt");
        }

        return item;
    }

    /**
     * All amounts default to 0. The nested cs object falls back to an empty object, and every read
     * from that empty object gives 0. spayYn is true only for exactly "Y", so an absent key, which
     * becomes "N", gives false.
     */
    public static Models.CashSummary parseCashSummary(Context ctx, JSONObject object)
    {
        Models.CashSummary summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.CashSummary();
            // 충전금
            JSONObject cs = getObjectOrEmpty(object,"cs");
            summary.cs.limitCash = getIntOrZero(cs, "limitCash");
            summary.cs.validCash = getIntOrZero(cs, "validCash");
            summary.cs.pullDownCash = getIntOrZero(cs, "pullDownCash");
            // 보조금
            summary.sugpVl = getIntOrZero(object, "sugpVl");
            // 기프트티콘
            summary.gftCoup = getIntOrZero(object, "gftCoup");
            String s = getStringOrDefault(object, "spayYn", "N");
            summary.spayYn = s.equals("Y") ? true : false;
        }

        return summary;
    }

    /**
     * regDt is read twice and rendered two ways: as relative text in regTimeAgo and as absolute
     * text in regDate. The money and count fields are kept as strings.
     */
    public static Models.UcnSummary parseUcnSummary(Context ctx, JSONObject object)
    {
        Models.UcnSummary summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.UcnSummary();
            summary.ucnNo = getString2(object, "ucnNo");
            summary.regTimeAgo = formatRelativeTime(ctx.getResources(), getLongOrMinus(object, "regDt"));
            summary.usrNo = getString2(object, "usrNo");
            summary.usrNm = getString2(object, "usrNm");
            summary.reqCash = getString2(object, "reqCash");
            summary.reqCnt = getString2(object, "reqCnt");

            summary.ucnCash = getString2(object, "ucnCash");
            summary.ucnPrice = getString2(object, "ucnPrice");
            // ucnPrice falls back to ucnCash when it is null or an empty string. An empty ucnPrice
            // with ucnCash "5000" therefore yields "5000".
            if (summary.ucnPrice == null || summary.ucnPrice.length() <= 0)
                summary.ucnPrice = summary.ucnCash;

            summary.strNo = getIntOrMinus(object, "strNo");
            summary.strNm = getString2(object, "strNm");
            summary.ucnCnt = getString2(object, "ucnCnt");
            // Unlike regTimeAgo, which is null for a missing regDt, regDate formats -1 into text.
            summary.regDate = formatYearMonthDayTime(ctx.getResources(), getLongOrMinus(object, "regDt"));
            summary.ucnStCode = getIntOrMinus(object, "ucnStCode");
            summary.settTypeCode = getString2(object, "settTypeCode");
        }

        return summary;
    }

    /**
     * Reads the array under the key ucns, passing ctx on for resource lookups.
     */
    public static ArrayList<Models.UcnSummary> parseUcnSummaryList(Context ctx, JSONObject object)
    {
        ArrayList<Models.UcnSummary> list = new ArrayList<Models.UcnSummary>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ucnes = getArrayOrEmpty(object, "ucns");

                for (int i = 0; i < ucnes.length(); ++i)
                {
                    JSONObject ucn = ucnes.getJSONObject(i);
                    list.add(parseUcnSummary(ctx, ucn));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * All three fields stay strings, null when absent.
     */
    public static Models.UcnStatus parseUcnStatus(Context ctx, JSONObject object)
    {
        Models.UcnStatus summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.UcnStatus();
            summary.ucnStCode = getString2(object, "ucnStCode");
            summary.isucpnno = getString2(object, "isucpnno");
            summary.strGdsPhCode = getString2(object, "strGdsPhCode");
        }

        return summary;
    }

    /**
     * strYn and cancelYn stay strings here, unlike parseSettlement, which converts them to
     * booleans.
     */
    public static Models.CouponState parseCouponState(Context ctx, JSONObject object)
    {
        Models.CouponState item = null;

        if (isNonEmpty(object))
        {
            item = new Models.CouponState();
            item.strYn = getString2(object, "strYn");
            item.cancelYn = getString2(object, "cancelYn");
            item.isucpnno = getString2(object, "isucpnno");
            item.strGdsPhCode = getString2(object, "strGdsPhCode");
        }

        return item;
    }

    /**
     * menus stays unassigned for an absent or empty array. Null items are dropped, and a
     * non-object element silently ends the loop.
     */
    public static Models.MenuGroup parseMenuGroup(Context ctx, JSONObject object)
    {
        Models.MenuGroup group = null;

        if (isNonEmpty(object))
        {
            group = new Models.MenuGroup();
            group.grpNo = getIntOrMinus(object, "grpNo");
            group.grpNm = getString2(object, "grpNm");

            JSONArray menus = getArrayOrEmpty(object, "menus");
            if (isNonEmptyArray(menus))
            {
                group.menus = new ArrayList<Models.MenuItem>();
                try
                {
                    for (int i = 0; i < menus.length(); ++i)
                    {
                        JSONObject mi = menus.getJSONObject(i);

                        Models.MenuItem menuItem = parseMenuItem(ctx, mi);
                        if (menuItem != null)
                            group.menus.add(menuItem);
                    }
                }
                catch (JSONException ex)
                {
                }
            }
        }

        return group;
    }

    /**
     * menuNms is a single string of names as sent; it is not split here.
     */
    public static Models.MenuGroupInfo parseMenuNames(JSONObject object)
    {
        Models.MenuGroupInfo item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MenuGroupInfo();
            item.grpNm = getString2(object, "grpNm");
            item.menuNms = getString2(object, "menuNms");
        }

        return item;
    }

    /**
     * All numeric fields default to -1 when absent.
     */
    public static Models.MenuItem parseMenuItem(Context ctx, JSONObject object)
    {
        Models.MenuItem menuItem = null;

        if (isNonEmpty(object))
        {
            menuItem = new Models.MenuItem();
            menuItem.menuNo = getIntOrMinus(object, "menuNo");
            menuItem.menuNm = getString2(object, "menuNm");
            menuItem.priceNo = getIntOrMinus(object, "priceNo");
            menuItem.price = getIntOrMinus(object, "price");
            menuItem.cnt = getIntOrMinus(object, "cnt");
        }

        return menuItem;
    }

    /**
     * req chooses which party's fields fill usrNo, usrNm and usrPartNm: true reads the reqUsr keys
     * and false reads the entUsr keys. useYn becomes a boolean through isYes.
     */
    public static Models.Entrustment parseEntrustment(JSONObject object, boolean req)
    {
        Models.Entrustment item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Entrustment();
            item.entNo = getIntOrMinus(object, "entNo");

            if (req)
            {
                item.usrNo = getIntOrMinus(object, "reqUsrNo");
                item.usrNm = getString2(object, "reqUsrNm");
                item.usrPartNm = getString2(object, "reqUsrPartNm");
            }
            else
            {
                item.usrNo = getIntOrMinus(object, "entUsrNo");
                item.usrNm = getString2(object, "entUsrNm");
                item.usrPartNm = getString2(object, "entUsrPartNm");
            }

            item.entDt = getLongOrMinus(object, "entDt");

            String useYn = getString2(object, "useYn");
            item.useYn = isYes(useYn);
        }

        return item;
    }

    /**
     * Passes the same req flag to every element, so the whole list describes the same party.
     */
    public static ArrayList<Models.Entrustment> parseEntrustmentList(JSONObject object, boolean req)
    {
        ArrayList<Models.Entrustment> list = new ArrayList<Models.Entrustment>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "entrustments");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parseEntrustment(item, req));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * respUsr and reqUsr are filled with the lenient readers, unlike in parseCash. Missing user
     * fields therefore give -1 or null instead of stopping the parse partway through.
     */
    public static Models.CashTransfer parseCashTransfer(Resources rsc, JSONObject object)
    {
        Models.CashTransfer item = null;

        if (isNonEmpty(object))
        {
            item = new Models.CashTransfer();

            JSONObject item1 = getObjectOrEmpty(object, "respUsr");
            if (isNonEmpty(item1))
            {
                item.respUsr.usrNo = getIntOrMinus(item1, "usrNo");
                item.respUsr.usrNm = getString2(item1, "usrNm");
                item.respUsr.usrPart = getString2(item1, "usrPart");
                item.respUsr.crpNm = getString2(item1, "crpNm");
                item.respUsr.hpNum = getString2(item1, "hpNum");
            }

            JSONObject item2 = getObjectOrEmpty(object, "reqUsr");
            if (isNonEmpty(item2))
            {
                item.reqUsr.usrNo = getIntOrMinus(item2, "usrNo");
                item.reqUsr.usrNm = getString2(item2, "usrNm");
                item.reqUsr.usrPart = getString2(item2, "usrPart");
                item.reqUsr.crpNm = getString2(item2, "crpNm");
                item.reqUsr.hpNum = getString2(item2, "hpNum");
            }

            item.reqCash = getIntOrMinus(object, "reqCash");
            // reqDt is formatted even when absent, using -1. respDt on the next lines is formatted
            // only when present and is null otherwise.
            item.reqDt = formatYearMonthDayTimeShort(rsc, getLongOrMinus(object, "reqDt"));
            item.alwCash = getIntOrMinus(object, "alwCash");
            item.respDt = hasValue(object, "respDt") ? formatYearMonthDayTimeShort(rsc, getLongOrMinus(object, "respDt")) : null;
            item.alwYn = getString2(object, "alwYn");
            item.cashTrReqCode = getString2(object, "cashTrReqCode");
        }

        return item;
    }

    public static ArrayList<Models.CashTransfer> parseCashTransferList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.CashTransfer> list = new ArrayList<Models.CashTransfer>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseCashTransfer(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * orderPrice defaults to -1 and the codes to null.
     */
    public static Models.SettlementMethod parseSettlementMethod(JSONObject object)
    {
        Models.SettlementMethod item = null;

        if (isNonEmpty(object))
        {
            item = new Models.SettlementMethod();
            item.posSettMetCode = getString2(object, "posSettMetCode");
            item.settCd = getString2(object, "settCd");
            item.metSnm = getString2(object, "metSnm");
            item.cardId = getString2(object, "cardId");
            item.orderPrice = getIntOrMinus(object, "orderPrice");
        }

        return item;
    }

    /**
     * settMet here is a single object parsed by parseSettlementMethod. parsePosSettlementDetail
     * reads the same key as an array instead.
     */
    public static Models.PosSettlement parsePosSettlement(JSONObject object)
    {
        Models.PosSettlement item = null;

        if (isNonEmpty(object))
        {
            item = new Models.PosSettlement();
            item.posSettNo = getIntOrMinus(object, "posSettNo");
            item.posSettStCode = getString2(object, "posSettStCode");
            item.posSettDt = getLongOrMinus(object, "posSettDt");
            item.regDt = getLongOrMinus(object, "regDt");
            item.posSettNm = getString2(object, "posSettNm");
            item.reqPrice = getIntOrMinus(object, "reqPrice");
            item.totRtPrice = getIntOrMinus(object, "totRtPrice");
            item.dcPrice = getIntOrMinus(object, "dcPrice");
            item.settMet = parseSettlementMethod(getObjectOrEmpty(object, "settMet"));
            // menu comes from parseMenuNames, which returns null when the menu object is absent.
            item.menu = parseMenuNames(getObjectOrEmpty(object, "menu"));
        }

        return item;
    }

    /**
     * Reads the array under the key list, one PosSettlement per element.
     */
    public static ArrayList<Models.PosSettlement> parsePosSettlementList(JSONObject object)
    {
        ArrayList<Models.PosSettlement> list = new ArrayList<Models.PosSettlement>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray items = getArrayOrEmpty(object, "list");

                for (int i = 0; i < items.length(); ++i)
                {
                    JSONObject item = items.getJSONObject(i);
                    list.add(parsePosSettlement(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Expects a non-null array, such as the one parseStore passes from getArrayOrEmpty. Every
     * element produces a StoreSummary, because parseStoreLocation does not return null.
     */
    public static ArrayList<Models.StoreSummary> parseStoreLocationList(JSONArray ja)
    {
        ArrayList<Models.StoreSummary> list = new ArrayList<Models.StoreSummary>();

        try
        {
            for (int i = 0; i < ja.length(); ++i)
            {
                JSONObject item = ja.getJSONObject(i);
                list.add(parseStoreLocation(item));
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    public static Models.StoreSummary parseStoreLocation(JSONObject object)
    {
        // The summary is created before the input is checked, so an empty object yields a
        // StoreSummary with no fields assigned rather than null.
        Models.StoreSummary item = new Models.StoreSummary();

        if (isNonEmpty(object))
        {
            item.strNo = getIntOrMinus(object, "strNo");
            item.strNm = getString2(object, "strNm");
            item.lat = getDouble(object, "lat");
            item.lng = getDouble(object, "lng");
        }

        return item;
    }

    /**
     * Reads the array under the key cashes, passing ctx on for formatting.
     */
    public static ArrayList<Models.Cash> parseCashList(Context ctx, JSONObject obj)
    {
        ArrayList<Models.Cash> list = new ArrayList<Models.Cash>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray cashes = getArrayOrEmpty(obj, "cashes");

                for (int i = 0; i < cashes.length(); ++i)
                {
                    JSONObject item = cashes.getJSONObject(i);
                    list.add(parseCash(ctx, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one cash grant. Dates are reshaped with formatCardNumber, yes/no flags become
     * booleans, and the requesting and responding users are read with strict getters.
     */
    public static Models.Cash parseCash(Context ctx, JSONObject obj)
    {
        Models.Cash cash = null;

        if (isNonEmpty(obj))
        {
            cash = new Models.Cash();

            cash.cashSvNo = getIntOrMinus(obj, "cashSvNo");
            cash.svCash = getString2(obj, "svCash");
            cash.avCash = getString2(obj, "avCash");

            // svDt is formatted as a date. startDay goes through getLongOrMinus, so an absent
            // value becomes the text "-1".
            cash.svDt = formatYearMonthDay(ctx.getResources(), getLongOrMinus(obj, "svDt"));
            cash.cashPuCode = getString2(obj, "cashPuCode");
            cash.cashPuNm = getString2(obj, "cashPuNm");
            cash.startDay = formatCardNumber(ctx.getResources(), getLongOrMinus(obj, "startDay"));
            cash.endDay = getString2(obj, "endDay");
            // endDay must hold a number that Long.parseLong accepts; 12345678 becomes
            // "1234-56-78". Other text throws NumberFormatException, which is not a JSONException
            // and is not caught here or in parseCashList.
            if (cash.endDay != null)
                cash.endDay = formatCardNumber(ctx.getResources(), Long.parseLong(cash.endDay));
            cash.startHi = getString2(obj, "startHi");
            cash.endHi = getString2(obj, "endHi");
            cash.useDay = getString2(obj, "useDay");
            // An absent or JSON null useDay gets the fixed seven-character default.
            if (cash.useDay == null)
                cash.useDay = "1111111";
            cash.strCnt = getIntOrMinus(obj, "strCnt");

            String boolFlag = getString2(obj, "strYn");
            cash.strYn = isYes(boolFlag);

            boolFlag = getString2(obj, "hdayYn");
            cash.hdayYn = isYes(boolFlag);

            boolFlag = getString2(obj, "pktAbleYn");
            cash.pktAbleYn = isYes(boolFlag);

            cash.selected = false;
            // usableYn defaults to true only when the key is absent. A key present with JSON null
            // gives false, through isYes(null).
            cash.usableYn = (obj.has("usableYn") ? isYes(getString2(obj, "usableYn")) : true);
            cash.cashTrReqNo = getIntOrMinus(obj, "cashTrReqNo");
            // 요청한사람
            JSONObject item1 = getObjectOrEmpty(obj, "reqUsr");
            // As in parseCashHistory, a missing user field throws partway through, and the later
            // fields of that user are left unassigned.
            if (isNonEmpty(item1))
            {
                try
                {
                    cash.reqUsr.usrNo = item1.getInt("usrNo");
                    cash.reqUsr.usrNm = item1.getString("usrNm");
                    cash.reqUsr.usrPart = item1.getString("usrPart");
                    cash.reqUsr.crpNm = item1.getString("crpNm");
                    cash.reqUsr.hpNum = item1.getString("hpNum");
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
            // 요청받은사람
            item1 = getObjectOrEmpty(obj, "respUsr");
            // The responding user is read in the same strict way; a failure there does not affect
            // the requesting user already read.
            if (isNonEmpty(item1))
            {
                try
                {
                    cash.respUsr.usrNo = item1.getInt("usrNo");
                    cash.respUsr.usrNm = item1.getString("usrNm");
                    cash.respUsr.usrPart = item1.getString("usrPart");
                    cash.respUsr.crpNm = item1.getString("crpNm");
                    cash.respUsr.hpNum = item1.getString("hpNum");
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return cash;
    }

    /**
     * Adds memo and posSettStDt to the fields of parsePosSettlement, and reads settMet as a list
     * of SettlementItem rather than as a single object.
     */
    public static Models.PosSettlementDetail parsePosSettlementDetail(JSONObject object)
    {
        Models.PosSettlementDetail item = null;

        if (isNonEmpty(object))
        {
            item = new Models.PosSettlementDetail();
            item.posSettNo = getIntOrMinus(object, "posSettNo");
            item.posSettStCode = getString2(object, "posSettStCode");
            item.memo = getString2(object, "memo");
            item.posSettDt = getLongOrMinus(object, "posSettDt");
            item.regDt = getLongOrMinus(object, "regDt");
            item.posSettStDt = getLongOrMinus(object, "posSettStDt");
            item.posSettNm = getString2(object, "posSettNm");
            item.reqPrice = getIntOrMinus(object, "reqPrice");
            item.totRtPrice = getIntOrMinus(object, "totRtPrice");
            item.dcPrice = getIntOrMinus(object, "dcPrice");
            item.settMet = parseSettlementMethodList(getArrayOrEmpty(object, "settMet"));
        }

        return item;
    }

    /**
     * Expects a non-null array. Empty element objects are skipped, and pullDown is true only for
     * exactly "Y".
     */
    public static ArrayList<Models.SettlementItem> parseSettlementMethodList(JSONArray ja)
    {
        ArrayList<Models.SettlementItem> list = new ArrayList<Models.SettlementItem>();

        try
        {
            for (int i = 0; i < ja.length(); ++i)
            {
                JSONObject jo = ja.getJSONObject(i);

                if (isNonEmpty(jo))
                {
                    Models.SettlementItem sm = new Models.SettlementItem();
                    // 정산구분
                    sm.posSettMetCode = getString2(jo, "posSettMetCode");
                    // 정산코드
                    sm.settCd = getString2(jo, "settCd");
                    sm.metSnm = getString2(jo, "metSnm");
                    sm.orderPrice = getIntOrMinus(jo, "orderPrice");
                    sm.cardId = getString2(jo, "cardId");
                    sm.cardDay = getString2(jo, "cardDay");
                    sm.orderCd = getString2(jo, "orderCd");
                    sm.sgpVl = getIntOrMinus(jo, "sgpVl");
                    sm.supVl = getIntOrMinus(jo, "supVl");
                    String pullDownYn = getString2(jo, "pullDownYn");
                    if (pullDownYn != null && pullDownYn.length() > 0 && pullDownYn.equals("Y"))
                        sm.pullDown = true;
                    else
                        sm.pullDown = false;
                    list.add(sm);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Each menu element is parsed inside its own try. A non-object element is printed and skipped
     * while the others are still added. menus stays unassigned for an empty array.
     */
    public static Models.UcnDetail parseUcnDetail(JSONObject object)
    {
        Models.UcnDetail ucn = null;

        if (isNonEmpty(object))
        {
            ucn = new Models.UcnDetail();

            ucn.ucnNo = getIntOrMinus(object, "ucnNo");
            ucn.regDt = getLongOrMinus(object, "regDt");

            ucn.usrNo = getIntOrMinus(object, "usrNo");
            ucn.usrNm = getString2(object, "usrNm");
            ucn.usrPart = getString2(object, "usrPart");
            ucn.strNo = getIntOrMinus(object, "strNo");
            ucn.strNm = getString2(object, "strNm");
            ucn.ucnStCode = getString2(object, "ucnStCode");
            ucn.ucnCash = getIntOrMinus(object, "ucnCash");
            ucn.usrCnt = getIntOrMinus(object, "usrCnt");
            ucn.ucnCnt = getIntOrMinus(object, "ucnCnt");
            ucn.settTypeCode = getString2(object, "settTypeCode");

            ucn.barcode = getString2(object, "barcode");

            JSONArray ja = getArrayOrEmpty(object, "menus");

            if (ja != null && ja.length() > 0)
            {
                ucn.menus = new ArrayList<Models.MenuSimple>();

                for (int i = 0; i < ja.length(); ++i)
                {
                    try
                    {
                        JSONObject menu = ja.getJSONObject(i);
                        ucn.menus.add(parseMenuSimple(null, menu));
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            ucn.dlvrYn = "N";
            ucn.dlvrYn = getString2(object, "dlvrYn");
            try
            {
                // unusable follows the same strict reads as in parseSettlementSummary, with errors
                // ignored.
                if (hasValue(object, "unusable"))
                {
                    ucn.unusable = new Models.Unusable();
                    ucn.unusable.code = object.getJSONObject("unusable").getString("code");
                    ucn.unusable.mesg = object.getJSONObject("unusable").getString("mesg");
                }
            }
            catch (Exception ex)
            {
                ;
            }
        }

        return ucn;
    }

    /**
     * Reads the array under the key ucns, one UcnDetail per element.
     */
    public static ArrayList<Models.UcnDetail> parseUcnDetailList(JSONObject object)
    {
        ArrayList<Models.UcnDetail> list = new ArrayList<Models.UcnDetail>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "ucns");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseUcnDetail(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * The timestamps gftDt, settDt and regDt stay raw longs. The state and flag fields stay
     * strings.
     */
    public static Models.GiftCoupon parseGiftCoupon(JSONObject object)
    {
        Models.GiftCoupon gift = null;

        if (isNonEmpty(object))
        {
            gift = new Models.GiftCoupon();
            gift.gftCoupNo = getIntOrMinus(object, "gftCoupNo");
            gift.gftCoupStNo = getIntOrMinus(object, "gftCoupStNo");
            gift.coupSvPartNm = getString2(object, "coupSvPartNm");
            gift.coupSvUsrNm = getString2(object, "coupSvUsrNm");
            gift.partFuNm = getString2(object, "partFuNm");
            gift.usrNm = getString2(object, "usrNm");
            gift.positionNm = getString2(object, "positionNm");
            gift.gftDt = getLongOrMinus(object, "gftDt");
            gift.svPrice = getIntOrMinus(object, "svPrice");
            gift.avPrice = getIntOrMinus(object, "avPrice");
            gift.gftMsg = getString2(object, "gftMsg");
            gift.useStartDay = getString2(object, "useStartDay");
            gift.useEndDay = getString2(object, "useEndDay");
            gift.expYn = getString2(object, "expYn");
            gift.preArngeYn = getString2(object, "preArngeYn");
            gift.strNm = getString2(object, "strNm");
            gift.spPrice = getIntOrMinus(object, "spPrice");
            gift.settDt = getLongOrMinus(object, "settDt");
            gift.regDt = getLongOrMinus(object, "regDt");
            gift.prevUsrNm = getString2(object, "prevUsrNm");
            gift.gftStCode = getString2(object, "gftStCode");
            gift.reGftYn = getString2(object, "reGftYn");
            gift.coupTplCd = getString2(object, "coupTplCd");
        }

        return gift;
    }

    /**
     * Reads the array under the key list, one GiftCoupon per element.
     */
    public static ArrayList<Models.GiftCoupon> parseGiftCouponList(JSONObject object)
    {
        ArrayList<Models.GiftCoupon> list = new ArrayList<Models.GiftCoupon>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseGiftCoupon(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * priceFixYn stays a string here, while parseMealPo converts the same key to a boolean.
     */
    public static Models.MealPoLimit parseMealPoLimit(Resources rsc, JSONObject object)
    {
        Models.MealPoLimit item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MealPoLimit();
            item.crpMealPoNo = getIntOrMinus(object, "crpMealPoNo");

            item.priceFixYn = getString2(object, "priceFixYn");

            item.strDaySpCash = getIntOrMinus(object, "strDaySpCash");
            item.strMealMax = getIntOrMinus(object, "strMealMax");
        }

        return item;
    }

    /**
     * Both booleans are true only for exactly "Y"; absent values pass through the "N" default and
     * become false. crpMealPoNo is read as a long here, but as an int in parseMealPoLimit and
     * parseMeal.
     */
    public static Models.PullDownCash parseMealPo(JSONObject object)
    {
        Models.PullDownCash item = null;

        if (isNonEmpty(object))
        {
            item = new Models.PullDownCash();
            item.crpMealPoNo = getLongOrMinus(object, "crpMealPoNo");
            item.priceFixYn = getStringOrDefault(object, "priceFixYn", "N").equals("Y");
            item.pullDownCash = getIntOrMinus(object, "pullDownCash");
            item.pullDownYn = getStringOrDefault(object, "pullDownYn", "N").equals("Y");
        }

        return item;
    }

    /**
     * mealMax stays a string. useDay gets a fixed default when absent, and hdayYn becomes a
     * boolean through isYes.
     */
    public static Models.MealPo parseMeal(Resources rsc, JSONObject object)
    {
        Models.MealPo item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MealPo();

            item.crpMealPoNo = getIntOrMinus(object, "crpMealPoNo");
            item.poNm = getString2(object, "poNm");
            item.mealMax = getString2(object, "mealMax");

            // 사용가능 요일
            item.useDay = getString2(object, "useDay");
            if (item.useDay == null)
                item.useDay = "1111111";
            // 공휴일 제공 여부
            item.hdayYn = isYes(getString2(object, "hdayYn"));
            // 시간대 설정
            item.startHi = getString2(object, "startHi");
            item.endHi = getString2(object, "endHi");
            // 거래처 갯수
            item.strCnt = getIntOrMinus(object, "strCnt");
            item.daySpCash = getIntOrMinus(object, "daySpCash");

            item.limitYn = getString2(object, "limitYn");
        }

        return item;
    }

    /**
     * Reads the array under the key meals. Null results from empty element objects are dropped.
     */
    public static ArrayList<Models.MealPo> parseMealList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.MealPo> list = new ArrayList<Models.MealPo>();

        if (isNonEmpty(object))
        {
            try
            {
                JSONArray ja = getArrayOrEmpty(object, "meals");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    Models.MealPo m1 = parseMeal(rsc, item);
                    if (m1 != null)
                        list.add(m1);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * settDt, strYnDt and cancelDt are read as int seconds and formatted as text, so an absent
     * date still produces formatted text for -1. cancelYn and strYn become booleans through isYes.
     */
    public static Models.Settlement parseSettlement(Resources rsc, JSONObject object)
    {
        Models.Settlement item = null;

        if (isNonEmpty(object))
        {
            item = new Models.Settlement();

            item.settNo = getIntOrMinus(object, "settNo");

            item.settCd = getString2(object, "settCd");
            item.trCd = getString2(object, "trCd");
            item.settCash = getIntOrMinus(object, "settCash");

            item.settDt = formatYearMonthDayTimeShort(rsc, getIntOrMinus(object, "settDt"));
            String useYn = getString2(object, "cancelYn");
            item.cancelYn = (isYes(useYn) ? true : false);
            item.strNo = getIntOrMinus(object, "strNo");
            item.strNm = getString2(object, "strNm");
            String newYn = getString2(object, "strYn");
            item.strYn = (isYes(newYn) ? true : false);
            item.settCode = getString2(object, "settCode");
            item.strYnDt = formatYearMonthDayTimeShort(rsc, getIntOrMinus(object, "strYnDt"));
            item.cancelDt = formatYearMonthDayTimeShort(rsc, getIntOrMinus(object, "cancelDt"));
        }

        return item;
    }

    /**
     * Reads the array under the key list, passing ctx on to each parseSettlementSummary call.
     */
    public static ArrayList<Models.SettlementSummary> parseSettlementSummaryList(Context ctx, JSONObject object)
    {
        ArrayList<Models.SettlementSummary> list = new ArrayList<Models.SettlementSummary>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseSettlementSummary(ctx, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the array under the key settlements, passing rsc on so each date is formatted.
     */
    public static ArrayList<Models.Settlement> parseSettlementList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.Settlement> list = new ArrayList<Models.Settlement>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "settlements");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseSettlement(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * mealNm and mealContent stay as sent, null when absent.
     */
    public static Models.MealItem parseMealItem(JSONObject object)
    {
        Models.MealItem item = null;

        if (isNonEmpty(object))
        {
            item = new Models.MealItem();
            item.mealNm = getString2(object, "mealNm");
            item.mealContent = getString2(object, "mealContent");
        }

        return item;
    }

    /**
     * Reads the array under the key list. Each element becomes a MealSchedule for a single day.
     */
    public static ArrayList<Models.MealSchedule> parseMealDayList(JSONObject object)
    {
        ArrayList<Models.MealSchedule> list = new ArrayList<Models.MealSchedule>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseMealDay(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * meals is created before reading, so a non-empty day always has a list. Entries can be null
     * for empty meal objects, and a non-object element ends the loop, keeping the meals read so
     * far.
     */
    public static Models.MealSchedule parseMealDay(JSONObject object)
    {
        Models.MealSchedule item = null;

        try
        {
            if (isNonEmpty(object))
            {
                item = new Models.MealSchedule();
                item.meals = new ArrayList<Models.MealItem>();

                item.mealDay = getString2(object, "mealDay");
                JSONArray ja = getArrayOrEmpty(object, "meal");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject mi = ja.getJSONObject(i);
                    item.meals.add(parseMealItem(mi));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Unlike parseMealDay, this reads the list key and builds each MealItem inline, including its
     * menus with like counts. mealDay is not set.
     */
    public static Models.MealSchedule parseMealSchedule(JSONObject object)
    {
        Models.MealSchedule item = null;

        try
        {
            if (isNonEmpty(object))
            {
                item = new Models.MealSchedule();
                item.meals = new ArrayList<Models.MealItem>();

                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject tmp = ja.getJSONObject(i);

                    Models.MealItem mi = new Models.MealItem();
                    mi.schNo = getIntOrMinus(tmp, "schNo");
                    mi.mealNm = getString2(tmp, "mealNm");
                    mi.mealContent = getString2(tmp, "mealContent");

                    JSONArray ja1 = getArrayOrEmpty(tmp, "menus");
                    // getArrayOrEmpty does not return null, so every item gets a menus list, which
                    // is empty when the key is absent.
                    if (ja1 != null)
                    {
                        mi.menus = new ArrayList<Models.MealMenu>();
                        for (int j = 0; j < ja1.length(); ++j)
                        {
                            JSONObject tmp1 = ja1.getJSONObject(j);
                            Models.MealMenu mi1 = new Models.MealMenu();
                            mi1.menuNo = getIntOrMinus(tmp1, "menuNo");
                            mi1.menuNm = getString2(tmp1, "menuNm");
                            mi1.lkCnt = getIntOrMinus(tmp1, "lkCnt");
                            mi1.lkYn = getString2(tmp1, "lkYn");

                            mi.menus.add(mi1);
                        }
                    }
                    item.meals.add(mi);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Returns null for a null or empty object. Otherwise siteNo and authNo default to -1 when
     * absent.
     */
    public static Models.SiteAuth parseSiteAuth(JSONObject object)
    {
        Models.SiteAuth summary = null;

        if (object != null)
        {
            if (isNonEmpty(object))
            {
                summary = new Models.SiteAuth();
                summary.siteNo = getIntOrMinus(object, "siteNo");
                summary.authNo = getIntOrMinus(object, "authNo");
            }
        }

        return summary;
    }

    /**
     * Cash figures such as stCash and curCash are kept as strings, counts as ints with -1
     * defaults, and the two settlement flags become booleans through isYes.
     */
    public static Models.UserInfo parseUserInfo(JSONObject object)
    {
        Models.UserInfo summary = null;

        if (isNonEmpty(object))
        {
            summary = new Models.UserInfo();
            summary.usrNo = getIntOrMinus(object, "usrNo");
            summary.usrNm = getString2(object, "usrNm");
            summary.usrPart = getString2(object, "usrPart");
            summary.crpNm = getString2(object, "crpNm");
            summary.hpNum = getString2(object, "hpNum");
            summary.stCash = getString2(object, "stCash");
            summary.dayCash = getString2(object, "dayCash");
            summary.daySpCash = getString2(object, "daySpCash");
            summary.curCash = getString2(object, "curCash");
            summary.dayLimitCnt = getIntOrMinus(object, "dayLimitCnt");
            summary.daySpCnt = getIntOrMinus(object, "daySpCnt");
            summary.crpNo = getString2(object, "crpNo");
            summary.logoUrl = getString2(object, "logoUrl");
            summary.mealMaxViewYn = getString2(object, "mealMaxViewYn");
            summary.myinfoUseYn = getString2(object, "myinfoUseYn");
            summary.reqCash = getString2(object, "reqCash");
            summary.reqCnt = getString2(object, "reqCnt");
            summary.settNo = getString2(object, "settNo");

            String useYn = getString2(object, "settStrYn");
            summary.settStrYn = (isYes(useYn) ? true : false);

            useYn = getString2(object, "settCancelYn");
            summary.settCancelYn = (isYes(useYn) ? true : false);

            summary.posSettNo = getIntOrMinus(object, "posSettNo");
            summary.posSettStCode = getString2(object, "posSettStCode");
            summary.positionNm = getString2(object, "positionNm");
        }

        return summary;
    }

    /**
     * Reads the array under the key users, one UserInfo per element.
     */
    public static ArrayList<Models.UserInfo> parseUserInfoList(JSONObject obj)
    {
        ArrayList<Models.UserInfo> list = new ArrayList<Models.UserInfo>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray users = getArrayOrEmpty(obj, "users");

                for (int i = 0; i < users.length(); ++i)
                {
                    JSONObject item = users.getJSONObject(i);
                    list.add(parseUserInfo(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * crpNo is read as a string here, while parseCorporation reads the same key as an int.
     */
    public static CorpBrief parseCorpBranch(JSONObject object)
    {
        CorpBrief summary = null;

        if (isNonEmpty(object))
        {
            summary = new CorpBrief();

            summary.crpNo = getString2(object, "crpNo");
            summary.crpNm = getString2(object, "crpNm");
        }

        return summary;
    }

    /**
     * Reads the array under the key corporations, one CorpBrief per element.
     */
    public static ArrayList<CorpBrief> parseCorpBranchList(JSONObject obj)
    {
        ArrayList<CorpBrief> list = new ArrayList<CorpBrief>();

        try
        {
            if (isNonEmpty(obj))
            {
                JSONArray corporations = getArrayOrEmpty(obj, "corporations");

                for (int i = 0; i < corporations.length(); ++i)
                {
                    JSONObject item = corporations.getJSONObject(i);
                    list.add(parseCorpBranch(item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * crpPartNo defaults to -1 and crpPartNm to null.
     */
    public static Models.CorpPart parseCorpPart(Resources rsc, JSONObject object)
    {
        Models.CorpPart item = null;

        if (isNonEmpty(object))
        {
            item = new Models.CorpPart();
            item.crpPartNo = getIntOrMinus(object, "crpPartNo");
            item.crpPartNm = getString2(object, "crpPartNm");
        }

        return item;
    }

    /**
     * Reads the array under the key list, one CorpPart per element.
     */
    public static ArrayList<Models.CorpPart> parseCorpPartList(Resources rsc, JSONObject object)
    {
        ArrayList<Models.CorpPart> list = new ArrayList<Models.CorpPart>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray ja = getArrayOrEmpty(object, "list");

                for (int i = 0; i < ja.length(); ++i)
                {
                    JSONObject item = ja.getJSONObject(i);
                    list.add(parseCorpPart(rsc, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * partReqdYn and companyNumReqdYn stay raw strings, null when absent.
     */
    public static Models.Corporation parseCorporation(Resources rsc, JSONObject object)
    {
        Models.Corporation corp = null;

        if (isNonEmpty(object))
        {
            corp = new Models.Corporation();
            corp.crpNo = getIntOrMinus(object, "crpNo");
            corp.crpNm = getString2(object, "crpNm");
            // 부서입력 사용여부(Y/N)
            corp.partReqdYn = getString2(object, "partReqdYn");
            // 사업자 등록번호 필수여부(Y/N)
            corp.companyNumReqdYn = getString2(object, "companyNumReqdYn");
        }

        return corp;
    }

    /**
     * menuInfo is created before reading, so a non-empty reservation always has a list. An empty
     * element object adds a null entry, and a non-object element stops the loop and prints the
     * error.
     */
    public static Models.Reservation parseReservation(Context ctx, JSONObject item)
    {
        Models.Reservation gd = null;

        if (isNonEmpty(item))
        {
            gd = new Models.Reservation();
            gd.resrvNo = getIntOrMinus(item, "resrvNo");
            gd.resrvPrice = getIntOrMinus(item, "resrvPrice");
            gd.resrvStateCode = getString2(item, "resrvStateCode");
            gd.resrvDt = getLongOrMinus(item, "resrvDt");
            gd.resrvRecptDt = getLongOrMinus(item, "resrvRecptDt");
            gd.canclPosblDt = getLongOrMinus(item, "canclPosblDt");
            gd.trCd = getString2(item, "trCd");
            gd.strNo = getIntOrMinus(item, "strNo");
            gd.strNm = getString2(item, "strNm");
            gd.crpNm = getString2(item, "crpNm");
            gd.canclPosblYn = getString2(item, "canclPosblYn");
            gd.hpNum = getString2(item, "hpNum");
            gd.barcode = getString2(item, "barcode");
            gd.barcode = getString2(item, "barcode");
            // 예약, 배달 구분
            gd.resrvDiv = getString2(item, "resrvDiv");
            gd.orderTypeCode = getString2(item, "orderTypeCode");
            ArrayList<Models.MenuOption> menuInfo = new ArrayList<Models.MenuOption>();
            try
            {
                JSONArray jaMenus = getArrayOrEmpty(item, "menuInfo");

                for (int i = 0; i < jaMenus.length(); ++i)
                {
                    JSONObject menu = jaMenus.getJSONObject(i);
                    menuInfo.add(parseMenuOption(menu));
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

            gd.menuInfo = menuInfo;
        }

        return gd;
    }

    /**
     * Reads the array under the key resrvList, one Reservation per element.
     */
    public static ArrayList<Models.Reservation> parseReservationList(Context ctx, JSONObject object)
    {
        ArrayList<Models.Reservation> list = new ArrayList<Models.Reservation>();

        try
        {
            if (isNonEmpty(object))
            {
                JSONArray reservations = getArrayOrEmpty(object, "resrvList");

                for (int i = 0; i < reservations.length(); ++i)
                {
                    JSONObject item = reservations.getJSONObject(i);
                    list.add(parseReservation(ctx, item));
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return list;
    }

    // 예약 가능한 날짜 목록과 시간 목록을 차례로 담는다.
    public static ArrayList<ArrayList<String>> parseReservationDays(JSONObject object)
    {
        // Returns an empty outer list for a null or empty input. Otherwise index 0 holds the days
        // and index 1 the times, each converted with toString, so [1, 2] becomes "1" and "2". If
        // reading the days fails, the outer list stays empty; if the times fail, it holds only the
        // days.
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        ArrayList<String> days = new ArrayList<String>();
        ArrayList<String> times = new ArrayList<String>();

        if (isNonEmpty(object))
        {
            try
            {
                // The nested lookups chain the empty-object fallbacks, so a missing resrvDay or
                // days key gives an empty days list rather than an error.
                JSONArray ja = getArrayOrEmpty(getObjectOrEmpty(object, "resrvDay"), "days");
                for (int i = 0; i < ja.length(); ++i)
                    days.add(ja.get(i).toString());
                list.add(days);

                // Times are read the same way from resrvTime, so a missing key still adds an empty
                // times list at index 1.
                JSONArray ja1 = getArrayOrEmpty(getObjectOrEmpty(object, "resrvTime"), "times");
                for (int i = 0; i < ja1.length(); ++i)
                    times.add(ja1.get(i).toString());
                list.add(times);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }

        return list;
    }
}
