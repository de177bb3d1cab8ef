/*
 * Gives PagedListFragment request 1216, the empty text, a parser and a row binder, while the base
 * class handles paging and pulls. Each row is bound by first checking whether the signed-in user
 * made the request.
 */
package app.common;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List tab of the point give/take screen: the point requests the user sent or received (who,
 * how much, when, and whether it was given, refused or is still open) from the server (1216), a
 * page at a time as the list is scrolled, reloaded by a pull.
 */
public class PointListFragment extends PagedListFragment {

    @Override
    protected int apiNo() {
        return 1216;
    }

    @Override
    protected String emptyText() {
        return "주고받은 내역이 없습니다.";
    }

    @Override
    protected ArrayList parsePage(JSONObject json) throws Exception {
        // The parser receives the fragment's resources as well as the page JSON.
        return ResponseParser.parseCashTransferList(getResources(), json);
    }

    /**
     * The other user and when it was asked on the left, amount and state on the right. A request
     * this user sent names the one asked; a received one names the one asking.
     */
    @Override
    protected void bindRow(RowListAdapter.SplitRow row, Object item) {
        Models.CashTransfer transfer = (Models.CashTransfer) item;
        // Compares the request's user number with the stored session's user number; 7 against 7
        // marks the request as sent.
        boolean sent = transfer.reqUsr.usrNo == AppPrefs.getUserSession(getActivity()).getUserNo();
        row.titleText.setText(sent ? "보낸 요청 · " + transfer.respUsr.usrNm : "받은 요청 · " + transfer.reqUsr.usrNm);
        row.detailText.setText(transfer.reqDt);
        // A granted request shows the granted amount. Otherwise the requested amount shows, with
        // "N" as refused and any other value, null included, as still open.
        if ("Y".equals(transfer.alwYn)) {
            row.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(transfer.alwCash)));
            row.stateText.setText("승인");
        } else {
            row.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(transfer.reqCash)));
            row.stateText.setText("N".equals(transfer.alwYn) ? "거절" : "대기");
        }
    }
}
