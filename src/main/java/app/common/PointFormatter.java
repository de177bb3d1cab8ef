/*
 * Static helpers shared across the app for mapping category codes to drawable resources, text and
 * number formatting, date formatting from Unix seconds, keyboard and view tweaks, click
 * throttling, a progress overlay, process shutdown and opening the app store page. The only state
 * is static: the progress overlay and its pending dismiss task, and the time of the last allowed
 * click. showProgressHud and hideProgressHud work as a pair over the shared overlay, and
 * hideProgressHud clears it so the next show builds a new one. All other methods are independent
 * and do not keep state between calls.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so it works as a namespace and is never
 * instantiated.
 */
public abstract class PointFormatter {

    /**
     * The single overlay shared by showProgressHud and hideProgressHud; null means the next show
     * must create one for the activity it is given.
     */
    public static com.kaopiz.kprogresshud.KProgressHUD progressHud;
    /**
     * Created without a Looper argument during class initialisation, so posted tasks run on the
     * looper of the thread that first loaded this class.
     */
    public static Handler handler = new Handler();
    /**
     * The dismiss task still waiting to run, kept so a newer hide request can cancel it before
     * posting its own.
     */
    public static Runnable dismissRunnable;

    /**
     * Epoch milliseconds of the last click that shouldAllowClick let through; zero means no click
     * has been allowed yet.
     */
    private static long lastActionTime = 0;

    /**
     * Several codes share one drawable, for example 117 and 118 both give c_128 and 301 through
     * 309 all give c_301. The number in a resource name does not always match the code, so 103
     * gives c_105. A code missing from the table, such as 500, returns 0, which callers must treat
     * as no image.
     */
    public static int getDrawableForCode(int categoryCode) {
        switch (categoryCode) {
            case 199:
                return R.drawable.c_199;
            case 299:
                return R.drawable.c_299;
            case 399:
                return R.drawable.c_399;
            case 499:
                return R.drawable.c_499;
            case 831:
                return R.drawable.c_831;
            case 810:
                return R.drawable.c_810;
            case 811:
                return R.drawable.c_811;
            case 101:
                return R.drawable.c_101;
            case 102:
                return R.drawable.c_102;
            case 103:
                return R.drawable.c_105;
            case 104:
                return R.drawable.c_103;
            case 105:
                return R.drawable.c_104;
            case 106:
                return R.drawable.c_109;
            case 107:
                return R.drawable.c_110;
            case 108:
                return R.drawable.c_112;
            case 109:
                return R.drawable.c_113;
            case 110:
                return R.drawable.c_123;
            case 111:
                return R.drawable.c_115;
            case 112:
                return R.drawable.c_111;
            case 113:
                return R.drawable.c_112;
            case 114:
                return R.drawable.c_123;
            case 115:
                return R.drawable.c_132;
            case 116:
                return R.drawable.c_125;
            case 117:
            case 118:
                return R.drawable.c_128;
            case 119:
                return R.drawable.c_123;
            case 120:
                return R.drawable.c_124;
            case 121:
                return R.drawable.c_123;
            case 122:
                return R.drawable.c_126;
            case 123:
                return R.drawable.c_116;
            case 124:
                return R.drawable.c_119;
            case 125:
                return R.drawable.c_117;
            case 126:
                return R.drawable.c_118;
            case 127:
                return R.drawable.c_120;
            case 128:
                return R.drawable.c_127;
            case 129:
                return R.drawable.c_123;
            case 130:
                return R.drawable.c_130;
            case 131:
                return R.drawable.c_131;
            case 132:
                return R.drawable.c_133;
            case 133:
                return R.drawable.c_128;
            case 201:
                return R.drawable.c_224;
            case 202:
                return R.drawable.c_219;
            case 203:
                return R.drawable.c_214;
            case 204:
                return R.drawable.c_211;
            case 205:
                return R.drawable.c_201;
            case 206:
                return R.drawable.c_203;
            case 207:
                return R.drawable.c_209;
            case 208:
                return R.drawable.c_204;
            case 209:
                return R.drawable.c_206;
            case 210:
                return R.drawable.c_207;
            case 211:
                return R.drawable.c_208;
            case 212:
                return R.drawable.c_220;
            case 213:
                return R.drawable.c_210;
            case 214:
                return R.drawable.c_227;
            case 215:
                return R.drawable.c_226;
            case 216:
                return R.drawable.c_225;
            case 217:
            case 218:
                return R.drawable.c_210;
            case 219:
                return R.drawable.c_202;
            case 220:
                return R.drawable.c_228;
            case 221:
                return R.drawable.c_210;
            case 222:
                return R.drawable.c_211;
            case 223:
                return R.drawable.c_212;
            case 224:
                return R.drawable.c_213;
            case 225:
                return R.drawable.c_214;
            case 226:
            case 227:
                return R.drawable.c_213;
            case 228:
                return R.drawable.c_220;
            case 229:
                return R.drawable.c_214;
            case 230:
                return R.drawable.c_220;
            case 231:
                return R.drawable.c_213;
            case 232:
                return R.drawable.c_232;
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
                return R.drawable.c_301;
            case 310:
                return R.drawable.c_310;
            case 311:
                return R.drawable.c_311;
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
                return R.drawable.c_312;
            case 317:
                return R.drawable.c_310;
            case 318:
            case 319:
            case 320:
                return R.drawable.c_318;
            case 321:
            case 322:
            case 323:
                return R.drawable.c_321;
            case 324:
                return R.drawable.c_322;
            case 325:
                return R.drawable.c_323;
            case 326:
                return R.drawable.c_324;
            case 327:
            case 328:
                return R.drawable.c_325;
            case 329:
                return R.drawable.c_329;
            case 330:
                return R.drawable.c_330;
            case 401:
                return R.drawable.c_401;
            case 402:
                return R.drawable.c_402;
            case 403:
                return R.drawable.c_403;
            case 404:
                return R.drawable.c_404;
            case 405:
                return R.drawable.c_405;
            case 406:
                return R.drawable.c_406;
            case 407:
                return R.drawable.c_407;
            case 408:
                return R.drawable.c_408;
            case 409:
                return R.drawable.c_409;
            case 410:
                return R.drawable.c_410;
            case 411:
                return R.drawable.c_411;
            case 412:
                return R.drawable.c_410;
            case 413:
                return R.drawable.c_413;
            case 414:
                return R.drawable.c_414;
            case 415:
            case 416:
            case 417:
            case 418:
                return R.drawable.c_415;
            case 419:
                return R.drawable.c_419;
        }
        // Reached only when no case matched; 0 is never a valid resource id.
        return 0;
    }

