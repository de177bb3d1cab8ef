/*
 * Builds and shows an AlertDialog with a title and message. A positive or negative button is added
 * only when its text is non-null. The shown dialog is returned so the caller can dismiss it.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain AlertDialog helper: title, message and up to two buttons (a button whose text is null is
 * left out).
 */
public class AlertDialogs {

	public static AlertDialog show(String title, String message, Context context,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		AlertDialog dialog = builder.create();
		// The dialog is shown before it is returned, so the context must be one that can host a
		// window, such as an Activity.
		dialog.show();
		return dialog;
	}
}
