/*
 * Holds the web bridge's link model, which is Serializable so it can travel in an Intent, and a
 * static sale type that is shared across the process.
 */
package app.common;

import java.io.Serializable;

/**
 * Models of the web-view bridge: a link the web page asks the app to follow, and the sale type
 * the map screen opens payment with.
 */
public abstract class ApiModels {

	/** Sale type the map screen passes on to the payment screen. */
	public static String saleType = SikconModels.SALE_TYPE_NORMAL;

	/**
	 * An app link from a web page: the action to take and its parameters.
	 */
	public static class WebLink implements Serializable {
		public String action;
		/**
		 * Params starts non-null, so callers can read params.url without a null check.
		 */
		public Params params = new Params();

		public static class Params implements Serializable {
			public String url;
		}
	}
}
