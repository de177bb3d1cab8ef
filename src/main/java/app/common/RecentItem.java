/*
 * Public fields with no logic; action holds the open or close word.
 */
package app.common;

/**
 * A store category group the user opened or closed ("open" or "close"), kept in the local
 * database as recent history of the store list.
 */
public class RecentItem {
	public int categoryNo;
	public String action;
}
