/*
 * Receives push messages and token updates from Firebase Cloud Messaging. For each message that
 * carries data, work is posted to the main thread. There a notification that opens ActMain is
 * shown, and then the message is routed. Depending on its mesgCode and the stored ucnYn
 * preference, it may become in-app broadcasts, but only while this app's task is on top. Those
 * broadcasts carry fields parsed from the message's param query string. A new token is stored in
 * the user session and announced by broadcast when it differs from the saved one.
 */
package com.mivedor.uticket.services.push;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.Models;
import app.common.ParamParser;
import app.common.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Recreated and initialised on each received message before the main-thread work is posted.
     */
    private PreferenceStore settingsStore = null;
    private Handler mainHandler = null;

    /**
     * A missing key gives "" instead of null, so callers can use equals and isEmpty on the result
     * directly.
     */
    private String getValueOrEmpty(Map map, String key) {
        return  map.containsKey(key) ? (String)map.get(key) : "";
    }

    private void showNotification(final Map map) {
        // These fields are read straight from the map, so a missing key leaves null here, unlike
        // with getValueOrEmpty.
        Models.Token token = new Models.Token();
        token.mesgCode = (String)map.get("mesgCode");
        token.alert = (String)map.get("alert");
        token.param = (String)map.get("param");

        Intent intent = new Intent(this, ActMain.class);
        intent.putExtra("EXTRA_IS_PUSH", true);
        intent.putExtra("data", token);
        // On API 31 and above the PendingIntent must declare mutability, so IMMUTABLE is added
        // there to UPDATE_CURRENT.
        int flag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 0 with UPDATE_CURRENT means each push reuses the same PendingIntent, and
        // its extras are replaced with the latest token.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

        String channelId = getString(R.string.notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("")
                .setContentText(token.alert)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager)getSystemService((Context.NOTIFICATION_SERVICE));

        // 최신 Android 대응
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id string is also used as the channel name; creating a channel with an
            // id that already exists does not add a second channel.
            String channelName = getString(R.string.notification_channel_id);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Fixed id 0: each new notification replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendTokenRefreshBroadcast() {
        // The action comes from a string resource; the broadcast carries no extras.
        Intent intent = new Intent(getString(R.string.receiver_intent_refresh_push_token));
        sendBroadcast(intent);
    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}; a pair without "=" maps to an empty value,
     * and a value that itself contains "=" is kept whole after the first "=".
     */
    private HashMap parseQuery(String query) {
        HashMap map = new HashMap();

        // A null or empty query returns an empty map.
        if (!TextUtils.isEmpty(query)) {

            String[] params = query.split("&");
            for (int i = 0; i < params.length; i++) {
                String[] pair = params[i].split("=", 2);
                map.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }

        return map;
    }

    private void handlePushMessage(final Map map) {
        try {
            // Asks the main screen to refresh its notification count; any exception is printed and
            // routing still goes on.
            ActMain.getInstance().requestNotiCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String value = settingsStore.getValue("ucnYn");
        String mesgCode = getValueOrEmpty(map, "mesgCode");
        // Codes in this list are dropped unless ucnYn is "Y". Example: mesgCode "00003" with ucnYn
        // "N" is skipped, while "00007" with "N" is still broadcast.
        ArrayList<String> mesgCodeArr = new ArrayList<>();
        mesgCodeArr.add("00002");
        mesgCodeArr.add("00003");
        mesgCodeArr.add("00004");
        mesgCodeArr.add("00005");
        mesgCodeArr.add("00006");

        // 00017/00019/00026 이거나 ucnYn 이 Y 이면 항상 처리
        if (mesgCode.equals("00017") || mesgCode.equals("00019") || mesgCode.equals("00026") ||
                value.equals("Y")) {
            sendPaymentBroadcast(map);
        } else {
            if (!mesgCodeArr.contains(mesgCode)) {
                // 그 외에는 목록에 있는 코드만 제외
                sendPaymentBroadcast(map);
            }
        }
    }

    private void sendPaymentBroadcast(final Map map) {
        String mesgCode = getValueOrEmpty(map, "mesgCode");
        String alert = getValueOrEmpty(map, "alert");
        String param = getValueOrEmpty(map, "param");
        // Constructor arguments are in the order code, param, alert.
        Models.Token token = new Models.Token(mesgCode, param, alert);

        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the top task is examined, and nothing is broadcast when its top activity
            // belongs to another package. Any failure in this block, such as a number that does
            // not parse, is printed and ends the handling.
            ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
            // 앱이 전면에 있을 때만 처리
            if (taskInfo.topActivity.getPackageName().equals(getPackageName())) {
                if (token.mesgCode != null && token.alert != null) {
                    // A generic broadcast with requestType -1 goes out first whenever code and
                    // alert are non-null, even if param is empty.
                    Intent intent = new Intent("BROAD_NETWORK_RESULT");
                    intent.putExtra("requestType", -1);
                    getApplicationContext().sendBroadcast(intent);
                }

                // Param must look like a query string; without an "=" only the generic broadcast
                // above is sent.
                if (!TextUtils.isEmpty(param) && param.contains("=")) {

                    switch (mesgCode) {
                        case "00017":
                            HashMap map_preorder = parseQuery(param);
                            String apprType = map_preorder.containsKey("apprType") ? (String) map_preorder.get("apprType") : "";
                            String posSettNo =  map_preorder.containsKey("posSettNo") ? (String) map_preorder.get("posSettNo") : "";
                            String ucnSeq =  map_preorder.containsKey("ucnNo") ? (String) map_preorder.get("ucnNo") : "";
                            Intent preOrderIntent = new Intent(getString(R.string.receiver_intent_ticket_payment_success));
                            preOrderIntent.setPackage(getPackageName());
                            // posSettNo wins over ucnNo for seq. With neither, seq is the int -1
                            // rather than a String. isTogether is true whenever ucnNo is
                            // non-empty.
                            if (!TextUtils.isEmpty(posSettNo)) {
                                preOrderIntent.putExtra("seq", posSettNo);
                            } else if (!TextUtils.isEmpty(ucnSeq)) {
                                preOrderIntent.putExtra("seq", ucnSeq);
                            } else {
                                preOrderIntent.putExtra("seq", -1);
                            }
                            preOrderIntent.putExtra("apprType", apprType);
                            preOrderIntent.putExtra("isTogether", !TextUtils.isEmpty(ucnSeq));
                            preOrderIntent.putExtra("requestType", mesgCode);
                            sendBroadcast(preOrderIntent);
                            break;
                        case "00019":
                            HashMap map_multi = parseQuery(param);
                            String strNm = map_multi.containsKey("strNm") ? (String) map_multi.get("strNm") : "";
                            String strNo = map_multi.containsKey("strNo") ? (String) map_multi.get("strNo") : "";
                            String dueDt = map_multi.containsKey("dueDt") ? (String) map_multi.get("dueDt") : "";
                            String totRtPrice = map_multi.containsKey("totRtPrice") ? (String) map_multi.get("totRtPrice") : "";
                            String evlUseYn = map_multi.containsKey("evlUseYn") ? (String) map_multi.get("evlUseYn") : "";

                            Intent multiPaymentIntent = new Intent(getString(R.string.receiver_intent_multipayment_barcode_payment_success));
                            multiPaymentIntent.setPackage(getPackageName());
                            multiPaymentIntent.putExtra("strNm", strNm);

                            // Each numeric extra is added only when its field is present. A
                            // non-numeric value makes valueOf throw, the catch below ends
                            // handling, and the broadcast is never sent.
                            if (!PointFormatter.isNullOrEmpty(strNo)) multiPaymentIntent.putExtra("strNo", Integer.valueOf(strNo));
                            // dueDt is scaled by 1000 and sent as a long; for example "1700000"
                            // becomes 1700000000.
                            if (!PointFormatter.isNullOrEmpty(dueDt)) multiPaymentIntent.putExtra("dueDt", Long.valueOf(dueDt) * 1000);
                            if (!PointFormatter.isNullOrEmpty(totRtPrice)) multiPaymentIntent.putExtra("totRtPrice", Integer.valueOf(totRtPrice));
                            if (!PointFormatter.isNullOrEmpty(evlUseYn)) multiPaymentIntent.putExtra("evlUseYn", evlUseYn);

                            sendBroadcast(multiPaymentIntent);
                            break;
                        default:
                            // For any other code, ParamParser supplies "0" when posSettNo is
                            // missing, so posSettNo 0 is sent; the whole param string is forwarded
                            // as well.
                            posSettNo = ParamParser.getValue(param, "posSettNo", "0");
                            Intent messageIntent = new Intent(getString(R.string.receiver_intent_ticket_payment_success));
                            messageIntent.setPackage(getPackageName());
                            messageIntent.putExtra("posSettNo", Integer.parseInt(posSettNo));
                            messageIntent.putExtra("requestType", mesgCode);
                            messageIntent.putExtra("param", param);
                            sendBroadcast(messageIntent);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);

        new StringBuilder().append("onMessageReceived: ").append(message.getData());

        settingsStore = new PreferenceStore();
        settingsStore.init(this);

        // Posting to the main looper runs showNotification and the routing on the main thread, not
        // on the messaging service's thread.
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A message with no data entries is dropped here, so it produces neither a
                // notification nor a broadcast.
                if (message.getData().size() < 1)
                    return;
                // The notification is shown before routing, so it appears whatever
                // handlePushMessage decides.
                showNotification(message.getData());

                handlePushMessage(message.getData());
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        new StringBuilder().append("PUSH onNewToken: ").append(token);

        if (TextUtils.isEmpty(token))
            return;

        // The token is stored and broadcast only when no token is saved yet or the new one
        // differs; an identical token causes no broadcast.
        if (TextUtils.isEmpty(AppPrefs.getUserSession(this).getPushToken())
                || !token.equals(AppPrefs.getUserSession(this).getPushToken())) {
            AppPrefs.getUserSession(this).setPushToken(token);
            sendTokenRefreshBroadcast();
        }
    }
}
