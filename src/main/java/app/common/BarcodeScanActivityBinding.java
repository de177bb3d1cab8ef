/*
 * Holds the barcode payment screen's views in final fields, each looked up once by id under the
 * inflated root, and then tags the root. The three panels are kept as plain Views, so any layout
 * type can back them.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.mivedor.uticket.R;

/**
 * Binding of barcode_scan_activity (the convenience-store barcode payment screen): the title and
 * description texts and the notice, barcode and error panels, found by id.
 */
public class BarcodeScanActivityBinding extends PlainBinding {
    public final TextView titleText;
    public final TextView descText1;
    public final TextView descText2;
    public final View paymentNoticeLayout;
    public final View barcodeLayout;
    public final View errorLayout;

    public BarcodeScanActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // TextView fields get a checked cast at this call, so an id that names another view type
        // throws ClassCastException. An absent id leaves the field null.
        this.titleText = root.findViewById(R.id.titleText);
        this.descText1 = root.findViewById(R.id.descText1);
        this.descText2 = root.findViewById(R.id.descText2);
        this.paymentNoticeLayout = root.findViewById(R.id.paymentNoticeLayout);
        this.barcodeLayout = root.findViewById(R.id.barcodeLayout);
        this.errorLayout = root.findViewById(R.id.errorLayout);
        setRootTag(root);
    }
}
