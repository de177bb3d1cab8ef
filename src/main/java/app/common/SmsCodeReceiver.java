package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mivedor.uticket.R;

/**
 * The type Sms broadcast receiver.
 */
public class SmsCodeReceiver extends BroadcastReceiver {

    /**
     * The SMS receiver listener.
     */
    SmsCodeListener listener = null;

    /**
     * The type Sms received listener.
     */
    public interface SmsCodeListener {
        /**
         * On code received string.
         *
         * @param code the code
         * @return the string
         */
        String onCodeReceived(String code);
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(SmsCodeListener listener){
        this.listener = listener;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                // retrieve the PDUs of the received messages
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String body = msgs[i].getMessageBody();
                    if (body != null && body.contains(context.getResources().getString(R.string.app_name))
                            && body.contains(context.getResources().getString(R.string.verification_number))){
                        int open = body.indexOf("["), close = body.indexOf("]", open + 1);
                        if (open < 0 || close < 0)
                            continue;
                        String code = body.substring(open + 1, close);
                        if (listener != null) {
                            // call registered listener:
                            listener.onCodeReceived(code);
                        }
                    }
                }
            }
        }
    }
}
