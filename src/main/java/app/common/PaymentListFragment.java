/*
 * Gives PagedListFragment its request number, empty text, page parser and row binder; paging,
 * pull-to-reload and loading come from that base class. onPageShown reloads only for position 1,
 * which is this tab's place on the screen.
 */
package app.common;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Payment history tab of the S-pay screen: the user's S-pay payments (store, card, date, amount,
 * cancelled or not) from the server (2101), a page at a time as the list is scrolled, reloaded by
 * a pull or when the tab is shown again.
 */
public class PaymentListFragment extends PagedListFragment {
    /** Position of this tab on the S-pay screen. */
    private static final int TAB_POSITION = 1;

    public static PaymentListFragment newInstance() {
        return new PaymentListFragment();
    }

    @Override
    protected int apiNo() {
        return 2101;
    }

    @Override
    protected String emptyText() {
        return "결제 내역이 없습니다.";
    }

    @Override
    protected ArrayList parsePage(JSONObject json) throws Exception {
        // Turns one page's JSON into the list rows that bindRow later receives as SpayHistory
        // items.
        return ResponseParser.parseSpayHistoryList(json);
    }

    /** Store and card over the date on the left, amount over state on the right. */
    @Override
    protected void bindRow(RowListAdapter.SplitRow row, Object item) {
        Models.SpayHistory payment = (Models.SpayHistory) item;
        row.titleText.setText(payment.strNm);
        // The card name and the formatted date share one line, separated by two spaces.
        row.detailText.setText(payment.spayNm + "  " + PointFormatter.formatDateTime(payment.spayDt, "."));
        row.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(payment.spayPrice)));
        // Only "Y" counts as cancelled; any other value, null included, shows as a payment.
        row.stateText.setText("Y".equals(payment.cancelYn) ? "취소" : "결제");
    }

    /** Reloads from the first page whenever this tab is selected again. */
    @Override
    public void onPageShown(int position) {
        if (position == TAB_POSITION) {
            reload();
        }
    }
}
