/*
 * Backs a ListView of tickets in three tabs: normal settlements, reservations and UCN tickets.
 * When a row is tapped, it opens a full-screen detail Dialog for that ticket. A tap reads the row
 * position back from the view id and fetches details through ApiRequest calls, which are
 * identified by numeric request codes. The dialog is built inside the response callback. Later
 * status calls (use, cancel, complete, delivery) patch both the cached list item and the views of
 * the dialog currently held in the shared dialog field. Barcodes are drawn as CODE_128 bitmaps by
 * BarcodeTask off the main thread. While a detail dialog is up, the activity window carries
 * FLAG_SECURE, which the close buttons and cancel listeners clear again.
 */
package app.common;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.scan.ActNFCScan;

import app.common.Models.MenuSimple;
import app.common.Models.MenuOption;
import app.common.Models.SettlementSummary;
import app.common.Models.PosSettlementDetail;
import app.common.Models.Reservation;
import app.common.Models.CouponState;
import app.common.Models.SettlementFlags;
import app.common.Models.SettlementItem;
import app.common.Models.UcnDetail;
import app.common.Models.UcnSummary;
import app.common.TicketFragment.TabMode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all three tabs. getCount and getView switch on tabMode, while normalItems,
 * reservationItems and ucnItems are kept side by side and are only appended to or cleared. The
 * dialog field always points at the most recently built detail dialog. The status callbacks below
 * look up their views through that field, so a reply that arrives after the dialog was replaced
 * changes the new dialog's views.
 */
public class TicketListAdapter extends BaseAdapter {

    private Handler handler;

    /**
     * State codes passed to ParamBuilder.buildUcnStateJson as the new UCN state. code00003 is sent
     * by the UCN cancel confirmation. code00004 is sent by the use button of a non-TYPE_GS UCN
     * ticket in showTicketDetailByCode.
     */
    private final String code00001 = "00001";
    private final String code00002 = "00002";
    private final String code00003 = "00003";
    private final String code00004 = "00004";

    /**
     * Created on the first delivery request tap and reused on later taps; the dismiss listener is
     * replaced each time. Exposed to callers through getDeliveryDialog.
     */
    private DeliveryRequestDialog deliveryDialog;
    /**
     * Normal-tab rows, cast to SettlementSummary wherever they are read. getItem indexes this list
     * whatever tabMode is.
     */
    private ArrayList normalItems;
    /**
     * UCN-tab rows, cast to UcnSummary. DeliveryRequestClick and updateUcnState index this list by
     * clickedPosition, so it must not be reordered while a detail dialog is open.
     */
    ArrayList ucnItems;
    /**
     * Reservation-tab rows, cast to Reservation and searched by resrvNo in findReservation.
     */
    private ArrayList reservationItems;
    private long lastItemId;

    /**
     * Each view returned by getView is added here as a WeakReference, so the list itself does not
     * keep rows from being collected.
     */
    private List viewRefs = new ArrayList();
    /**
     * Tag of the last view getView returned. A convertView is reused only when its tag is this
     * very object; identity is checked, not equality.
     */
    private Object lastTag;
    /**
     * Layout resource of the last inflated row, checked against ticket_list_view before a
     * convertView is reused.
     */
    private int viewType;
    /**
     * Holder of the row currently being bound. getView overwrites it on each call, so its value
     * belongs to whichever row was bound last.
     */
    private TicketViewHolder viewHolder;
    /**
     * Caches the child views of one ticket_list_view row, so a reused row is rebound without
     * repeated findViewById calls.
     */
    static class TicketViewHolder {

        LinearLayout layout;
        TextView metCode;
        TextView id;
        TextView regDate;
        TextView placeName;
        TextView price;
        TextView priceDesc;
        LinearLayout stateLayout;
        ImageView stateImage;
        TextView won;
        LinearLayout ucnTop;
        TextView usrCount;

        /**
         * Clears whatever a previous binding may have set, so a reused row does not show another
         * ticket's values or stamp. price falls back to the text "0" rather than to empty. The
         * views from price onward are null-checked, so a layout lacking them does not throw;
         * layout, id, regDate and placeName are assumed present.
         */
        public void reset() {
            layout.setBackgroundResource(0);
            id.setText(null);
            regDate.setText(null);
            placeName.setText(null);
            if(price!=null){
                price.setText("0");
            }
            if(priceDesc!=null){
                priceDesc.setText(null);
                priceDesc.setVisibility(View.GONE);
            }
            if(stateLayout!=null){
                stateLayout.setVisibility(View.GONE);
            }
            if(stateImage!=null){
                stateImage.setImageResource(0);
            }
            if (ucnTop != null) {
                ucnTop.setVisibility(View.GONE);
            }
            if (usrCount != null) {
                usrCount.setText(null);
            }
        }
    };

    /**
     * Turns one barcode string into a bitmap off the main thread and puts it into the given
     * ImageView, showing a LoadingDialog meanwhile. loadBarcode creates a new task for every call,
     * so each task owns its own loading dialog and image target.
     */
    class BarcodeTask extends AsyncTask {

        /**
         * Loading dialog for this task; created in onPreExecute and dismissed in showBarcode.
         */
        LoadingDialog dialog;
        /**
         * Target view, set in doInBackground from args[1] and read back in showBarcode on the main
         * thread.
         */
        ImageView imageView;

