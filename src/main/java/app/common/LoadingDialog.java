/*
 * ProgressDialog subclass whose static show builds, configures and displays the dialog in one
 * call.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a barcode or QR image is being drawn.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/** Creates and shows the spinner, as ProgressDialog.show does. */
	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
		// Every setting is applied before show, so the dialog appears already titled and with its
		// cancel behaviour in place; the caller keeps the returned dialog to dismiss it.
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
