/*
 * Wraps the inflated act_offline_qrcode root in a binding that has no view fields, then tags the
 * root.
 */
package app.common;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of act_offline_qrcode. ActOfflineQrcode looks its views up by id itself, so the binding
 * holds only the root.
 */
public class ActOfflineQrcodeBinding extends PlainBinding {

    public ActOfflineQrcodeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }
}
