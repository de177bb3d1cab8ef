/*
 * String constants pairing each store sale type with the settlement type sent for it; each pair
 * shares the same code, and the TYPE_ and CODE_ names are aliases of them.
 */
package app.common;

/**
 * Sale-type and settlement-type codes of the gift-con and store payment screens. A store's sale
 * type (strSaleTypeCode) decides which settlement type (settTypeCode) a payment is sent with.
 */
public abstract class SikconModels {

	/** Sale type codes of a store (strSaleTypeCode). */
	public static final String SALE_TYPE_NORMAL = "00001";
	public static final String SALE_TYPE_POINT = "00002";
	public static final String SALE_TYPE_TICKET = "00003";

	/** Settlement type codes (settTypeCode) that go with the sale types above. */
	public static final String PAY_TYPE_NORMAL = "00001";
	public static final String PAY_TYPE_POINT = "00002";
	public static final String PAY_TYPE_TICKET = "00003";

	/** Sale types a together-payment can be opened for, and their settlement codes. */
	public static final String TYPE_FIRST = SALE_TYPE_POINT;
	/**
	 * TYPE_SECOND pairs with CODE_SECOND, as TYPE_FIRST pairs with CODE_FIRST.
	 */
	public static final String TYPE_SECOND = SALE_TYPE_TICKET;
	/**
	 * CODE_DEFAULT equals PAY_TYPE_NORMAL, so it matches SALE_TYPE_NORMAL's code.
	 */
	public static final String CODE_DEFAULT = PAY_TYPE_NORMAL;
	public static final String CODE_FIRST = PAY_TYPE_POINT;
	public static final String CODE_SECOND = PAY_TYPE_TICKET;

	/** Settlement type an NFC tag payment is sent with. */
	public static String clientType = PAY_TYPE_NORMAL;
}