        /**
         * Returns UTF-8 only when some character lies above 255, outside the ISO-8859-1 range;
         * otherwise it returns null and no character-set hint is passed. For a barcode such as
         * 12345678 the result is null, so the writer uses its default encoding.
         */
        private String findCharset(CharSequence contents) {
            for (int i = 0; i < contents.length(); i++) {
                if (contents.charAt(i) > 255) {
                    return "UTF-8";
                }
            }
            return null;
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap bitmap = null;
            String contents = (String) args[0];
            imageView = (ImageView) args[1];
            try {
                bitmap = encodeBarcode(contents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Encodes the contents as CODE_128 at a target size derived from 313 and 50 through
         * DisplayUtil.dpToPx. It then copies the resulting BitMatrix into an ARGB_8888 bitmap
         * pixel by pixel.
         */
        Bitmap encodeBarcode(String contents) throws WriterException {
            // A ticket without a barcode yields null here, so its ImageView keeps whatever it
            // showed before.
            if (contents == null) {
                return null;
            }
            String encoding = findCharset(contents);
            // The hints map exists only when a character set is needed; MultiFormatWriter accepts
            // null hints and then uses its defaults.
            Map<EncodeHintType, Object> hints = encoding != null ? new EnumMap<EncodeHintType, Object>(EncodeHintType.class) : null;
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                // If the writer rejects the contents with IllegalArgumentException, the method
                // returns null instead of failing the task, and only the loading dialog is closed.
                result = writer.encode(contents, BarcodeFormat.CODE_128, DisplayUtil.dpToPx(activity, 313, true), DisplayUtil.dpToPx(activity, 50, true), hints);
            } catch (IllegalArgumentException iae) {
                return null;
            }
            int width = result.getWidth();
            int height = result.getHeight();
            int blackColor = 0xff000000;
            int whiteColor = 0xffffffff;
            // One int per matrix cell, stored row after row in a flat array, as Bitmap.setPixels
            // expects.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Index of the row start in the flat array: with a width of 600, row 2 starts at
                // 1200 and its pixel x = 5 sits at 1205.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // A set matrix cell becomes opaque black and an unset cell opaque white, so
                    // the image has no transparent gaps.
                    pixels[offset + x] = result.get(x, y) ? blackColor : whiteColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride equal to width match the row-after-row layout filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /**
         * Runs on the main thread through onPostExecute. The image is set only for a non-null
         * bitmap and a known ImageView. The loading dialog is dismissed in every case, so a failed
         * encode still closes it.
         */
        protected void showBarcode(Bitmap result) {
            super.onPostExecute(result);
            if (result != null && imageView != null) {
                imageView.setImageBitmap(result);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Bridges the raw-typed AsyncTask callback to showBarcode with the Bitmap cast.
            showBarcode((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog before doInBackground starts. A task reused with an
            // existing dialog shows that one again instead of creating another.
            super.onPreExecute();
            if (dialog == null) {
                dialog = LoadingDialog.show(activity, "", "", true, true, null);
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Application context, used for resource strings and the user session in the network
     * callbacks.
     */
    Context appContext;
    /**
     * Activity used for dialogs, toasts, inflation, animators and the FLAG_SECURE window flag.
     */
    Activity activity;
    /**
     * The one detail dialog currently owned by the adapter. showReservationDetail,
     * showTicketDialog and showTicketDetailByCode replace it. The status callbacks and flip
     * helpers find their views through it, so they only work while a ticket_detail_dialog is held
     * here.
     */
    Dialog dialog;
    /**
     * Selects which list getCount and getView read. setTabMode changes it without a redraw, while
     * setFilter changes it and redraws.
     */
    private TabMode tabMode;
    /**
     * Id of a row to focus. getView matches it only while it is above 0 and sets it back to -1
     * once that row is bound, so a value applies to one bind.
     */
    private int focusedId;
    /**
     * When true, the next showTicketDialog shows the NFC button. showTicketDialog clears it at its
     * end, so it affects one dialog only.
     */
    private boolean nfcPending;
    /**
     * When true, the next detail dialog takes its used or cancelled look from filterCode instead
     * of the ticket's own state code, then clears this flag.
     */
    private boolean reloadPending;
    /**
     * Numeric string read through Integer.parseInt by both detail dialogs while reloadPending is
     * set; null skips the stamp choice.
     */
    private String filterCode;
    /**
     * Position of the last tapped row. It is read from the tapped view's id, which getView sets to
     * the row's position, and later used to patch that row after a delivery request or a UCN state
     * change.
     */
    int clickedPosition;

    /**
     * Payment method codes compared with metCode entries and posSettMetCode values. They pick the
     * method label and the payment-detail blocks; their values are assigned in the constructor.
     */
    private final String metCodeCorpPoint; // "S0001";
    private final String metCodeCoupon; // "S0002";
    private final String metCodeVan; // "V0001";
    private final String metCodeStorePoint; // "P0001";
    private final String metCodeCorpPay; // "C0001";

    /**
     * Image request options obtained from ImageLoading after its init call in the constructor.
     */
    private RequestOptions settings;

    /**
     * Starts on the normal tab with three empty lists, no filter, no pending NFC or reload,
     * focusedId -1 and clickedPosition 0. ImageLoading.init is called before getImageOptions,
     * which reads the initialised loader.
     */
    public TicketListAdapter(Activity activity) {
        this.metCodeCorpPoint = "S0001";
        this.metCodeCoupon = "S0002";
        this.metCodeVan = "V0001";
        this.metCodeStorePoint = "P0001";
        this.metCodeCorpPay = "C0001";

        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.filterCode = null;
        this.clickedPosition = 0;
        this.nfcPending = false;
        this.reloadPending = false;
        this.focusedId = -1;
        this.tabMode = TabMode.TAB_NORMAL;
        this.normalItems = new ArrayList();
        this.ucnItems = new ArrayList();
        this.reservationItems = new ArrayList();

        ImageLoading.init(activity);
        settings = ImageLoading.getImageOptions(false);

    }

    private String[] trayCodes = new String[]{
            "1506283479",
            "8341506279",
            "0156283479",
            "6₩5083479",
            "6281503479",
            "6283150479",
            "1650283479",
            "1528063479",
            "1283506479",
            "3415062879",
            "6283415079",
            "3150628479",
            "1835062479"};

    /**
     * Empties all three lists without telling the ListView. The rows only disappear on the next
     * notifyDataSetChanged, such as the one in setFilter.
     */
    public void clearAll() {
        this.normalItems.clear();
        this.ucnItems.clear();
        this.reservationItems.clear();
    }

    /**
     * Replaces the whole filter state in one call and redraws the list. The nfcPending and
     * reloadPending values set here are consumed by the next detail dialog rather than by the
     * list.
     */
    public void setFilter(int focusedId, boolean nfcPending, boolean reloadPending, String filterCode, TabMode tabMode) {
        this.focusedId = focusedId;
        this.nfcPending = nfcPending;
        this.reloadPending = reloadPending;
        this.filterCode = filterCode;
        this.tabMode = tabMode;
        notifyDataSetChanged();
    }

    public DeliveryRequestDialog getDeliveryDialog() {
        return deliveryDialog;
    }

    /**
     * Always reads normalItems, whatever tabMode is, and returns null when that list is empty.
     * itemClickListener relies on this null to ignore a tap.
     */
    public SettlementSummary getItem(int position) {
        if (this.normalItems != null && this.normalItems.size() > 0)
            return (SettlementSummary) this.normalItems.get(position);
        else
            return null;
    }

    /**
     * Linear search by resrvNo. Returns null when the list is empty or no entry matches; the
     * reservation callbacks then leave the list and dialog unchanged.
     */
    public Reservation findReservation(int reservationId) {
        if (this.reservationItems != null && this.reservationItems.size() > 0) {
            for (Reservation res : (ArrayList<Reservation>) this.reservationItems) {
                if (res.resrvNo == reservationId)
                    return res;
            }
        }
        return null;
    }

    /**
     * Linear search by posSettNo. The settlement status callbacks use it to patch the cached row;
     * null means only the dialog is updated.
     */
    public SettlementSummary findItemById(int id) {
        if (this.normalItems != null && this.normalItems.size() > 0) {
            for (SettlementSummary item : (ArrayList<SettlementSummary>) this.normalItems) {
                if (item.posSettNo == id)
                    return item;
            }
        }
        return null;
    }

    /**
     * POSTs request 2113 with state R0004 for one reservation. On success it marks the cached
     * reservation cancelled and turns the open dialog into its cancelled form. Success means the
     * reply has no "code" and carries a non-null "dueDt". A reply with "code" goes to
     * ApiRequest.showError, and a network failure is dropped without any message.
     */
    public void cancelReservation(int id, boolean displayProgress) {
        try {
            handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                }

                public void onResponse(Response response) {
                    try {

                        // The body is read once here. A body that is not JSON raises a
                        // JSONException, caught below, and the dialog stays as it was.
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            // Only a reply carrying dueDt counts as done; without it neither the
                            // list nor the dialog changes.
                            final String dueDate = !root.isNull("dueDt") ? root.getString("dueDt") : null;
                            if (dueDate != null) {
                                Reservation res = findReservation(id);
                                // The dialog is touched only when the reservation is still in
                                // reservationItems. If the list was reloaded without it, the
                                // server state changes but the dialog does not.
                                if (res != null) {
                                    res.resrvStateCode = "R0004";
                                    // The list row is redrawn first, so it shows the cancel stamp
                                    // through getView's R0004 branch. The dialog views are then
                                    // updated.
                                    notifyDataSetChanged();
                                    // update the dialog
                                    LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete2);
                                    // Hides the reservation action area and the cancel button,
                                    // then shows the cancelled strike line, the cancel stamp and
                                    // the reservation_cancel text.
                                    payLayout.setVisibility(View.GONE);
                                    ((TextView) dialog.findViewById(R.id.btnCancelPayment)).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                                    ((ImageView)dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                                    ((TextView) dialog.findViewById(R.id.tvMetCode)).setText(R.string.reservation_cancel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The same two headers accompany every reservation call: a fixed appType and the
            // authKey from the stored user session.
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(appContext).getAuthKey()));
            String[] args = new String[]{String.valueOf(id)};
            // The body carries the target state, R0004 here and R0003 in completeReservation, with
            // an empty second argument. Both calls use request code 2113 with the id as the only
            // path argument.
            JSONObject doc = ParamBuilder.buildReservCancelJson("R0004", "");
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, doc.toString());
            apiRequest.method = "POST";
            apiRequest.send(2113, args, headers, body, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as cancelReservation, but with state R0003. Note the reversed parameter order:
     * displayProgress comes first here and second in cancelReservation. On success the cached
     * reservation becomes R0003 and the dialog shows the end stamp and the reservation_complete
     * text without the cancelled line.
     */
    public void completeReservation(boolean displayProgress, int id) {
        try {
            handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    // Unlike cancelReservation, a network failure here is at least printed.
                    e.printStackTrace();
                }

                public void onResponse(Response response) {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            final String dueDate = !root.isNull("dueDt") ? root.getString("dueDt") : null;
                            if (dueDate != null) {
                                Reservation res = findReservation(id);
                                if (res != null) {
                                    // R0003 is what getView and showReservationDetail map to
                                    // reservation_complete with the end stamp.
                                    res.resrvStateCode = "R0003";
                                    notifyDataSetChanged();
                                    // update the dialog
                                    LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete2);
                                    payLayout.setVisibility(View.GONE);
                                    ((TextView) dialog.findViewById(R.id.btnCancelPayment)).setVisibility(View.GONE);
                                    ((ImageView)dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                                    ((TextView) dialog.findViewById(R.id.tvMetCode)).setText(R.string.reservation_complete);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(appContext).getAuthKey()));
            String[] args = new String[]{String.valueOf(id)};
            // The same builder as for cancelling; only the state code differs.
            JSONObject doc = ParamBuilder.buildReservCancelJson("R0003", "");
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, doc.toString());
            apiRequest.method = "POST";
            apiRequest.send(2113, args, headers, body, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs request 2112 for one reservation and builds a fresh reservation dialog from the reply;
     * any dialog still showing is dismissed before the request starts. The dialog reuses
     * ticket_detail_dialog but hides the menu list and shows the menu as plain text on the back
     * side. It also wires the cancel, complete, flip and close buttons.
     */
    public void showReservationDetail(int id) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        try {
            ApiRequest apiRequest = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                public void onResponse(Response response) {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            // Parsed here on the reply; every field below comes from this object,
                            // except the department and user name, which come from the session.
                            Reservation res = ResponseParser.parseReservation(activity, root);

                            // Replaces the shared dialog field, which cancelReservation and
                            // completeReservation later read to update these same views.
                            dialog = new Dialog(activity, R.style.couponDialog);
                            dialog.setContentView(R.layout.ticket_detail_dialog);
                            final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutTicket);
                            LinearLayout llTicketView = (LinearLayout) dialog.findViewById(R.id.llTicketView);
                            LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete2);
                            TextView tvId = (TextView) dialog.findViewById(R.id.tvId);
                            TextView tvMetCode = (TextView) dialog.findViewById(R.id.tvMetCode);
                            TextView tvRegDate = (TextView) dialog.findViewById(R.id.tvRegDate);
                            TextView tvPlaceName = (TextView) dialog.findViewById(R.id.tvPlaceName);
                            TextView tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
                            TextView tvPriceDesc = (TextView) dialog.findViewById(R.id.tvPriceDesc);
                            // INVISIBLE rather than GONE, so the price description keeps its space
                            // in the layout.
                            tvPriceDesc.setVisibility(View.INVISIBLE);
                            TextView tvDepartment = (TextView) dialog.findViewById(R.id.tvDepartment);
                            TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
                            TextView tvStrNm = (TextView) dialog.findViewById(R.id.tvStrNm);
                            LinearLayout back = (LinearLayout) dialog.findViewById(R.id.llBack);
                            ImageView ivBarcode2 = (ImageView) dialog.findViewById(R.id.ivBarcode2);
                            TextView tvBarcode2 = (TextView) dialog.findViewById(R.id.tvBarcode2);
                            TextView unusableText2 = (TextView) dialog.findViewById(R.id.unusableText2);
                            unusableText2.setVisibility(View.GONE);
                            LinearLayout btnTakeOutComplete = (LinearLayout) dialog.findViewById(R.id.btnTakeOutComplete);
                            TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancelPayment);
                            TextView btnPaymentDetail = (TextView) dialog.findViewById(R.id.btnPaymentDetail);
                            ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
                            ImageView ivTicketState = (ImageView) dialog.findViewById(R.id.ivTicketState);
                            // The menu title and list views are hidden, and the plain tvMenu text
                            // is shown in their place for reservations.
                            View menuTitle = dialog.findViewById(R.id.lvMenuoooo);
                            View lvMenu = dialog.findViewById(R.id.lvMenu);
                            TextView tvMenu = (TextView) dialog.findViewById(R.id.tvMenu);
                            menuTitle.setVisibility(View.GONE);
                            lvMenu.setVisibility(View.GONE);
                            tvMenu.setVisibility(View.VISIBLE);
                            // The back side starts fully transparent and gone, so only the front
                            // is visible until flipFrontBack reveals the back.
                            back.setAlpha(0);
                            back.setVisibility(View.GONE);
                            tvMetCode.setVisibility(View.VISIBLE);
                            // OTC05 selects ticket_5 with c2AB277 and OTC04 selects ticket_4 with
                            // c3BB2DB. Any other value, null included, selects ticket_3 with
                            // c6965CA. Calling equals on the literal means a null orderTypeCode
                            // does not throw.
                            if ("OTC05".equals(res.orderTypeCode)) {
                                layout.setBackgroundResource(R.drawable.ticket_5);
                                ((GradientDrawable) llTicketView.getBackground()).setColor(ContextCompat.getColor(activity, R.color.c2AB277));
                            } else if ("OTC04".equals(res.orderTypeCode)) {
                                layout.setBackgroundResource(R.drawable.ticket_4);
                                ((GradientDrawable) llTicketView.getBackground()).setColor(ContextCompat.getColor(activity, R.color.c3BB2DB));
                            } else {
                                layout.setBackgroundResource(R.drawable.ticket_3);
                                ((GradientDrawable) llTicketView.getBackground()).setColor(ContextCompat.getColor(activity, R.color.c6965CA));
                            }
                            // A selected TextView is what lets marquee scrolling run when the view
                            // is set up for it, so a long store name can scroll.
                            tvPlaceName.setSelected(true);
                            tvPlaceName.setText(res.strNm);
                            tvStrNm.setText(res.strNm);
                            // The transaction code is shown underlined through an HTML u tag.
                            tvId.setText(Html.fromHtml("<u>" + res.trCd + "</u>"));
                            tvId.setVisibility(View.VISIBLE);
                            tvRegDate.setText(PointFormatter.formatDate(res.resrvDt, "."));
                            tvPrice.setText(PointFormatter.splitThousandsWithSeparator(res.resrvPrice));
                            tvDepartment.setText(AppPrefs.getUserSession(appContext).getUsrPart());
                            // Shows the session user's name followed by the reservation's phone
                            // number in parentheses, in the form name(number).
                            tvName.setText(AppPrefs.getUserSession(appContext).getUsrNm() + "(" + res.hpNum + ")");

                            // R0001 and R0002 set only the status text, and only R0002 shows the
                            // action area. R0003 and R0004 also set the end or cancel stamp, and
                            // R0004 adds the strike line. An unknown state leaves the label empty.
                            String status = "";
                            if ("R0001".equals(res.resrvStateCode)) {
                                status = appContext.getResources().getString(R.string.reservation_ing);
                                payLayout.setVisibility(View.GONE);
                            } else if ("R0002".equals(res.resrvStateCode)) {
                                status = appContext.getResources().getString(R.string.reservation_wait);
                                payLayout.setVisibility(View.VISIBLE);
                            } else if ("R0003".equals(res.resrvStateCode)) {
                                status = appContext.getResources().getString(R.string.reservation_complete);
                                payLayout.setVisibility(View.GONE);
                                ivTicketState.setImageResource(R.drawable.i_tk_end);
                            } else if ("R0004".equals(res.resrvStateCode)) {
                                status = appContext.getResources().getString(R.string.reservation_cancel);
                                payLayout.setVisibility(View.GONE);
                                ivTicketState.setImageResource(R.drawable.i_tk_cancel);
                                dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                            }
                            tvMetCode.setText(status);
                            btnPaymentDetail.setText(R.string.show_menu2);
                            btnPaymentDetail.setVisibility(View.VISIBLE);
                            ArrayList<MenuOption> menuOptionList = res.menuInfo;
                            // Builds one block per menu: name, two spaces and count, then one "
                            // - " line per option, then a blank line. A menu A with count 2 and
                            // options ["x","y"] becomes "A  2", "   - x", "   - y" and an empty
                            // line.
                            String strMenuOptions = "";
                            for (int i = 0; i < menuOptionList.size(); i++) {
                                MenuOption menuOption = menuOptionList.get(i);
                                strMenuOptions += menuOption.menuNm + "  " + menuOption.menuCnt;
                                String optiData = menuOption.topps;
                                // The options string loses one character at the start and two at
                                // the end before splitting on commas. For ["x","y"], nine
                                // characters, the substring from 1 to 7 is "x","y; its parts then
                                // lose their quotes, giving x and y.
                                if (!TextUtils.isEmpty(optiData) && optiData.length() > 0) {
                                    optiData = optiData.substring(1, optiData.length() - 2);
                                    String[] arr = optiData.split(",");
                                    for (int j = 0; j < arr.length; j++) {
                                        strMenuOptions += "\n   - " + arr[j].replace("\"", "");
                                    }
                                }
                                // Two newlines close each menu, so consecutive menus are separated
                                // by an empty line.
                                strMenuOptions += "\n\n";
                            }
                            tvMenu.setText(strMenuOptions);
                            // The barcode image is drawn asynchronously by BarcodeTask, while the
                            // text below it is set at once in groups of four.
                            loadBarcode(res.barcode, ivBarcode2);
                            tvBarcode2.setText(PointFormatter.splitIntoGroupsOfFour(res.barcode));
                            cancelButton.setText(R.string.reservation_cancel);
                            // The cancel button is shown only when canclPosblYn is exactly "Y";
                            // null or any other value hides it.
                            if ("Y".equals(res.canclPosblYn)) {
                                cancelButton.setVisibility(View.VISIBLE);
                            } else {
                                cancelButton.setVisibility(View.GONE);
                            }
                            // The listener carries resrvNo, so the confirmation cancels this
                            // reservation even if the list changes meanwhile.
                            cancelButton.setOnClickListener(new CancelReservationClick(res.resrvNo));
                            btnPaymentDetail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Shows the back side, which holds the plain menu text set
                                    // above.
                                    flipFrontBack(true, true);
                                }
                            });
                            ((TextView) dialog.findViewById(R.id.btnHideMenu)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flipFrontBack(false, true);
                                }
                            });
                            ivClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        // dismiss() does not fire the OnCancelListener, so the
                                        // close button clears FLAG_SECURE itself.
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                    }
                                }
                            });
                            btnTakeOutComplete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Completion uses the resrvNo from the parsed reply, with the
                                    // progress display on.
                                    completeReservation(true, res.resrvNo);
                                }
                            });
                            // Full-screen window with a transparent background and 0.8 dimming
                            // behind the dialog.
                            if (dialog != null) {
                                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                dialog.getWindow().setAttributes(params);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // A cancel (back key or outside touch) clears FLAG_SECURE;
                                // together with the close button this covers the ways the user
                                // closes this dialog.
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                    }
                                });
                                dialog.getWindow().setDimAmount(0.8f);
                                // FLAG_SECURE on the activity window makes Android treat its
                                // content as secure, keeping it out of screenshots; it is added
                                // just before show.
                                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(appContext).getAuthKey()));
            String[] args = new String[]{String.valueOf(id)};
            // Plain GET with the reservation id as path argument and no body.
            apiRequest.method = "GET";
            apiRequest.send(2112, args, headers, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation step before cancelReservation. It acts only when the clicked view is
     * btnCancelPayment, which is the button showReservationDetail attaches it to.
     */
    private class CancelReservationClick implements View.OnClickListener {
        private int ticketId;
        CancelReservationClick(int ticketId) {
            this.ticketId = ticketId;
        }
        @Override
        public void onClick(View view)
        {
            switch (view.getId()) {
                case R.id.btnCancelPayment: {
                    AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
                    confirmationDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The cancel request runs with its progress display on.
                            cancelReservation(ticketId, true);
                        }
                    });
                    confirmationDialog.setNegativeButton(activity.getString(R.string.no), null);
                    AlertDialog alert = confirmationDialog.create();
                    alert.setMessage(activity.getString(R.string.cancel_reservation_desc));
                    // The transparent window background and 0.8 dimming give the alert the same
                    // look as the detail dialog.
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().setDimAmount(0.8f);
                    alert.show();
                }
            }

        }
    }

    /**
     * Adds one row_payment_detail row for each settlement method whose posSettMetCode equals
     * metCodeCorpPoint. The rows go to the top of llDetailList in their original order: two such
     * methods land at positions 0 and 1, ahead of the layout's own children. A null set or method
     * list adds nothing.
     */
    void addCorpPointRows(Dialog dialog, SettlementSummary ord, PosSettlementDetail set)
    {
        LinearLayout details = (LinearLayout)dialog.findViewById(R.id.llDetailList);
        if (set != null && set.settMet != null) {
            int insertPosition = 0;
            for (int i = 0; i < set.settMet.size(); i++) {
                SettlementItem meth = (SettlementItem)set.settMet.get(i);
                if (meth.posSettMetCode.equals(metCodeCorpPoint)) {
                    View v = View.inflate(activity, R.layout.row_payment_detail, null);
                    TextView corpDesc = (TextView)v.findViewById(R.id.tvCorpDesc);
                    TextView corpPoint = (TextView)v.findViewById(R.id.tvCorpPoint);
                    TextView corpPointSettCode = (TextView)v.findViewById(R.id.tvCorpPointSettCode);
                    // The amount comes from the method's orderPrice through
                    // PointFormatter.formatKoreanWon; the settlement code is shown beside it.
                    corpPoint.setText(PointFormatter.formatKoreanWon(String.valueOf(meth.orderPrice)));
                    corpPointSettCode.setText(meth.settCd);
                    // For a pull-down payment, the str_quick_menu_pulldown text in parentheses is
                    // appended to the row's default description.
                    if (meth.pullDown) {
                        corpDesc.setText(corpDesc.getText().toString() + " (" + this.activity.getString(R.string.str_quick_menu_pulldown) + ")");
                    }
                    details.addView(v, insertPosition++);
                }
            }
        }
    }

    /**
     * Confirmation before cancelling a UCN ticket. On yes it calls cancelUcnTicket with PUT, the
     * ticket number, the second value as current status, and code00003 as the new status. The
     * callers pass ucnNo and the detail's state. Any exception thrown while starting the call
     * becomes the default error toast.
     */
    private class CancelUcnPaymentClick implements View.OnClickListener
    {
        private final int itemId;
        private final int ticketId;

        CancelUcnPaymentClick(int ticketId, int itemId) {
            this.ticketId = ticketId;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
            confirmationDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try {
                        cancelUcnTicket("PUT", true, String.valueOf(ticketId), String.valueOf(itemId), code00003);
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                    }

                }
            });
            confirmationDialog.setNegativeButton(activity.getString(R.string.no), null);
            AlertDialog alert = confirmationDialog.create();
            alert.setMessage(activity.getString(R.string.cancel_payment_desc));
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.getWindow().setDimAmount(0.8f);
            alert.show();
        }
    }

    /**
     * Confirmation before updateCancelStatus for a normal settlement. showTicketDialog passes the
     * store number as ticketId and the settlement number as itemId, matching the two path
     * arguments of request 2017.
     */
    private class GuideCancelClick implements View.OnClickListener
    {
        private final int ticketId;
        private final int itemId;

        GuideCancelClick(int ticketId, int itemId) {
            this.ticketId = ticketId;
            this.itemId = itemId;
        }

        public void onClick(View v) {
            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
            confirmationDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // PUT with the progress display on; the reply updates both the cached row and
                    // the dialog.
                    updateCancelStatus("PUT", ticketId, itemId, true);
                }
            });
            confirmationDialog.setNegativeButton(activity.getString(R.string.no), null);
            AlertDialog alert = confirmationDialog.create();
            alert.setMessage(activity.getString(R.string.cancel_payment_desc));
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.getWindow().setDimAmount(0.8f);
            alert.show();
        }
    }

    /**
     * Sends request 2017 with the store and settlement numbers as path arguments and a
     * buildPosSettleJson("N") body. On a dueDt reply it marks the cached settlement C0000 and
     * switches the dialog to its cancelled form. Unlike the reservation calls it passes no extra
     * headers.
     */
    public void updateCancelStatus(final String method, final int ticketId, final int itemId, boolean displayProgress) {
        try {
            this.handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {
                public void onFailure(IOException e) {
                }

                public void onResponse(Response response) {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            final String dueDate = !root.isNull("dueDt") ? root.getString("dueDt") : null;
                            if (dueDate != null) {
                                // The dialog is updated even when the settlement is no longer in
                                // normalItems; only the list patch depends on finding the item.
                                SettlementSummary item = findItemById(itemId);
                                if (item != null) {
                                    // C0000 starts with C, which getView and showTicketDialog both
                                    // read as cancelled.
                                    item.posSettStCode = "C0000"; // cancelled
                                    notifyDataSetChanged();
                                }
                                // update the dialog
                                ((TextView) dialog.findViewById(R.id.btnCancelPayment)).setVisibility(View.GONE);
                                LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete);
                                payLayout.setVisibility(View.GONE);
                                dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                                ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Path arguments in order: store number, then settlement number.
            String[] args = new String[]{String.valueOf(ticketId), String.valueOf(itemId)};
            JSONObject doc = ParamBuilder.buildPosSettleJson("N");
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, doc.toString());
            apiRequest.method = method;
            apiRequest.send(2017, args, null, body, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a normal settlement used through request 2017, with the status in the body ("Y" from
     * the use button). The three TextViews are the dialog's title, subtitle and warning, rewritten
     * only for TYPE_GS. On a dueDt reply the cached row becomes A0001, and the dialog shows the
     * end stamp with its action area and cancel button hidden.
     */
    public void updatePaymentStatus(final String method,
                                    boolean displayProgress,
                                    final int ticketId,
                                    final int itemId,
                                    String status,
                                    final String settType,
                                    final TextView titleView,
                                    final TextView subTitleView,
                                    final TextView additionLabel) {
        try {
            this.handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws java.io.IOException {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            final String dueDate = !root.isNull("dueDt") ? root.getString("dueDt") : null;
                            if (dueDate != null) {
                                SettlementSummary item = findItemById(itemId);
                                if (item != null) {
                                    // A0001 is the code getView and showTicketDialog read as used.
                                    item.posSettStCode = "A0001"; // used
                                    notifyDataSetChanged();
                                }
                                // update the dialog
                                LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete);
                                payLayout.setVisibility(View.GONE);
                                ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                                TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancelPayment);
                                cancelButton.setVisibility(View.GONE);
                                // For TYPE_GS the action area and cancel button are shown again,
                                // with the cancel_gs title and description in place of the
                                // subtitle. Other types keep both hidden.
                                if (settType != null
                                        && settType.equals(TicketModels.TYPE_GS)) {
                                    payLayout.setVisibility(View.VISIBLE);
                                    cancelButton.setVisibility(View.VISIBLE);
                                    titleView.setText(activity.getResources().getString(R.string.cancel_gs_complete));
                                    additionLabel.setText(activity.getResources().getString(R.string.cancel_gs_desc));
                                    titleView.setVisibility(View.VISIBLE);
                                    subTitleView.setVisibility(View.GONE);
                                    additionLabel.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (org.json.JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] args = new String[]{String.valueOf(ticketId), String.valueOf(itemId)};
            JSONObject doc = ParamBuilder.buildPosSettleJson(status);
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, doc.toString());
            apiRequest.method = method;
            apiRequest.send(2017, args, null, body, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of opening a normal ticket: GETs request 2015 for the settlement and parses the
     * summary. It then passes the summary's strNo, the same item id and the summary itself to
     * requestTicketUse, which opens the dialog. Parse errors are only printed, so the tap then
     * shows nothing.
     */
    public void fetchTicketForUse(final int itemId)
    {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws java.io.IOException {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            // The summary used for the dialog is this fresh copy from the server,
                            // not the cached row that was tapped.
                            SettlementSummary item = ResponseParser.parseSettlementSummary(activity, root);
                            requestTicketUse(item.strNo, itemId, item);
                        }
                    } catch (org.json.JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] args = new String[]{String.valueOf(itemId)};
            apiRequest.method = "GET";
            apiRequest.send(2015, args, null, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step: GETs request 2002 with the store and settlement numbers and the session
     * headers. It parses the payment breakdown and opens showTicketDialog with both objects. The
     * reply is not checked for an error code. A null breakdown shows nothing, and network or parse
     * failures show the default error toast.
     */
    private void requestTicketUse(final int ticketId, final int itemId, final SettlementSummary ticket) {
        try {
            ApiRequest apiRequest = new ApiRequest(activity, true, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        PosSettlementDetail detail = ResponseParser.parsePosSettlementDetail(root);
                        if (detail != null) {
                            showTicketDialog(ticket, detail);
                        }
                    } catch (JSONException | IOException e) {
                        Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            String[] args = new String[]{String.valueOf(ticketId), String.valueOf(itemId)};
            apiRequest.method = "GET";
            apiRequest.send(2002, args, headers, null, null);
            apiRequest.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the detail dialog for a normal settlement from its summary and payment breakdown,
     * replacing any open one. The steps, in order: use-complete texts; method label; optional menu
     * back side; price label; barcode source (TYPE_GS asks the server through fetchUseStatus,
     * others draw ticket.barcode); NFC button; state stamp and action buttons; colours; price
     * texts; payment-detail blocks. Later steps can overwrite the visibility set by earlier ones,
     * so their order matters.
     */
    void showTicketDialog(
            final SettlementSummary ticket,
            final PosSettlementDetail settDetailData
    )
    {
        // Without a summary nothing is shown, and any open dialog stays as it is.
        if (ticket == null)
            return;
        // The previous dialog is closed and FLAG_SECURE cleared before the new dialog takes over
        // the shared field.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.dialog = new Dialog(activity, R.style.couponDialog);
        this.dialog.setContentView(R.layout.ticket_detail_dialog);
        final LinearLayout layout = (LinearLayout) this.dialog.findViewById(R.id.layoutTicket);
        final LinearLayout llTicketView = (LinearLayout) this.dialog.findViewById(R.id.llTicketView);
        final LinearLayout payLayout = (LinearLayout) this.dialog.findViewById(R.id.layoutUseComplete);

        TextView tvMetCode = (TextView) this.dialog.findViewById(R.id.tvMetCode);
        TextView tvId = (TextView) this.dialog.findViewById(R.id.tvId);
        TextView tvRegDate = (TextView) this.dialog.findViewById(R.id.tvRegDate);
        TextView tvPlaceName = (TextView) this.dialog.findViewById(R.id.tvPlaceName);
        TextView tvPrice = (TextView) this.dialog.findViewById(R.id.tvPrice);
        TextView tvPriceDesc = (TextView) this.dialog.findViewById(R.id.tvPriceDesc);
        tvPriceDesc.setVisibility(View.GONE);
        TextView tvDepartment = (TextView) this.dialog.findViewById(R.id.tvDepartment);
        TextView tvName = (TextView) this.dialog.findViewById(R.id.tvName);
        TextView tvStrNm = (TextView) this.dialog.findViewById(R.id.tvStrNm);
        Button btnNfc = (Button) this.dialog.findViewById(R.id.btnNfc);
        TextView line = (TextView) this.dialog.findViewById(R.id.txtPreDcPriceLine);
        TextView tvWon = (TextView) this.dialog.findViewById(R.id.txtWon);

        final LinearLayout front = (LinearLayout) dialog.findViewById(R.id.llFront);
        final LinearLayout back = (LinearLayout) dialog.findViewById(R.id.llBack);
        LinearLayout btnBarcode = (LinearLayout) dialog.findViewById(R.id.btnBarcode);
        RelativeLayout vBackHeader = (RelativeLayout) dialog.findViewById(R.id.vBackHeader);
        RelativeLayout vFrontHeader = (RelativeLayout) dialog.findViewById(R.id.vFrontHeader);
        final ImageView ivBarcode = (ImageView) dialog.findViewById(R.id.ivBarcode);
        final TextView tvBarcode = (TextView) dialog.findViewById(R.id.tvBarcode);
        final TextView tvUseCompleteTitle = (TextView) dialog.findViewById(R.id.tvUseCompleteTitle);
        final TextView tvUseCompleteTitle2 = (TextView) dialog.findViewById(R.id.tvUseCompleteTitle2);
        final TextView tvwarning = (TextView) dialog.findViewById(R.id.tvwarning);
        final TextView unusableText = (TextView) dialog.findViewById(R.id.unusableText);
        unusableText.setVisibility(View.GONE);
        final LinearLayout btnUseComplete;
        final TextView tvPaymentDetailStrNm;
        final TextView tvPrivatePoint;
        final TextView tvSharePoint;
        final TextView tvStorePointSettCode;
        final TextView tvCouponPayment;
        final TextView tvCouponSettCode;
        final TextView tvDirectPayment;
        final TextView tvDirectSettCode;
        final TextView tvSpaySettCode;
        final TextView tvSpayPayment;
        final ConstraintLayout clStorePaymentInfo;
        final ConstraintLayout clCouponPaymentInfo;
        final ConstraintLayout clDirectPaymentInfo;
        final ConstraintLayout clCorpPaymentInfo;

        btnUseComplete = (LinearLayout) this.dialog.findViewById(R.id.btnUseComplete);
        tvPaymentDetailStrNm = (TextView) this.dialog.findViewById(R.id.tvPaymentDetailStrNm);
        clStorePaymentInfo = (ConstraintLayout) this.dialog.findViewById(R.id.clStorePaymentInfo);
        clCouponPaymentInfo = (ConstraintLayout) this.dialog.findViewById(R.id.clCouponPaymentInfo);
        clDirectPaymentInfo = (ConstraintLayout) this.dialog.findViewById(R.id.clDirectPaymentInfo);
        clCorpPaymentInfo = (ConstraintLayout) this.dialog.findViewById(R.id.clSiksinPaymentInfo);
        tvSharePoint = (TextView) this.dialog.findViewById(R.id.tvSharePoint);
        tvPrivatePoint = (TextView) this.dialog.findViewById(R.id.tvPrivatePoint);
        tvStorePointSettCode = (TextView) this.dialog.findViewById(R.id.tvStorePointSettCode);
        tvCouponPayment = (TextView) this.dialog.findViewById(R.id.tvCouponPayment);
        tvCouponSettCode = (TextView) this.dialog.findViewById(R.id.tvCouponSettCode);
        tvDirectPayment = (TextView) this.dialog.findViewById(R.id.tvDirectPayment);
        tvDirectSettCode = (TextView) this.dialog.findViewById(R.id.tvDirectSettCode);
        tvSpaySettCode = (TextView) this.dialog.findViewById(R.id.tvSpaySettCode);
        tvSpayPayment = (TextView) this.dialog.findViewById(R.id.tvSpayPayment);
        // Corporate point rows are inserted first, at the top of the detail list, before any other
        // detail block is set.
        addCorpPointRows(
                this.dialog,
                ticket,
                settDetailData);
        // Back side starts invisible and gone; only bindMenuSection and the flip helpers bring it
        // into view.
        back.setAlpha(0);
        back.setVisibility(View.GONE);
        // An unusable ticket gets the unusable texts whatever its type. Otherwise TYPE_GS gets its
        // own texts and the ivGsCvs image, while TYPE_DIRECT and every other type share the
        // use_complete texts with the only_store_use subtitle.
        if (ticket.unusable != null) {
            tvUseCompleteTitle.setText(this.activity.getResources().getString(R.string.use_unusable_cancel));
            tvUseCompleteTitle2.setVisibility(View.GONE);
            tvwarning.setText(this.activity.getResources().getString(R.string.warning_unusable_desc));
        } else {
            if (ticket.settTypeCode != null
                    && ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                tvUseCompleteTitle.setText(this.activity.getResources().getString(R.string.use_gs_complete));
                tvUseCompleteTitle2.setVisibility(View.GONE);
                tvwarning.setText(this.activity.getResources().getString(R.string.warning_gs_desc));
                dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
            } else if (ticket.settTypeCode != null
                    && ticket.settTypeCode.equals(TicketModels.TYPE_DIRECT)) {
                tvUseCompleteTitle.setText(this.activity.getResources().getString(R.string.use_complete));
                tvUseCompleteTitle2.setVisibility(View.VISIBLE);
                tvUseCompleteTitle2.setText(this.activity.getResources().getString(R.string.only_store_use));
                tvwarning.setText(this.activity.getResources().getString(R.string.warning_desc));
            } else {
                tvUseCompleteTitle.setText(this.activity.getResources().getString(R.string.use_complete));
                tvUseCompleteTitle2.setVisibility(View.VISIBLE);
                tvUseCompleteTitle2.setText(this.activity.getResources().getString(R.string.only_store_use));
                tvwarning.setText(this.activity.getResources().getString(R.string.warning_desc));
            }
        }
        // The payment-detail button stays hidden unless more than one payment method is listed.
        final TextView btnPaymentDetail = (TextView) this.dialog.findViewById(R.id.btnPaymentDetail);
        btnPaymentDetail.setVisibility(View.GONE);
        if (ticket.metCode != null) {
            // With more than one method, the label reads metcode_multi, and the button and
            // btnHideDetail flip between the front and the detail side.
            if (ticket.metCode.size() > 1) {
                tvMetCode.setText(R.string.metcode_multi);
                btnPaymentDetail.setVisibility(View.VISIBLE);
                btnPaymentDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flipToDetail(true);
                    }
                });
                ((TextView) dialog.findViewById(R.id.btnHideDetail)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flipToDetail(false);
                    }
                });
            } else {
                // With one method, its code picks the label. For the corp point code, the first cs
                // entry's pullDown flag chooses the pull-down text. An unknown code keeps the
                // layout's text.
                String metCode = (String) ticket.metCode.get(0);
                if (metCode.equals(metCodeCorpPoint)) {
                    if (ticket.cs != null && ticket.cs.size() > 0 && ((SettlementFlags) ticket.cs.get(0)).pullDown) {
                        tvMetCode.setText(R.string.str_quick_menu_pulldown);
                    } else {
                        tvMetCode.setText(R.string.metcode_siksin_point);
                    }
                } else if (metCode.equals(metCodeCoupon)) {
                    tvMetCode.setText(R.string.metcode_coupon);
                } else if (metCode.equals(metCodeVan)) {
                    tvMetCode.setText(R.string.metcode_van);
                } else if (metCode.equals(metCodeStorePoint)) {
                    tvMetCode.setText(R.string.metcode_store_point);
                } else if (metCode.equals(metCodeCorpPay)) {
                    tvMetCode.setText(R.string.metcode_siksin_pay);
                }
            }
        }
        SettlementItem settMeth = null;
        SettlementItem settMethVan = null;
        SettlementItem settMethPay = null;
        SettlementItem settMethCoupon = null;
        // The menu back side is set up only for a usable ticket, with the session's menu check set
        // to "Y" and at least one menu. The delivery row gets a listener only when dlvrYn is "Y",
        // keyed by posSettNo with isReservation false.
        if (ticket.unusable == null
                && AppPrefs.getUserSession(activity).getMenuCkYn().equals("Y")
                && ticket.menus != null
                && ticket.menus.size() > 0) {
            DeliveryRequestClick clickListener = null;
            if (ticket.dlvrYn != null && ticket.dlvrYn.equals("Y")) {
                clickListener = new DeliveryRequestClick(ticket.posSettNo, false);
            }
            this.bindMenuSection(
                    ivBarcode,
                    tvBarcode,
                    btnBarcode,
                    front,
                    back,
                    vBackHeader,
                    vFrontHeader,
                    tvStrNm,
                    ticket.menus,
                    ticket.strNm,
                    ticket.totalPosPrice,
                    clickListener
            );
        }

        // Only the first cs entry is used for the cash-unit price and count; settItem stays null
        // when cs is missing or empty.
        SettlementFlags settItem = null;
        if (ticket.cs != null && ticket.cs.size() > 0) {
            settItem = (SettlementFlags) ticket.cs.get(0);
        }

        // Cash-unit mode holds when the session's cash unit code is non-null and not "00000" and
        // both cashYn and dirCashYn are "Y". It changes the unit label to sheet2. With
        // getCashUtPriceEpsYn "Y", settCash is shown as a total. That total text survives only if
        // neither the per-unit branch nor the discount branch below rewrites tvPriceDesc.
        if (AppPrefs.getUserSession(activity).getCashUtCode() != null
                && !AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")
                && AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                && AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")) {
            tvWon.setText(activity.getString(R.string.sheet2));
            if(settItem != null && AppPrefs.getUserSession(activity).getCashUtPriceEpsYn()!=null && AppPrefs.getUserSession(activity).getCashUtPriceEpsYn().equals("Y")){
                tvPriceDesc.setText("(총 " + PointFormatter.formatNumberWithCommas(settItem.settCash + "")+"원)");
                tvPriceDesc.setVisibility(View.VISIBLE);
            }
        }

        // For TYPE_GS the barcode button stays hidden until fetchUseStatus finds a decrypted code.
        // With both flags false, that call only displays the status and never acts on it.
        if (ticket.settTypeCode != null
                && ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
            btnBarcode.setVisibility(View.GONE);
            this.fetchUseStatus(
                    ticket.posSettNo,
                    false,
                    false,
                    payLayout,
                    btnBarcode,
                    ivBarcode,
                    tvBarcode);
        } else {
            // Every other type draws the barcode stored on the ticket and shows its text in groups
            // of four.
            this.loadBarcode(ticket.barcode, ivBarcode);
            tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(ticket.barcode));
        }
        // The server's unusable message is shown under the ticket whenever an unusable entry is
        // present.
        if (ticket.unusable != null) {
            unusableText.setVisibility(View.VISIBLE);
            unusableText.setText(ticket.unusable.mesg);
        }
        // The NFC button closes the dialog, clears FLAG_SECURE and nfcPending, then starts
        // ActNFCScan; its result comes back to the activity with request code 2222.
        if (this.nfcPending) {
            btnNfc.setVisibility(View.VISIBLE);
            btnNfc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    nfcPending = false;
                    Intent intent = new Intent(activity, ActNFCScan.class);
                    activity.startActivityForResult(intent, 2222);
                }
            });
        } else {
            btnNfc.setVisibility(View.GONE);
        }

        // A pending reload overrides the ticket's own state: filterCode is parsed and matched
        // against STATE_COMPLETED_CODE for the end stamp and STATE_CANCELED_CODE for the cancel
        // stamp. The flag is then cleared, so only this dialog is affected.
        if (this.reloadPending) {
            if (this.filterCode != null) {
                final int filterCode = Integer.parseInt(this.filterCode);
                if (filterCode == TicketModels.STATE_COMPLETED_CODE) { // used
                    payLayout.setVisibility(View.GONE);
                    ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                } else if (filterCode == TicketModels.STATE_CANCELED_CODE) { // cancelled
                    payLayout.setVisibility(View.GONE);
                    dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                    ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                }
            }
            this.reloadPending = false;
        } else if (ticket.posSettStCode != null && ticket.posSettStCode.startsWith("C")) { // cancelled
            payLayout.setVisibility(View.GONE);
            dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
            ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
        } else if (ticket.posSettStCode != null && ticket.posSettStCode.equals("A0001")) { // used
            if(ticket.settTypeCode == null)
                ticket.settTypeCode = "";
            // A used TYPE_GS ticket keeps its action area. The button re-checks the coupon status
            // with processNow true, which only reports through a toast and does not change the
            // dialog.
            if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                payLayout.setVisibility(View.VISIBLE);
                btnUseComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                            fetchUseStatus(
                                    ticket.posSettNo,
                                    true,
                                    false,
                                    payLayout,
                                    btnBarcode,
                                    ivBarcode,
                                    tvBarcode);
                        }
                    }
                });
                if (!ticket.settTypeCode.equals(TicketModels.TYPE_GS)
                        && ticket.ucn != null
                        && ticket.ucn.settTypeCode.equals(TicketModels.TYPE_GS)) {
                    dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
                } else if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                    dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
                }
            } else if (ticket.settTypeCode.equals(TicketModels.TYPE_DIRECT)) {
                payLayout.setVisibility(View.GONE);
            } else {
                payLayout.setVisibility(View.GONE);
            }
            ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
        } else {
            // Neither cancelled nor used. An unusable ticket turns the use button into the cancel
            // confirmation. A usable one shows the cancel button; when its ucn has TYPE_GS, both
            // the action area and the cancel button are hidden.
            if (ticket.unusable != null) {
                payLayout.setVisibility(View.VISIBLE);
                btnUseComplete.setOnClickListener(new GuideCancelClick(
                    ticket.strNo,
                    ticket.posSettNo
                ));
            } else {
                TextView cancelButton = (TextView) this.dialog.findViewById(R.id.btnCancelPayment);
                cancelButton.setVisibility(View.VISIBLE);
                if (ticket.ucn != null) {
                    if (ticket.ucn.settTypeCode == null)
                        ticket.ucn.settTypeCode = "";
                    if (ticket.ucn.settTypeCode.equals(TicketModels.TYPE_GS)) {
                        payLayout.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                    } else if (ticket.ucn.settTypeCode.equals(TicketModels.TYPE_DIRECT)) {
                        payLayout.setVisibility(View.VISIBLE);
                    } else {
                        payLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    payLayout.setVisibility(View.VISIBLE);
                }
                // Use tap: TYPE_GS checks the coupon status with doCancel true and updates the
                // dialog from it. Every other type marks the ticket used through
                // updatePaymentStatus with "Y". The direct and default branches send the same
                // request.
                btnUseComplete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                            fetchUseStatus(
                                    ticket.posSettNo,
                                    false,
                                    true,
                                    payLayout,
                                    btnBarcode,
                                    ivBarcode,
                                    tvBarcode);
                        } else if (ticket.settTypeCode.equals(TicketModels.TYPE_DIRECT)) {
                            updatePaymentStatus("PUT",
                                    true,
                                    ticket.strNo,
                                    ticket.posSettNo,
                                    "Y",
                                    ticket.settTypeCode,
                                    tvUseCompleteTitle,
                                    tvUseCompleteTitle2,
                                    tvwarning);
                        } else {
                            updatePaymentStatus("PUT",
                                    true,
                                    ticket.strNo,
                                    ticket.posSettNo,
                                    "Y",
                                    ticket.settTypeCode,
                                    tvUseCompleteTitle,
                                    tvUseCompleteTitle2,
                                    tvwarning);
                        }
                    }
                });
                // The cancel button asks for confirmation and then cancels by store and settlement
                // number.
                cancelButton.setOnClickListener(new GuideCancelClick(
                    ticket.strNo,
                    ticket.posSettNo));
            }
            // The ivGsCvs image appears when either the ticket or its attached ucn is TYPE_GS.
            if (!ticket.settTypeCode.equals(TicketModels.TYPE_GS)
                    && ticket.ucn != null
                    && ticket.ucn.settTypeCode.equals(TicketModels.TYPE_GS)) {
                dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
            } else if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
            }
        }
        // The default colour cFF9A0A applies when posSettColor is outside 1 to 7. In that case the
        // ticket layout also keeps the background from its XML.
        int bkgdColor = ContextCompat.getColor(activity, R.color.cFF9A0A);
        switch (ticket.posSettColor) {
            case 1:
                layout.setBackgroundResource(R.drawable.ticket_1);
                bkgdColor = ContextCompat.getColor(activity, R.color.p_red5);
                break;
            case 2:
                layout.setBackgroundResource(R.drawable.ticket_2);
                bkgdColor = ContextCompat.getColor(activity, R.color.cF15B8D);
                break;
            case 3:
                layout.setBackgroundResource(R.drawable.ticket_3);
                bkgdColor = ContextCompat.getColor(activity, R.color.c6965CA);
                break;
            case 4:
                layout.setBackgroundResource(R.drawable.ticket_4);
                bkgdColor = ContextCompat.getColor(activity, R.color.c3BB2DB);
                break;
            case 5:
                layout.setBackgroundResource(R.drawable.ticket_5);
                bkgdColor = ContextCompat.getColor(activity, R.color.c2AB277);
                break;
            case 6:
                layout.setBackgroundResource(R.drawable.ticket_6);
                bkgdColor = ContextCompat.getColor(activity, R.color.cBAC636);
                break;
            case 7:
                layout.setBackgroundResource(R.drawable.ticket_7);
                bkgdColor = ContextCompat.getColor(activity, R.color.c95776D);
                break;
        }
        try {
            // The body colour is applied through the API of whatever drawable type the layout
            // supplies: ShapeDrawable paint, GradientDrawable or ColorDrawable. Any other type
            // keeps its own colour, and errors are only printed.
            if (llTicketView.getBackground() instanceof ShapeDrawable) {
                ((ShapeDrawable) llTicketView.getBackground()).getPaint().setColor(bkgdColor);
            } else if (llTicketView.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) llTicketView.getBackground()).setColor(bkgdColor);
            } else if (llTicketView.getBackground() instanceof ColorDrawable) {
                ((ColorDrawable) llTicketView.getBackground()).setColor(bkgdColor);
            }
        } catch (Exception ed) {
            ed.printStackTrace();
        }
        // Transaction code shown underlined through an HTML u tag.
        tvId.setText(Html.fromHtml("<u>" + ticket.trCd + "</u>"));
        // regDt is multiplied by 1000 before formatting with the yyyy.MM.dd HH:mm pattern; for
        // example 1000 becomes 1,000,000.
        tvRegDate.setText(ParamParser.formatDate((long) (ticket.regDt * 1000L), "yyyy.MM.dd HH:mm"));
        tvPlaceName.setSelected(true);
        tvPlaceName.setText(ticket.strNm);

        // In cash-unit mode with a cs entry, the price shows settPrice; otherwise it shows
        // totalPosPrice.
        if (AppPrefs.getUserSession(activity).getCashUtCode() != null
                && !AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")
                && AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                && AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")
                && settItem != null) {
            tvPrice.setText(PointFormatter.formatNumberWithCommas(String.valueOf(settItem.settPrice)));
        } else {
            tvPrice.setText(PointFormatter.formatNumberWithCommas(String.valueOf(ticket.totalPosPrice)));
        }
        // Per-unit text: settPrice 12000 with settCnt 3 gives 4000, shown with the won and sheet
        // strings and the count 3. The (int) cast truncates, so 10000 over 3 shows 3333. A
        // settPrice of 0 skips the division and shows 0.
        if (settItem != null
                && settItem.settCnt > 0) {
            String oneMenuPrice = "";
            if (settItem.settPrice > 0) {
                oneMenuPrice = PointFormatter.formatNumberWithCommas(String.valueOf((int) (settItem.settPrice / settItem.settCnt)));
            } else {
                oneMenuPrice = PointFormatter.formatNumberWithCommas(String.valueOf(settItem.settPrice));
            }
            tvPriceDesc.setText("(" + oneMenuPrice + this.activity.getString(R.string.won) + " " + settItem.settCnt + this.activity.getString(R.string.sheet) + ")");
            tvPriceDesc.setVisibility(View.VISIBLE);
        } else if (ticket.strDcRt > 0) {
            String formattedOriginalPrice = PointFormatter.formatNumberWithCommas(String.valueOf(ticket.dcPrevCash));
            line.setVisibility(View.VISIBLE);
            tvPriceDesc.setText("(" + formattedOriginalPrice + "원, " + (int) ticket.strDcRt + "%할인)");
            tvPriceDesc.setVisibility(View.VISIBLE);
            float dpi = this.activity.getResources().getDisplayMetrics().density;
            int height = 1;
            // Line width from the text size and price length. With text size 30 px, price text
            // 12,000 (6 characters) and density 2, this gives 30 * 6 / 2 * 2 = 180. The width is
            // then reassigned to 90 on the next lines, without the density factor.
            int width = (int) (((int) (tvPriceDesc.getTextSize())) * formattedOriginalPrice.length() / 2 * dpi);
            RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(width, (int) (height * dpi));
            parm.width = (int) (tvPriceDesc.getTextSize()) * formattedOriginalPrice.length() / 2;
            parm.addRule(RelativeLayout.CENTER_VERTICAL);
            // The line is centred vertically, with a 1 dp height and a 5 dp left margin; at
            // density 2 that is 2 px and 10 px.
            parm.setMargins((int) (5 * dpi), 0, 0, 0);
            line.setLayoutParams(parm);
        }
        // Department from crpNm, then user name with the phone number in parentheses.
        tvDepartment.setText(ticket.crpNm);
        tvName.setText(ticket.usrNm + "(" + ticket.hpNum + ")");
        // Sorts the breakdown by method code. With duplicate codes the last entry wins; corp point
        // entries were already handled by addCorpPointRows.
        if (settDetailData != null && settDetailData.settMet != null) {
            for (int i = 0; i < settDetailData.settMet.size(); i++) {
                SettlementItem det = (SettlementItem)settDetailData.settMet.get(i);
                if (det.posSettMetCode.equals(metCodeStorePoint)) {
                    settMeth = det;
                }
                else if (det.posSettMetCode.equals(metCodeVan)) {
                    settMethVan = det;
                }
                else if (det.posSettMetCode.equals(metCodeCorpPay)) {
                    settMethPay = det;
                }
                else if (det.posSettMetCode.equals(metCodeCoupon)) {
                    settMethCoupon = det;
                }
            }
        }
        // Each payment block is shown only when its method was found. The store point block shows
        // sgpVl and supVl, and the other blocks show orderPrice, each with its settlement code.
        tvPaymentDetailStrNm.setText(ticket.strNm);
        if (settMeth != null) {
            clStorePaymentInfo.setVisibility(View.VISIBLE);
            tvSharePoint.setText(PointFormatter.formatKoreanWon(String.valueOf(settMeth.sgpVl)));
            tvPrivatePoint.setText(PointFormatter.formatKoreanWon(String.valueOf(settMeth.supVl)));
            tvStorePointSettCode.setText(settMeth.settCd);
        } else {
            clStorePaymentInfo.setVisibility(View.GONE);
        }
        if (settMethCoupon != null ) {
            clCouponPaymentInfo.setVisibility(View.VISIBLE);
            tvCouponPayment.setText(PointFormatter.formatKoreanWon(String.valueOf(settMethCoupon.orderPrice)));
            tvCouponSettCode.setText(settMethCoupon.settCd);
        } else {
            clCouponPaymentInfo.setVisibility(View.GONE);
        }
        if (settMethVan != null ) {
            clDirectPaymentInfo.setVisibility(View.VISIBLE);
            tvDirectPayment.setText(PointFormatter.formatKoreanWon(String.valueOf(settMethVan.orderPrice)));
            tvDirectSettCode.setText(settMethVan.settCd);
        } else {
            clDirectPaymentInfo.setVisibility(View.GONE);
        }
        if (settMethPay != null) {
            clCorpPaymentInfo.setVisibility(View.VISIBLE);
            tvSpayPayment.setText(PointFormatter.formatKoreanWon(String.valueOf(settMethPay.orderPrice)));
            tvSpaySettCode.setText(settMethPay.settCd);
        } else {
            clCorpPaymentInfo.setVisibility(View.GONE);
        }
        ((ImageView) dialog.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
        // Full-screen transparent window with 0.8 dimming, the same as the other detail dialogs.
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
        dialog.getWindow().setDimAmount(0.8f);
        // FLAG_SECURE is added before show, and nfcPending is cleared only after the dialog is up,
        // so the NFC button was decided from the pending value.
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.dialog.show();
        this.nfcPending = false;
    }

    /**
     * Turns on the menu back side. It sets the list adapter, the totals and the delivery row, plus
     * show and hide buttons that flip between sides. The barcode button toggles between a compact
     * barcode beside the show-menu button and a wider one that replaces it.
     */
    private void bindMenuSection(
            final ImageView ivBarcode,
            final TextView tvBarcode,
            final LinearLayout btnBarcode,
            final LinearLayout front,
            final LinearLayout back,
            RelativeLayout vBackHeader,
            RelativeLayout vFrontHeader,
            TextView tvStoreName,
            ArrayList menuList,
            String storeName,
            int price,
            DeliveryRequestClick clickListener
    )
    {
        // From Lollipop on, lvMenuoooo is clipped by a ClipOutlineProvider with Shape.bottom and
        // 30. The instanceof check stops a second call on the same view from installing another
        // provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!(back.findViewById(R.id.lvMenuoooo).getOutlineProvider() instanceof ClipOutlineProvider)) {
                back.findViewById(R.id.lvMenuoooo).setOutlineProvider(new ClipOutlineProvider(ClipOutlineProvider.Shape.bottom, 30));
                back.findViewById(R.id.lvMenuoooo).setClipToOutline(true);
            }
        }
        // The expand icon marks the compact barcode state that the toggle below switches away
        // from.
        tvBarcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);

        // Compact layout: at density 2 the left margin is 40 px and the barcode height 66 px. The
        // top and bottom margins are set to 9 as given.
        float scale = this.activity.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnBarcode.getLayoutParams();
        param.leftMargin = (int) (20 * scale);
        param.rightMargin = 0;
        param.topMargin = 9;
        param.bottomMargin = 9;
        btnBarcode.setLayoutParams(param);
        LinearLayout.LayoutParams iconParam = (LinearLayout.LayoutParams) ivBarcode.getLayoutParams();
        iconParam.height = (int) (33 * scale);
        ivBarcode.setLayoutParams(iconParam);

        // The menu list uses row_ticket_menu rows from MenuListAdapter.
        MenuListAdapter adapter = new MenuListAdapter(this.activity, this.activity, menuList, R.layout.row_ticket_menu);

        TextView tvTotCnt = (TextView) dialog.findViewById(R.id.tvTotCnt);
        TextView tvTotPrice = (TextView) dialog.findViewById(R.id.tvTotPrice);
        ListView lvMenu = (ListView) dialog.findViewById(R.id.lvMenu);
        TextView btnDlvrReqTitle = (TextView) dialog.findViewById(R.id.btnDlvrReqTitle);
        LinearLayout vDlvrReq = (LinearLayout) btnDlvrReqTitle.getParent();
        // The delivery row is visible only with a listener. A null listener is still set below,
        // which leaves the hidden row without a handler.
        if (clickListener != null) {
            vDlvrReq.setVisibility(View.VISIBLE);
        } else {
            vDlvrReq.setVisibility(View.GONE);
        }
        ((LinearLayout) btnDlvrReqTitle.getParent()).setOnClickListener(clickListener);
        lvMenu.setAdapter(adapter);
        int totCnt = 0;
        int totPrice = 0;
        // Totals sum count and price times count over all menus: 2 at 4500 plus 1 at 3000 give a
        // count of 3 and a total of 12000.
        for (MenuSimple menu : (ArrayList<MenuSimple>) menuList) {
            totCnt += menu.cnt;
            totPrice += (menu.price * menu.cnt);
        }
        tvTotCnt.setText("총 계" + " (" + PointFormatter.formatNumberWithCommas(totCnt + "") + ")");
        tvTotPrice.setText(PointFormatter.formatNumberWithCommas(totPrice + ""));
        tvStoreName.setText(storeName);

        // the back side takes the height of the front side
        ViewGroup.LayoutParams flayoutParm = back.getLayoutParams();
        // The front's LayoutParams height value is copied as is; if it is MATCH_PARENT or
        // WRAP_CONTENT, the back gets that same constant, not a measured size.
        flayoutParm.height = front.getLayoutParams().height;
        back.setLayoutParams(flayoutParm);

        final Button btnShowMenu = (Button)dialog.findViewById(R.id.btnShowMenu);
        btnShowMenu.setVisibility(View.VISIBLE);
        // The show-menu button reveals the back side holding the menu list.
        btnShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipFrontBack(true, false);

            }
        });
        final TextView btnMenuTopHide = (TextView) dialog.findViewById(R.id.btnHideMenu);
        btnMenuTopHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipFrontBack(false, false);
            }
        });

        // Barcode toggle keyed on whether the show-menu button is visible. At density 3 the wide
        // state has 69 px side margins, 21 and 18 px vertical margins and a 126 px height. The
        // compact state has a 60 px left margin, 27 px vertical margins and a 99 px height.
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale;
                LinearLayout.LayoutParams param;
                LinearLayout.LayoutParams iconParam;
                if (btnShowMenu.getVisibility() == View.VISIBLE) {
                    btnShowMenu.setVisibility(View.GONE);
                    tvBarcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    scale = activity.getResources().getDisplayMetrics().density;
                    param = (LinearLayout.LayoutParams) btnBarcode.getLayoutParams();
                    param.rightMargin = param.leftMargin = (int) (23 * scale);
                    param.topMargin = (int) (7 * scale);
                    param.bottomMargin = (int) (6 * scale);
                    btnBarcode.setLayoutParams(param);
                    iconParam = (LinearLayout.LayoutParams) ivBarcode.getLayoutParams();
                    iconParam.height = (int) (42 * scale);
                    ivBarcode.setLayoutParams(iconParam);
                } else {
                    btnShowMenu.setVisibility(View.VISIBLE);
                    tvBarcode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);

                    scale = activity.getResources().getDisplayMetrics().density;
                    param = (LinearLayout.LayoutParams) btnBarcode.getLayoutParams();
                    param.leftMargin = (int) (20 * scale);
                    param.rightMargin = 0;
                    param.topMargin = param.bottomMargin = (int) (9 * scale);
                    btnBarcode.setLayoutParams(param);
                    iconParam = (LinearLayout.LayoutParams) ivBarcode.getLayoutParams();
                    iconParam.height = (int) (33 * scale);
                    ivBarcode.setLayoutParams(iconParam);
                }
            }
        });
    }

    /**
     * Flips the detail dialog between front and back with the card flip animators. The side being
     * revealed gets the in-animation, and the side being hidden gets the out-animation. Headers
     * switch at once, and the hidden side becomes GONE only when the animation ends.
     */
    private void flipFrontBack(final boolean flipToBack, final boolean isQuickMenu) {
        RelativeLayout vBackHeader = (RelativeLayout) dialog.findViewById(R.id.vBackHeader);
        RelativeLayout vFrontHeader = (RelativeLayout) dialog.findViewById(R.id.vFrontHeader);
        LinearLayout front = (LinearLayout) dialog.findViewById(R.id.llFront);
        LinearLayout back = (LinearLayout) dialog.findViewById(R.id.llBack);
        // loadAnimator builds new animators on each call, so listeners added on earlier flips do
        // not pile up.
        AnimatorSet frontAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this.activity, R.animator.card_flip_left_in);
        AnimatorSet backAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this.activity, R.animator.card_flip_left_out);
        if (flipToBack) {
            frontAnim.setTarget(back);
            backAnim.setTarget(front);
            // INVISIBLE keeps the hidden header's space, so the dialog layout does not jump during
            // the flip.
            vFrontHeader.setVisibility(View.INVISIBLE);
            vBackHeader.setVisibility(View.VISIBLE);
            frontAnim.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                    // The revealed side is made visible as the animation starts, so it can animate
                    // in; the other side is removed only at the end, after its out-animation.
                    back.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animation) {
                    front.setVisibility(View.GONE);
                }
            });
        } else {
            frontAnim.setTarget(front);
            backAnim.setTarget(back);
            vFrontHeader.setVisibility(View.VISIBLE);
            vBackHeader.setVisibility(View.INVISIBLE);
            frontAnim.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                    front.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animation) {
                    back.setVisibility(View.GONE);
                }
            });
        }
        // Both animators start together, so the two sides turn in step.
        frontAnim.start();
        backAnim.start();
    }

    /**
     * Same flip as flipFrontBack, but between the front and llDetail, with vDetailHeader. It is
     * used by the multi-method payment detail button in showTicketDialog.
     */
    private void flipToDetail(final boolean on)
    {
        RelativeLayout vDetailHeader = (RelativeLayout)dialog.findViewById(R.id.vDetailHeader);
        RelativeLayout vFrontHeader = (RelativeLayout)dialog.findViewById(R.id.vFrontHeader);
        LinearLayout front = (LinearLayout)dialog.findViewById(R.id.llFront);
        LinearLayout detail = (LinearLayout)dialog.findViewById(R.id.llDetail);
        AnimatorSet frontAnim = (AnimatorSet)AnimatorInflater.loadAnimator(this.activity, R.animator.card_flip_left_in);
        AnimatorSet backAnim = (AnimatorSet)AnimatorInflater.loadAnimator(this.activity, R.animator.card_flip_left_out);
        Animator.AnimatorListener l;
        if (on) {
            frontAnim.setTarget(detail);
            backAnim.setTarget(front);
            vFrontHeader.setVisibility(View.INVISIBLE);
            vDetailHeader.setVisibility(View.VISIBLE);
            l = new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                    detail.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animator) {
                    front.setVisibility(View.GONE);
                }
            };
        }
        else {
            frontAnim.setTarget(front);
            backAnim.setTarget(detail);
            vFrontHeader.setVisibility(View.VISIBLE);
            vDetailHeader.setVisibility(View.INVISIBLE);
            l = new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                    front.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animator) {
                    detail.setVisibility(View.GONE);
                }
            };
        }
        frontAnim.addListener(l);
        frontAnim.start();
        backAnim.start();
    }

    /**
     * Opens the shared DeliveryRequestDialog for one ticket. isReservation true comes from the UCN
     * detail dialog, which selects reason 1302 and the ucnItems update. false comes from
     * showTicketDialog, with 1303 and normalItems.
     */
    private class DeliveryRequestClick implements View.OnClickListener {
        private int ticketId;
        private boolean isReservation;

        DeliveryRequestClick(int ticketId, boolean isReservation) {
            this.ticketId = ticketId;
            this.isReservation = isReservation;
        }

        @Override
        public void onClick(View v) {
            if (deliveryDialog == null) {
                deliveryDialog = new DeliveryRequestDialog(activity);
            }
            ScreenTracker.trackScreen(activity, R.string.screen_delivery_request);
            // The dismiss listener is replaced on every tap, so it always carries this click's
            // flag. However the delivery dialog closes, the ticket dialog switches to its used
            // form and flips back to the front. The row at clickedPosition is then marked used.
            deliveryDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        LinearLayout payLayout = (LinearLayout) TicketListAdapter.this.dialog.findViewById(R.id.layoutUseComplete);
                        payLayout.setVisibility(View.GONE);
                        ((ImageView) TicketListAdapter.this.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                        ((TextView) TicketListAdapter.this.dialog.findViewById(R.id.btnCancelPayment)).setVisibility(View.GONE);
                        flipFrontBack(false, false);

                        if (!isReservation) {
                            // Relies on clickedPosition still being the row whose dialog opened
                            // this delivery request.
                            SettlementSummary item = (SettlementSummary) TicketListAdapter.this.getItem(TicketListAdapter.this.clickedPosition);
                            item.posSettStCode = "A0001";
                        } else {
                            UcnSummary item = (UcnSummary) TicketListAdapter.this.ucnItems.get(TicketListAdapter.this.clickedPosition);
                            // UCN rows store their state as an int, so STATE_USED is assigned
                            // directly.
                            item.ucnStCode = TicketModels.STATE_USED;
                        }
                        TicketListAdapter.this.notifyDataSetChanged();
                    }
                }
            );
            int reason = isReservation ? 1302 : 1303;
            // The ticket number is the only path argument of the delivery request.
            deliveryDialog.open(reason, new String[] { String.valueOf(ticketId) });
        }
    }

    /**
     * Normal-tab row tap: the view id is the row position set in getView, and the settlement
     * number found there starts fetchTicketForUse.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        public void onClick(View clickedView) {
            // Returns early when PointFormatter.shouldAllowClick() is false, so rapid repeated taps do
            // not start overlapping requests.
            if (!PointFormatter.shouldAllowClick()) return;
            clickedPosition = clickedView.getId();
            SettlementSummary item = getItem(clickedPosition);
            if (item == null) return;
            fetchTicketForUse(item.posSettNo);
        }
    };

    private final View.OnClickListener reservationClickListener = new View.OnClickListener() {

        public void onClick(View clickedView) {
            // A tap while a detail dialog is showing only closes that dialog and clears
            // FLAG_SECURE; a second tap opens the tapped row.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                return;
            }
            clickedPosition = clickedView.getId();
            Reservation reservation = (Reservation) reservationItems.get(clickedPosition);
            // The dialog is loaded from the server by resrvNo rather than from the cached row.
            showReservationDetail(reservation.resrvNo);
        }
    };

    private final View.OnClickListener ucnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            // Same close-first rule as for reservation rows.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                return;
            }
            clickedPosition = clickedView.getId();
            UcnSummary item = (UcnSummary) ucnItems.get(clickedPosition);
            // The UCN detail is fetched by ucnNo through request 1028.
            showTicketDetailByCode(item.ucnNo);
        }
    };

    /**
     * Appends without redrawing; notifyDataSetChanged or setFilter must follow for the rows to
     * appear.
     */
    public void addUcnList(ArrayList uncItems) {
        this.ucnItems.addAll(uncItems);
    }

    /**
     * Maps posSettColor to a list-row background: 4 gives ticket_s4, while 1, 0, 8 or any other
     * value outside 2 to 7 gives ticket_s1.
     */
    private int ticketImageRes(int ticketType) {
        int id = R.drawable.ticket_s1;
        switch (ticketType) {
            default:
                break;
            case 2:
                id = R.drawable.ticket_s2;
                break;
            case 3:
                id = R.drawable.ticket_s3;
                break;
            case 4:
                id = R.drawable.ticket_s4;
                break;
            case 5:
                id = R.drawable.ticket_s5;
                break;
            case 6:
                id = R.drawable.ticket_s6;
                break;
            case 7:
                id = R.drawable.ticket_s7;
                break;
        }
        return id;
    }



    /**
     * GETs request 1401 for a TYPE_GS coupon and decrypts its number with the key and IV for the
     * current server. Only when both flags are false does it update the dialog. processNow reports
     * the state through toasts. doCancel updates the dialog for cancelled or used coupons and
     * toasts otherwise. The btnUseComplete parameter receives the barcode button from every caller
     * in this class.
     */
    private void fetchUseStatus(
            final int itemId,
            final boolean processNow,
            final boolean doCancel,
            final LinearLayout vPayment,
            final LinearLayout btnUseComplete,
            final ImageView ivBarcode2,
            final TextView tvBarcode2
    ) {
        ((ProgressBar)dialog.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);

        // The dialog's own progress bar stands in for the ApiRequest loading display, which is
        // turned off below.
        try {
            ApiRequest apiRequest = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    ((ProgressBar)dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);

                    Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws java.io.IOException {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else {
                            TextView tvUseCompleteTitle = (TextView)dialog.findViewById(R.id.tvUseCompleteTitle);
                            TextView tvUseCompleteTitle2 = (TextView)dialog.findViewById(R.id.tvUseCompleteTitle2);
                            TextView tvwarning = (TextView)dialog.findViewById(R.id.tvwarning);
                            TextView cncltxtView = (TextView)dialog.findViewById(R.id.btnCancelPayment);


                            // The coupon state is parsed before choosing keys, because decryption
                            // needs its isucpnno field.
                            CouponState detail = ResponseParser.parseCouponState(activity, root);
                            String key = "";
                            String iv = "";
                            // Server 0 and 1 read the GS_REAL key and IV resources; any other
                            // value reads the GS_DEV ones.
                            switch (AppPrefs.currentServer) {
                                case 0:
                                    key = appContext.getResources().getString(R.string.GS_REAL_KEY);
                                    iv = appContext.getResources().getString(R.string.GS_REAL_IV);
                                    break;
                                case 1:
                                    key = appContext.getResources().getString(R.string.GS_REAL_KEY);
                                    iv = appContext.getResources().getString(R.string.GS_REAL_IV);
                                    break;
                                default:
                                    key = appContext.getResources().getString(R.string.GS_DEV_KEY);
                                    iv = appContext.getResources().getString(R.string.GS_DEV_IV);
                                    break;
                            }
                            // The decrypted value becomes the barcode shown below; every later
                            // branch checks it for null or emptiness before use.
                            String decryptCode = AppStarter.decrypt(detail.isucpnno, key, iv);

                            // Action path: the user pressed a button, so the reply either toasts
                            // or updates the dialog.
                            if (processNow || doCancel) {
                                // Missing flags become empty strings, so the equals checks below
                                // fail instead of throwing.
                                if (detail.strYn == null) {
                                    detail.strYn = "";
                                }
                                if (detail.cancelYn == null) {
                                    detail.cancelYn = "";
                                }
                                // Cancellation is checked before use, so a coupon marked both
                                // cancelled and used is treated as cancelled.
                                if (detail.cancelYn.equals(TicketModels.USE_STATUS_CANCELLED)) { // cancelled
                                    // Reached only with doCancel, since processNow is false here:
                                    // the action area is hidden and the cancel stamp shown.
                                    if (!processNow) {
                                        if (vPayment != null)
                                            vPayment.setVisibility(View.GONE);
                                        ImageView tvTicketState = (ImageView)dialog.findViewById(R.id.ivTicketState);
                                        tvTicketState.setImageResource(R.drawable.i_tk_cancel);
                                    } else {
                                        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.str_msg_41), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else if (detail.strYn.equals(TicketModels.USE_STATUS_USED)) {
                                    if (!processNow) {
                                        cncltxtView.setVisibility(View.VISIBLE);
                                        if (vPayment != null)
                                            vPayment.setVisibility(View.GONE);
                                        if (decryptCode != null) {
                                            loadBarcode(decryptCode, ivBarcode2);
                                            if (tvBarcode2 != null)
                                                tvBarcode2.setText(PointFormatter.splitIntoGroupsOfFour(decryptCode));
                                        }
                                        if (btnUseComplete != null)
                                            btnUseComplete.setVisibility(View.GONE);
                                    } else {
                                        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.str_msg_40), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else {
                                    // Neither cancelled nor used: both action modes only show the
                                    // str_msg_43 toast.
                                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.str_msg_43), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                // Display path used right after the dialog opens; nothing is sent,
                                // only views change.
                                if (detail.strYn == null) {
                                    detail.strYn = "";
                                }
                                if (detail.cancelYn == null) {
                                    detail.cancelYn = "";
                                }
                                // Cancelled: cancel stamp, with both the cancel button and the
                                // action area hidden.
                                if (detail.cancelYn.equals(TicketModels.USE_STATUS_CANCELLED)) { // cancelled
                                    ImageView tvTicketState = (ImageView)dialog.findViewById(R.id.ivTicketState);
                                    tvTicketState.setImageResource(R.drawable.i_tk_cancel);
                                    cncltxtView.setVisibility(View.GONE);
                                    if (vPayment != null)
                                        vPayment.setVisibility(View.GONE);
                                } else if (!detail.strYn.equals(TicketModels.USE_STATUS_USED)) {
                                    cncltxtView.setVisibility(View.VISIBLE);
                                    if (vPayment != null)
                                        vPayment.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(decryptCode)) {
                                        loadBarcode(decryptCode, ivBarcode2);
                                        tvBarcode2.setText(PointFormatter.splitIntoGroupsOfFour(decryptCode));
                                        btnUseComplete.setVisibility(View.VISIBLE);
                                        // strGdsPhCode values 00011, 00012 and 00013 pick their
                                        // own message for tvGsCvs. Any other value gives an empty
                                        // message, which hides tvGsCvs.
                                        if(!TextUtils.isEmpty(detail.strGdsPhCode)){
                                            String errorMsg = "";
                                            if(detail.strGdsPhCode.equals("00011")){
                                                errorMsg = activity.getString(R.string.gds_ph_code_00011);
                                            }else if(detail.strGdsPhCode.equals("00012")){
                                                errorMsg = activity.getString(R.string.gds_ph_code_00012);
                                            }else if(detail.strGdsPhCode.equals("00013")){
                                                errorMsg = activity.getString(R.string.gds_ph_code_00013);
                                            }
                                            ((TextView)dialog.findViewById(R.id.tvGsCvs)).setText(errorMsg);
                                            dialog.findViewById(R.id.tvGsCvs).setVisibility(TextUtils.isEmpty(errorMsg)?View.GONE:View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // Used: the cancel_gs title and description replace the use
                                    // texts, and the action area, cancel button and barcode button
                                    // are hidden. The decrypted barcode is still drawn.
                                    TextView title = (TextView)dialog.findViewById(R.id.tvUseCompleteTitle);
                                    title.setText(activity.getResources().getString(R.string.cancel_gs_complete));
                                    tvUseCompleteTitle2.setVisibility(View.GONE);
                                    TextView warning = (TextView)dialog.findViewById(R.id.tvwarning);
                                    warning.setText(activity.getResources().getString(R.string.cancel_gs_desc));
                                    cncltxtView.setVisibility(View.GONE);
                                    if (vPayment != null) {
                                        vPayment.setVisibility(View.GONE);
                                    }
                                    if (decryptCode != null) {
                                        loadBarcode(decryptCode, ivBarcode2);
                                        if (tvBarcode2 != null)
                                            tvBarcode2.setText(PointFormatter.splitIntoGroupsOfFour(decryptCode));
                                    }
                                    if (btnUseComplete != null) {
                                        btnUseComplete.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        ((ProgressBar)dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    } catch (org.json.JSONException|IOException e) {
                        ((ProgressBar)dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                        Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
            // The item id is the only path argument, and the loading display is off because the
            // progress bar above is used instead.
            String[] args = new String[] { String.valueOf(itemId) };
            apiRequest.method = "GET";
            apiRequest.showLoading = false;
            apiRequest.send(1401, args, null, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a UCN row by its ucnNo string; null when none matches, in which case cancelUcnTicket
     * only updates the dialog.
     */
    private UcnSummary findUcnByCode(String code) {
        if (ucnItems != null && ucnItems.size() > 0) {
            for (UcnSummary item : (ArrayList<UcnSummary>) ucnItems) {
                if (item.ucnNo.equals(code))
                    return item;
            }
        }
        return null;
    }

    /**
     * Same idea as fetchUseStatus, but for unnamed-coupon tickets (request 1402). The response is
     * handled by PaymentStatusCallback.
     */
    private void loadUsePaymentState(
            final int itemId,
            final boolean processNow,
            final boolean doCancel,
            final LinearLayout vPayment,
            final LinearLayout btnUseComplete,
            final ImageView ivBarcode2,
            final TextView tvBarcode2
    ) {
        ((ProgressBar)dialog.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
        try {
            // PaymentStatusCallback takes its arguments in a different order from this method's
            // parameters: the barcode views come before btnUseComplete, and itemId comes last.
            ApiRequest apiRequest = new ApiRequest(activity, false, new PaymentStatusCallback(this, processNow, doCancel, vPayment, ivBarcode2, tvBarcode2, btnUseComplete, itemId));
            String[] args = new String[] { String.valueOf(itemId) };
            apiRequest.method = "GET";
            apiRequest.showLoading = false;
            apiRequest.send(1402, args, null, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs request 1028 for one UCN ticket and builds its dialog from the reply. It reuses
     * ticket_detail_dialog with a fixed ticket_8 look, a total count instead of user details, and
     * UCN status calls behind its buttons.
     */
    public void showTicketDetailByCode(final String code) {
        ApiRequest apiRequest = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

            @Override
            public void onFailure(IOException e) {
                Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            public void onResponse(Response response) {

                try {

                    JSONObject root = new JSONObject(response.body().string());
                    if (!root.isNull("code")) { // an error occured
                        final int code = root.getInt("code");
                        String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                        ApiRequest.showError(code, msg, activity);
                    } else {

                        // Parsed from the reply; ucnStCode here is a string parsed below, unlike
                        // the int on UcnSummary rows.
                        final UcnDetail ticket = ResponseParser.parseUcnDetail(root);

                        // Replaces the shared dialog field that cancelUcnTicket, updateUcnState
                        // and loadUsePaymentState later read.
                        dialog = new Dialog(activity, R.style.couponDialog);
                        dialog.setContentView(R.layout.ticket_detail_dialog);
                        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutTicket);
                        final LinearLayout llTicketView = (LinearLayout) dialog.findViewById(R.id.llTicketView);
                        final LinearLayout btnBarcode = (LinearLayout) dialog.findViewById(R.id.btnBarcode);
                        final RelativeLayout vBackHeader = (RelativeLayout) dialog.findViewById(R.id.vBackHeader);
                        final RelativeLayout vFrontHeader = (RelativeLayout) dialog.findViewById(R.id.vFrontHeader);
                        final LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete);

                        final TextView tvId = (TextView) dialog.findViewById(R.id.tvId);
                        final TextView tvMetCode = (TextView) dialog.findViewById(R.id.tvMetCode);
                        TextView tvRegDate = (TextView) dialog.findViewById(R.id.tvRegDate);
                        final TextView tvPlaceName = (TextView) dialog.findViewById(R.id.tvPlaceName);
                        TextView tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
                        TextView tvPriceDesc = (TextView) dialog.findViewById(R.id.tvPriceDesc);
                        tvPriceDesc.setVisibility(View.INVISIBLE);
                        TextView tvDepartment = (TextView) dialog.findViewById(R.id.tvDepartment);
                        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
                        final TextView tvStrNm = (TextView) dialog.findViewById(R.id.tvStrNm);

                        final TextView txtWon = (TextView) dialog.findViewById(R.id.txtWon);

                        final LinearLayout front = (LinearLayout) dialog.findViewById(R.id.llFront);
                        final LinearLayout back = (LinearLayout) dialog.findViewById(R.id.llBack);

                        TextView tvUseCompleteTitle = (TextView) dialog.findViewById(R.id.tvUseCompleteTitle);
                        TextView tvUseCompleteTitle2 = (TextView) dialog.findViewById(R.id.tvUseCompleteTitle2);
                        TextView tvwarning = (TextView) dialog.findViewById(R.id.tvwarning);
                        ImageView ivBarcode = (ImageView) dialog.findViewById(R.id.ivBarcode);
                        TextView tvBarcode = (TextView) dialog.findViewById(R.id.tvBarcode);
                        final TextView unusableText = (TextView) dialog.findViewById(R.id.unusableText);
                        unusableText.setVisibility(View.GONE);
                        LinearLayout btnUseComplete = (LinearLayout) dialog.findViewById(R.id.btnUseComplete);

                        // hide the back lauout on open
                        back.setAlpha(0);
                        back.setVisibility(View.GONE);
                        // UCN tickets show no payment method label.
                        tvMetCode.setVisibility(View.GONE);

                        // Same text choice as showTicketDialog: unusable first, then TYPE_GS with
                        // the ivGsCvs image, then the shared use_complete texts.
                        if (ticket.unusable != null) {
                            tvUseCompleteTitle.setText(activity.getResources().getString(R.string.use_unusable_cancel));
                            tvUseCompleteTitle2.setVisibility(View.GONE);
                            tvwarning.setText(activity.getResources().getString(R.string.warning_unusable_desc));
                        } else if (TicketModels.TYPE_GS.equals(ticket.settTypeCode)) {
                            tvUseCompleteTitle.setText(activity.getResources().getString(R.string.use_gs_complete));
                            tvUseCompleteTitle2.setVisibility(View.GONE);
                            tvwarning.setText(activity.getResources().getString(R.string.warning_gs_desc));
                            dialog.findViewById(R.id.ivGsCvs).setVisibility(View.VISIBLE);
                        } else if (TicketModels.TYPE_DIRECT.equals(ticket.settTypeCode)) {
                            tvUseCompleteTitle.setText(activity.getResources().getString(R.string.use_complete));
                            tvUseCompleteTitle2.setVisibility(View.VISIBLE);
                            tvUseCompleteTitle2.setText(activity.getResources().getString(R.string.only_store_use));
                            tvwarning.setText(activity.getResources().getString(R.string.warning_desc));
                        } else {
                            tvUseCompleteTitle.setText(activity.getResources().getString(R.string.use_complete));
                            tvUseCompleteTitle2.setVisibility(View.VISIBLE);
                            tvUseCompleteTitle2.setText(activity.getResources().getString(R.string.only_store_use));
                            tvwarning.setText(activity.getResources().getString(R.string.warning_desc));
                        }

                        // The unit label reads won unless the session is in cash-unit mode,
                        // matching the UCN row in getView.
                        if(AppPrefs.getUserSession(activity).getCashUtCode()==null||AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")||!AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                                ||!AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                            txtWon.setText(activity.getString(R.string.won));
                        }else{
                            txtWon.setText(activity.getString(R.string.sheet2));
                        }

                        // A null type becomes an empty string, so the equals calls here and in the
                        // click listener do not throw.
                        if(ticket.settTypeCode == null)
                            ticket.settTypeCode = "";
                        // A usable TYPE_GS ticket hides the barcode button and asks the server for
                        // its coupon state; unusable GS tickets and all other types draw
                        // ticket.barcode directly.
                        if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                            if (ticket.unusable == null) {
                                btnBarcode.setVisibility(View.GONE);
                                loadUsePaymentState(
                                        ticket.ucnNo,
                                        false,
                                        false,
                                        payLayout,
                                        btnBarcode,
                                        ivBarcode,
                                        tvBarcode);
                            } else {
                                loadBarcode(ticket.barcode, ivBarcode);
                                tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(ticket.barcode));
                            }
                        } else if (ticket.settTypeCode.equals(TicketModels.TYPE_DIRECT)) {
                            loadBarcode(ticket.barcode, ivBarcode);
                            tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(ticket.barcode));
                        } else {
                            loadBarcode(ticket.barcode, ivBarcode);
                            tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(ticket.barcode));
                        }

                        // The menu back side is added only for a usable ticket with the session
                        // menu check "Y" and at least one menu. Its delivery listener is keyed by
                        // ucnNo with isReservation true.
                        if (ticket.unusable == null) {
                            if (AppPrefs.getUserSession(activity).getMenuCkYn().equals("Y") && ticket.menus != null && ticket.menus.size() > 0) {
                                DeliveryRequestClick clickListener = null;
                                if (ticket.dlvrYn != null && ticket.dlvrYn.equals("Y")) {
                                    clickListener = new DeliveryRequestClick(ticket.ucnNo, true);
                                }
                                bindMenuSection(
                                    ivBarcode,
                                    tvBarcode,
                                    btnBarcode,
                                    front,
                                    back,
                                    vBackHeader,
                                    vFrontHeader,
                                    tvStrNm,
                                    ticket.menus,
                                    ticket.strNm,
                                    ticket.ucnCash,
                                    clickListener
                                );
                            }
                        }

                        // Same reload override as in showTicketDialog. The local filterCode
                        // shadows the field, which is why the field is read through
                        // TicketListAdapter.this.
                        if (reloadPending) {
                            if (filterCode != null) {
                                final int filterCode = Integer.parseInt(TicketListAdapter.this.filterCode);
                                if (filterCode == TicketModels.STATE_COMPLETED_CODE) { // used
                                    payLayout.setVisibility(View.GONE);
                                    ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                                } else if (filterCode == TicketModels.STATE_CANCELED_CODE) { // cancelled
                                    payLayout.setVisibility(View.GONE);
                                    dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                                    ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                                }
                            }
                            reloadPending = false;
                        } else if (Integer.parseInt(ticket.ucnStCode) == TicketModels.STATE_CANCELED) { // cancelled
                            payLayout.setVisibility(View.GONE);
                            dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                            ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                        } else if (Integer.parseInt(ticket.ucnStCode) == TicketModels.STATE_USED) { // used
                            payLayout.setVisibility(View.GONE);
                            ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                        } else {
                            // Active ticket: the action area is shown, and usable tickets also get
                            // a cancel button that confirms before cancelUcnTicket.
                            payLayout.setVisibility(View.VISIBLE);
                            if(ticket.unusable == null){
                                TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancelPayment);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setOnClickListener(new CancelUcnPaymentClick(ticket.ucnNo, ticket.state));
                            }
                        }

                        // Every UCN ticket uses ticket_8 with the cFF9A0A body colour; the cast is
                        // guarded because the background may not be a GradientDrawable.
                        layout.setBackgroundResource(R.drawable.ticket_8);
                        try {
                            ((GradientDrawable) llTicketView.getBackground()).setColor(ContextCompat.getColor(activity, R.color.cFF9A0A));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // INVISIBLE keeps the id's space while hiding it, since UCN tickets show
                        // no transaction code.
                        tvId.setVisibility(View.INVISIBLE);
                        tvRegDate.setText(ResponseParser.formatYearMonthDayTime(activity.getResources(), ticket.regDt));
                        tvPlaceName.setSelected(true);
                        tvPlaceName.setText(ticket.strNm);

                        // A positive ucnCash shows the price and wires the use button. Zero or
                        // less shows 0 and hides the action area, overriding the visibility chosen
                        // above.
                        int price = ticket.ucnCash;
                        if (price > 0) {
                            tvPrice.setText(PointFormatter.formatNumberWithCommas(String.valueOf(price)));
                            if(ticket.unusable != null){
                                // For an unusable ticket the use button becomes the cancel
                                // confirmation, and the unusable message is shown.
                                btnUseComplete.setOnClickListener(new CancelUcnPaymentClick(ticket.ucnNo, ticket.state));
                                unusableText.setVisibility(View.VISIBLE);
                                unusableText.setText(ticket.unusable.mesg);
                            }else {
                                final TextView tvBarcode2 = tvBarcode;
                                btnUseComplete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ticket.settTypeCode == null)
                                            ticket.settTypeCode = "";
                                        // TYPE_GS: an already used ticket checks the state with
                                        // processNow true, giving toasts only; otherwise doCancel
                                        // true updates the dialog from the coupon state.
                                        if (ticket.settTypeCode.equals(TicketModels.TYPE_GS)) {
                                            if (Integer.parseInt(ticket.ucnStCode) == TicketModels.STATE_USED)
                                                loadUsePaymentState(
                                                        ticket.ucnNo,
                                                        true,
                                                        false,
                                                        payLayout,
                                                        btnBarcode,
                                                        ivBarcode,
                                                        tvBarcode2);
                                            else
                                                loadUsePaymentState(
                                                        ticket.ucnNo,
                                                        false,
                                                        true,
                                                        payLayout,
                                                        btnBarcode,
                                                        ivBarcode,
                                                        tvBarcode2);
                                        } else {
                                            // Other types send code00004 through
                                            // changeTicketStatus. Its result is handled by
                                            // UcnCashCallback, not by this dialog code.
                                            changeTicketStatus("GET", true, String.valueOf(ticket.ucnNo), String.valueOf(ticket.state), code00004);
                                        }
                                    }
                                });
                            }
                        } else {
                            tvPrice.setText("0");
                            payLayout.setVisibility(View.GONE);
                        }

                        // Department and name fields are reused for the total count, for example
                        // the total string, a space, 3 and the count string, and for the
                        // ucns_ticket2 label. Both are set to bold 22 sp in black and grey.
                        tvDepartment.setText(activity.getResources().getString(R.string.total) + " " + ticket.ucnCnt + activity.getResources().getString(R.string.count));
                        tvName.setText(R.string.ucns_ticket2);
                        tvDepartment.setTextColor(Color.BLACK);
                        tvName.setTextColor(0xff535353);
                        tvDepartment.setTypeface(Typeface.DEFAULT_BOLD);
                        tvName.setTypeface(Typeface.DEFAULT_BOLD);
                        tvDepartment.setTextSize(22);
                        tvName.setTextSize(22);

                        ((ImageView) dialog.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            }
                        });

                        if (dialog != null) {
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            });
                            dialog.getWindow().setDimAmount(0.8f);
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            dialog.show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // The old dialog is closed as the request starts; the new one is built only when the reply
        // arrives, so nothing is shown in between.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        apiRequest.method = "GET";
        // The UCN code is the only path argument of the GET.
        apiRequest.send(1028, new String[] { code }, null, null, null);
        apiRequest.execute();
    }

    /**
     * Sends the new status for the unnamed-coupon ticket through request 1028. UcnCashCallback
     * handles the response.
     */
    public void changeTicketStatus(final String method, boolean displayProgress, final String ucnNo, final String curStatus, final String newStatus) {
        // Sends newStatus through request 1028 using the given HTTP method, and hands newStatus,
        // curStatus and ucnNo to UcnCashCallback for the reply.
        try {
            this.handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new UcnCashCallback(this, newStatus, curStatus, ucnNo));
            String[] args = new String[]{String.valueOf(ucnNo)};
            apiRequest.method = method;
            apiRequest.send(1028, args, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildUcnStateJson(activity, newStatus).toString()), null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a UCN ticket through request 1228 with buildUcnStateJson(newStatus) as body. Success
     * needs a reply with no "code" and a ucnNo equal to the one sent. It then marks the cached row
     * STATE_CANCELED and switches the dialog to its cancelled form.
     */
    public void cancelUcnTicket(final String method, boolean displayProgress, final String ucnNo, final String curStatus, final String newStatus) {
        try {
            this.handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {

                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                public void onResponse(Response response) throws IOException {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else if (!root.isNull("ucnNo")) {
                            final int ucnNumber = ResponseParser.getIntOrMinus(root, "ucnNo");
                            // The returned number is compared as text: a request for "57" matches
                            // a reply of 57, but "057" would not, leaving both list and dialog
                            // unchanged.
                            if (ucnNo.equals("" + ucnNumber)) {
                                UcnSummary item = findUcnByCode(ucnNo);
                                if (item != null) {
                                    // The cached row is found by ucnNo rather than position, so a
                                    // reordered list still gets the right row.
                                    item.ucnStCode = TicketModels.STATE_CANCELED;
                                    notifyDataSetChanged();
                                }
                                // The dialog is updated even when no cached row matched.
                                TextView cancelButton = (TextView)dialog.findViewById(R.id.btnCancelPayment);
                                cancelButton.setVisibility(View.GONE);
                                LinearLayout useLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete);
                                useLayout.setVisibility(View.GONE);
                                dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                                ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                            }
                        }
                    } catch (org.json.JSONException|IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] args = new String[]{String.valueOf(ucnNo)};
            apiRequest.method = method;
            apiRequest.send(1228, args, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildUcnStateJson(activity, newStatus).toString()), null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request 1228 as cancelUcnTicket, but on success it writes Integer.parseInt(newStatus)
     * into the row at clickedPosition, so "00004" becomes 4. It then shows the end stamp and hides
     * the action area and cancel button.
     */
    public void updateUcnState(final String method, boolean displayProgress, final String ucnNo, final String curStatus, final String newStatus) {
        try {
            this.handler = new Handler(Looper.getMainLooper());
            ApiRequest apiRequest = new ApiRequest(activity, displayProgress, new ApiRequest.ApiCallback() {

                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                public void onResponse(Response response) throws java.io.IOException {
                    try {
                        JSONObject root = new JSONObject(response.body().string());
                        if (!root.isNull("code")) { // an error occured
                            final int code = root.getInt("code");
                            String msg = root.isNull("codeMsg") ? "" : root.getString("codeMsg");
                            ApiRequest.showError(code, msg, activity);
                        } else if (!root.isNull("ucnNo")) {
                            final int ucnNumber = ResponseParser.getIntOrMinus(root, "ucnNo");
                            if (ucnNo.equals("" + ucnNumber)) {
                                // Patched by position, so clickedPosition must still point at this
                                // ticket's row when the reply arrives.
                                UcnSummary ucn = (UcnSummary)ucnItems.get(clickedPosition);
                                ucn.ucnStCode = Integer.parseInt(newStatus);
                                notifyDataSetChanged();
                                LinearLayout payLayout = (LinearLayout) dialog.findViewById(R.id.layoutUseComplete);
                                payLayout.setVisibility(View.GONE);
                                ((ImageView) dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                                ((TextView) dialog.findViewById(R.id.btnCancelPayment)).setVisibility(View.GONE);
                            }
                        }
                    } catch (org.json.JSONException|IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] args = new String[]{String.valueOf(ucnNo)};
            apiRequest.method = method;
            apiRequest.send(1228, args, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildUcnStateJson(activity, newStatus).toString()), null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no dialog was ever built as well as when the current one is closed.
     */
    public boolean isDialogShowing() {
        if (this.dialog == null)
            return false;
        else if (this.dialog.isShowing())
            return true;
        return false;
    }

    /**
     * Points clickedPosition back at the first row; it does not close any dialog.
     */
    public void resetClickedPosition() {
        this.clickedPosition = 0;
    }

    /**
     * Starts a new BarcodeTask per call; the image appears later, and a LoadingDialog shows until
     * then.
     */
    public void loadBarcode(String ticketCode, ImageView imageView) {
        new BarcodeTask().execute(ticketCode, imageView);
    }

    /**
     * Changes the tab without redrawing; callers must notify the list for the rows to switch.
     */
    public void setTabMode(TabMode tabMode) {
        this.tabMode = tabMode;
    }

    public void setLastItemId(long lastItemId) {
        this.lastItemId = lastItemId;
    }

    /**
     * Size of the list for the current tab.
     */
    public int getCount() {
        int list_size = 0;
        if (this.tabMode == TabMode.TAB_NORMAL) {
            list_size = this.normalItems.size();
        } else if (this.tabMode == TabMode.TAB_RESERVATION) {
            list_size = this.reservationItems.size();
        } else if (this.tabMode == TabMode.TAB_UCNS) {
            list_size = this.ucnItems.size();
        } else
            return -1;
        return list_size;
    }

    /**
     * Every row reports id 0; positions travel through view ids instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row for the current tab. Each tab fills the shared ticket_list_view layout
     * differently, and each stores the position as the layout's view id, which its click listener
     * reads as clickedPosition.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A convertView is reused only if the last inflated layout is ticket_list_view and its tag
        // is the holder of the last returned view; otherwise a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            if (this.viewType == R.layout.ticket_list_view && this.lastTag == convertView.getTag()) {
                view = convertView;
            }
        }
        if (view == null) {
            view = View.inflate(activity, R.layout.ticket_list_view, null);
            this.viewHolder = new TicketViewHolder();
            viewType = R.layout.ticket_list_view;
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layoutTicket);
            viewHolder.metCode = (TextView) view.findViewById(R.id.tvMetCode);
            viewHolder.id = (TextView) view.findViewById(R.id.tvId);
            viewHolder.regDate = (TextView) view.findViewById(R.id.tvRegDate);
            viewHolder.placeName = (TextView) view.findViewById(R.id.tvPlaceName);
            viewHolder.price = (TextView) view.findViewById(R.id.tvPrice);
            viewHolder.priceDesc = (TextView) view.findViewById(R.id.tvPriceDesc);
            viewHolder.stateLayout = (LinearLayout) view.findViewById(R.id.layoutTicketState);
            viewHolder.stateImage = (ImageView) view.findViewById(R.id.ivTicketState);
            viewHolder.won = (TextView) view.findViewById(R.id.txtWon);
            viewHolder.ucnTop = (LinearLayout) view.findViewById(R.id.lay_ucns_top);
            viewHolder.usrCount = (TextView) view.findViewById(R.id.tvUsrcnt);
            // The holder is stored as the tag, which is what lastTag is compared with on the next
            // call.
            view.setTag(viewHolder);
        } else {
            viewHolder = (TicketViewHolder) view.getTag();
            // A reused row is cleared before binding, so state stamps and price texts from its
            // previous item do not linger.
            viewHolder.reset();
        }
        TabMode tabMode = this.tabMode;
        if (tabMode == TabMode.TAB_UCNS) {
            if(AppPrefs.getUserSession(activity).getCashUtCode()==null||
                    AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")||!AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                                ||!AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                // UCN rows read won unless the session is in cash-unit mode, in which case they
                // read sheet2.
                viewHolder.won.setText(activity.getString(R.string.won));
            }else{
                viewHolder.won.setText(activity.getString(R.string.sheet2));
            }
            viewHolder.metCode.setVisibility(View.GONE);
            viewHolder.id.setVisibility(View.GONE);
            viewHolder.priceDesc.setVisibility(View.GONE);
            viewHolder.ucnTop.setVisibility(View.VISIBLE);
            // Count text from the total and count strings around ucnCnt, with a trailing space.
            viewHolder.usrCount.setText(activity.getResources().getString(R.string.total) + " " + ((UcnSummary) ucnItems.get(position)).ucnCnt + activity.getResources().getString(R.string.count) + " ");
            viewHolder.regDate.setText(((UcnSummary) ucnItems.get(position)).regDate);
            viewHolder.placeName.setText(((UcnSummary) ucnItems.get(position)).strNm);
            // A null ucnPrice shows 0; otherwise the price is formatted with commas.
            viewHolder.price.setText(((UcnSummary) ucnItems.get(position)).ucnPrice==null?"0":PointFormatter.formatNumberWithCommas(String.valueOf(((UcnSummary) ucnItems.get(position)).ucnPrice)));
            viewHolder.layout.setBackgroundResource(R.drawable.ticket_s8);
            // The position stored as view id is how ucnClickListener finds the row.
            viewHolder.layout.setId(position);
            viewHolder.layout.setOnClickListener(this.ucnClickListener);
            // Rendering the focused UCN clears focusedId, so it is matched once only.
            if (this.focusedId > 0 && ((UcnSummary) ucnItems.get(position)).ucnNo.equals(String.valueOf(this.focusedId))) {
                this.focusedId = -1;
            }
            // Cancel or end stamp from the int state; other states leave the stamp hidden by
            // reset.
            if (((UcnSummary) ucnItems.get(position)).ucnStCode == TicketModels.STATE_CANCELED) { // cancelled
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_cancel);
            } else if (((UcnSummary) ucnItems.get(position)).ucnStCode == TicketModels.STATE_USED) { // used
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_end);
            }
        } else if (tabMode == TabMode.TAB_RESERVATION) {
            if(AppPrefs.getUserSession(activity).getCashUtCode()==null||AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")||!AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                    ||!AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                viewHolder.won.setText(activity.getString(R.string.won));
            }else{
                viewHolder.won.setText(activity.getString(R.string.sheet2));
            }
            Reservation res = (Reservation) reservationItems.get(position);
            viewHolder.placeName.setText(res.strNm);
            viewHolder.layout.setId(position);
            // Same background choice as showReservationDetail, using the small ticket_s drawables.
            if("OTC05".equals(res.orderTypeCode)){
                viewHolder.layout.setBackgroundResource(R.drawable.ticket_s5);
            }else if("OTC04".equals(res.orderTypeCode)){
                viewHolder.layout.setBackgroundResource(R.drawable.ticket_s4);
            }else{
                viewHolder.layout.setBackgroundResource(R.drawable.ticket_s3);
            }
            String status = "";
            // Same state mapping as the reservation dialog; only R0003 and R0004 show a stamp on
            // the row.
            if ("R0001".equals(res.resrvStateCode)) {
                status = appContext.getResources().getString(R.string.reservation_ing);
            } else if ("R0002".equals(res.resrvStateCode)) {
                status = appContext.getResources().getString(R.string.reservation_wait);
            } else if ("R0003".equals(res.resrvStateCode)) {
                status = appContext.getResources().getString(R.string.reservation_complete);
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_end);
            } else if ("R0004".equals(res.resrvStateCode)) {
                status = appContext.getResources().getString(R.string.reservation_cancel);
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_cancel);
            }
            viewHolder.metCode.setText(status);
            viewHolder.metCode.setVisibility(View.VISIBLE);
            viewHolder.id.setText(Html.fromHtml("<u>" + res.trCd + "</u>"));
            viewHolder.id.setVisibility(View.VISIBLE);
            viewHolder.regDate.setText(PointFormatter.formatDate(res.resrvDt, "."));
            viewHolder.price.setText(PointFormatter.splitThousandsWithSeparator(res.resrvPrice));
            viewHolder.priceDesc.setVisibility(View.GONE);
            viewHolder.ucnTop.setVisibility(View.GONE);
            viewHolder.layout.setOnClickListener(this.reservationClickListener);
            // The focused reservation clears focusedId once its row is bound.
            if (focusedId > 0 && res.resrvNo == focusedId) {
                focusedId = -1;
            }
        } else {
            // Normal row: method label, unit label, price and per-unit text, colour and state
            // stamp, all from the cached SettlementSummary.
            final SettlementSummary item = getItem(position);
            viewHolder.metCode.setVisibility(View.VISIBLE);
            if (item.metCode != null) {
                if (item.metCode.size() > 1) {
                    viewHolder.metCode.setText(R.string.metcode_multi);
                } else {
                    // Single method: the same label choice as showTicketDialog, with the first cs
                    // entry's pullDown flag deciding the corp point label.
                    String metCode = (String) item.metCode.get(0);
                    if (metCode.equals(metCodeCorpPoint)) {
                        if (item.cs != null && item.cs.size() > 0) {
                            SettlementFlags si = (SettlementFlags) item.cs.get(0);
                            viewHolder.metCode.setText(si.pullDown ? R.string.str_quick_menu_pulldown : R.string.metcode_siksin_point);
                        } else {
                            viewHolder.metCode.setText(R.string.metcode_siksin_point);
                        }
                    } else if (metCode.equals(metCodeCoupon)) {
                        viewHolder.metCode.setText(R.string.metcode_coupon);
                    } else if (metCode.equals(metCodeVan)) {
                        viewHolder.metCode.setText(R.string.metcode_van);
                    } else if (metCode.equals(metCodeStorePoint)) {
                        viewHolder.metCode.setText(R.string.metcode_store_point);
                    } else if (metCode.equals(metCodeCorpPay)) {
                        viewHolder.metCode.setText(R.string.metcode_siksin_pay);
                    }
                }
            }
            // Only the first cs entry feeds the unit label, price and per-unit text.
            SettlementFlags set = null;
            if (item.cs != null && item.cs.size() > 0) {
                set = (SettlementFlags) item.cs.get(0);
            }
            // sheet2 needs both a cs entry and cash-unit mode; otherwise the row reads won.
            if(set!=null && AppPrefs.getUserSession(activity).getCashUtCode()!=null
                    &&!AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")
                        &&AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                        &&AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                viewHolder.won.setText(activity.getString(R.string.sheet2));
            }else{
                viewHolder.won.setText(activity.getString(R.string.won));
            }

            viewHolder.id.setText(Html.fromHtml("<u>" + item.trCd + "</u>"));
            viewHolder.regDate.setText(ParamParser.formatDate((long) (item.regDt * 1000L), "yyyy.MM.dd HH:mm"));
            viewHolder.placeName.setText(item.strNm);
            // The price follows the same condition: settPrice in cash-unit mode with a cs entry,
            // otherwise totalPosPrice.
            if(set==null||AppPrefs.getUserSession(activity).getCashUtCode()==null||AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")||!AppPrefs.getUserSession(activity).getCashYn().equals("Y")
                    ||!AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                viewHolder.price.setText(PointFormatter.formatNumberWithCommas(String.valueOf(item.totalPosPrice)));
            }else{
                viewHolder.price.setText(PointFormatter.formatNumberWithCommas(String.valueOf(set.settPrice)));
            }

            // Same per-unit arithmetic as the dialog: 12000 over 3 shows 4000, and a settPrice of
            // 0 shows 0 without dividing.
            if (set != null && set.settCnt > 0) {
                String oneMenuPrice = "";
                if (set.settPrice > 0) {
                    oneMenuPrice = PointFormatter.formatNumberWithCommas(String.valueOf((int) (set.settPrice / set.settCnt)));
                } else {
                    oneMenuPrice = PointFormatter.formatNumberWithCommas(String.valueOf(set.settPrice));
                }
                viewHolder.priceDesc.setText("(" + oneMenuPrice + this.activity.getString(R.string.won) + " " + set.settCnt + this.activity.getString(R.string.sheet) + ")");
                viewHolder.priceDesc.setVisibility(View.VISIBLE);
            }
            // posSettColor picks the row background through ticketImageRes.
            viewHolder.layout.setBackgroundResource(ticketImageRes(item.posSettColor));
            viewHolder.layout.setId(position);
            viewHolder.layout.setOnClickListener(this.itemClickListener);
            // Codes starting with C get the cancel stamp and A0001 the end stamp; any other code
            // keeps the stamp hidden.
            if (item.posSettStCode != null && item.posSettStCode.startsWith("C")) { // cancelled
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_cancel);
            } else if (item.posSettStCode != null && item.posSettStCode.equals("A0001")) { // used
                viewHolder.stateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setImageResource(R.drawable.i_tk_end);
            }
        }
        // Remembering the tag lets only the row just returned be reused by the next call.
        this.lastTag = view.getTag();
        this.viewRefs.add(new WeakReference(view));
        return view;
    }

    /**
     * Appends without redrawing; a later notifyDataSetChanged or setFilter shows the new rows.
     */
    public void addNormalItems(ArrayList orderItems) {
        this.normalItems.addAll(orderItems);
    }

    /**
     * Appends without redrawing, like the other add methods.
     */
    public void addReservationItems(ArrayList reservationItems) {
        this.reservationItems.addAll(reservationItems);
    }
}