    /**
     * Uses the window token of the given field, so the field must be attached to a window for the
     * keyboard to close.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts as content, so a single space returns false.
        return value == null || value.isEmpty();
    }

    // Inserts a space after every fourth character.
    public static String splitIntoGroupsOfFour(String value) {
        // For "12345678" the loop builds "1234 5678 ", and trim removes the final space; a null
        // value throws because length() is called on it.
        String ret = "";

        for (int i = 0; i < value.length(); i++) {
            ret = ret + value.charAt(i);
            if (i % 4 == 3) {
                ret = ret + " ";
            }
        }

        return ret.trim();
    }

    // Joins two-character chunks with the separator and drops the trailing character.
    public static String splitPairsWithSeparator(String number, String separator) {
        String ret = "";
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < number.length(); i++) {
            // The second condition skips a lone last character, so for "12345" with "-" only "12"
            // and "34" are appended.
            if (i % 2 == 0 && i + 1 < number.length()) {
                sb.append(number.substring(i, i + 2) + separator);
            }
        }
        // The regex removes the final character, which is the trailing separator only when the
        // separator is one character long: "123456" with "-" builds "12-34-56-" and returns
        // "12-34-56".
        ret = sb.toString().replaceFirst(".$", "");

        return ret;
    }

    public static String splitThousandsWithSeparator(int number) {
        // The pattern replaces the currency format, so no symbol is printed: 1234567 gives
        // "1,234,567", 0 gives "0" and -1500 gives "-1,500".
        DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.KOREAN);
        df.applyPattern("#,###");
        String formattedStr = df.format(number);
        return formattedStr;
    }

    // Checks whether the digits of the version name form an even number.
    public static boolean isVersionNameEven(Context context) {
        // Stays 1 when the package lookup fails, so that case reports odd.
        int buildVersion = 1;
        try {
            PackageInfo packageInfo = null;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // All non-digits are stripped, so "1.2.4" becomes 124 and gives true. An empty result
            // or one too large for an int throws NumberFormatException, which the generic catch
            // turns into 1 and so false.
            buildVersion = Integer.parseInt(packageInfo.versionName.replaceAll("[^0-9]", ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            buildVersion = 1;
        }
        return buildVersion % 2 == 0;
    }

    public static String formatKoreanWon(String value) {
        String newVal = "";
        try {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.KOREAN);
            // The pattern has no fraction digits, so "1234567.89" is rounded to "1,234,568".
            df.applyPattern("###,###,###");
            // A null or non-numeric value throws here, and the method then returns the empty
            // string.
            newVal = df.format(Double.parseDouble(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newVal;
    }

    public static String formatNumberWithCommas(String value) {

        int intValue = 0;

        try {
            // A null or empty value is formatted as "0" instead of failing.
            intValue = Integer.parseInt(TextUtils.isEmpty(value) ? "0" : value);

        } catch (NumberFormatException e) {
            e.printStackTrace();

            // Text that is not a valid int, including numbers past the int range such as
            // "3000000000", comes back unchanged.
            return value;
        }


        DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.KOREAN);
        df.applyPattern("#,###");
        String formattedStr = df.format(intValue);
        return formattedStr;
    }

    public static String formatDate(long timeStamp, String separator) {

        // The separator is placed into the pattern as is, so letters in it would be read as
        // pattern fields and it should hold only non-letter characters.
        String date_format = "yyyy" + separator + "MM" + separator + "dd";

        long unix_seconds = Long.valueOf(timeStamp);
        // The timestamp is taken as Unix seconds and scaled to milliseconds; the result uses the
        // device's default time zone and locale.
        Date date = new Date(unix_seconds * 1000L);

        SimpleDateFormat sdf = new SimpleDateFormat(date_format);

        String java_date = sdf.format(date);
        return java_date;
    }

    public static String formatCompactDate(String date, String separator) {
        // The input must be at least eight characters in year, month and day order, or substring
        // throws; characters after the eighth are ignored.
        return date.substring(0, 4) + separator + date.substring(4, 6) + separator + date.substring(6, 8);
    }

    public static String formatDateTime(long timeStamp, String separator) {

        // "a" adds the locale's morning or afternoon marker, and "h" is a 1 to 12 hour without a
        // leading zero.
        String date_format = "yyyy" + separator + "MM" + separator + "dd a h:mm";

        long unix_seconds = Long.valueOf(timeStamp);
        Date date = new Date(unix_seconds * 1000L);

        SimpleDateFormat sdf = new SimpleDateFormat(date_format);

        String java_date = sdf.format(date);
        return java_date;
    }

    public static long bytesToMegabytes(long bytes) {
        // Integer division rounds down, so 5,242,879 bytes give 4 and anything below 1,048,576
        // gives 0.
        return bytes / 1024L / 1024L;
    }

    public static void underlineText(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    // Allows at most one action per second.
    public static boolean shouldAllowClick() {

        boolean ret = false;
        long now = System.currentTimeMillis();

        // The comparison is strict, so a click exactly 1000 ms after the last allowed one is
        // refused; the very first call always passes because lastActionTime starts at 0.
        if (now - lastActionTime > 1000) {
            lastActionTime = now;
            ret = true;
        }

        return ret;
    }

    public static void killAppProcess(Activity activity) {
        Log.i("killProcess", "in");
        final Activity finalActivity = activity;

        // The background thread watches the app's own process and calls killBackgroundProcesses
        // once its importance has dropped to background level. Until then it yields and scans
        // again, and the loop has no exit condition, so it keeps polling for as long as the
        // process runs.
        Thread killThread = new Thread(new Runnable() {
            public void run() {

                ActivityManager activityManger = (ActivityManager) finalActivity.getSystemService(Context.ACTIVITY_SERVICE);
                String packName = finalActivity.getApplicationInfo().processName;
                List<ActivityManager.RunningAppProcessInfo> procList;

                while (true) {

                    procList = activityManger.getRunningAppProcesses();

                    for (int i = 0; i < procList.size(); i++) {

                        ActivityManager.RunningAppProcessInfo appInfo = (ActivityManager.RunningAppProcessInfo) procList.get(i);

                        if (appInfo.processName.equals(packName)) {
                            if (appInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                activityManger.killBackgroundProcesses(finalActivity.getPackageName());
                                break;
                            } else {
                                Thread.yield();
                                break;
                            }
                        }
                    }
                }
            }
        }, "Process Killer");

        killThread.start();

        // Finishing the activity is what lets the process fall to background importance, which the
        // polling thread waits for.
        activity.finish();
    }

    public static Dialog tintDialogDivider(Context context, final Dialog dialog) {

        // Looks the divider up by name among the platform's own ids; when the dialog has no such
        // view, the null check below leaves it unchanged.
        final int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.p_yell02));
        }
        return dialog;
    }

    public static void showProgressHud(Activity activity) {

        // The overlay is bound to the activity given on first creation and is reused by later
        // calls, whatever activity they pass, until hideProgressHud clears it.
        if (progressHud == null) {
            progressHud = com.kaopiz.kprogresshud.KProgressHUD.create(activity)
                    .setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f);
        } else if (progressHud.isShowing()) {
            // Showing again while visible does nothing, so nested calls do not stack overlays.
            return;
        }

        try {
            // Any failure to show, such as the activity no longer being able to host a window, is
            // silently ignored.
            progressHud.show();
        } catch (Exception e) {

        }
    }

    public static void hideProgressHud(final Activity activity) {

        if (activity == null || progressHud == null) {
            return;
        }

        // Cancelling the earlier task means that several quick hide calls end in a single
        // dismissal 100 ms after the last one.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }

        dismissRunnable = new Runnable() {
            public void run() {

                if (activity == null || progressHud == null) {
                    return;
                }

                try {
                    if (progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                    // Clearing the shared reference makes the next showProgressHud build a fresh
                    // overlay for its own activity.
                    progressHud = null;
                } catch (Exception e) {
                }
            }
        };

        // Because of this delay, a showProgressHud call made within 100 ms after a hide still gets
        // dismissed when the task runs.
        handler.postDelayed(dismissRunnable, 100);
    }

    public static void openOwnPlayStore(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    public static void openPlayStore(Context context, String appPackageName) {
        Intent intent = null;
        // Only the Google store type builds an intent; for any other store type the method does
        // nothing.
        if (AppPrefs.storeType == AppPrefs.StoreType.GOOGLE) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
        }

        if (intent != null) {
            try {
                // Fails when no app on the device handles market links, which triggers the web
                // fallback below.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // No store app: the store's web page.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                context.startActivity(intent);
            }
        }
    }
}
