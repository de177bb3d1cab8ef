/*
 * Callback for a tap on a company part in DialogWindow's list.
 */
package app.common;

/**
 * Tap on a company part in DialogWindow's list, passed from the row adapter to the dialog.
 */
public interface ItemClickListener {
	void onItemSelected(Models.CorpPart item);
}
