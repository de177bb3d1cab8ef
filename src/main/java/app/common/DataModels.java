/*
 * Store-type and settlement-type codes used by the number-pad payment, each taken directly from
 * SikconModels. Changing a SikconModels code therefore changes these too.
 */
package app.common;

/**
 * Store-type codes of the number-pad payment and the sale type a store page opens payment with.
 * The values are the sale and settlement codes of SikconModels.
 */
public abstract class DataModels {

	/** Store (sale) type codes. */
	public static final String TYPE_DEFAULT = SikconModels.SALE_TYPE_NORMAL;
	/**
	 * Each TYPE_ code goes with the PAY_ code of the same suffix, for example TYPE_SPECIAL with
	 * PAY_SPECIAL.
	 */
	public static final String TYPE_SPECIAL = SikconModels.SALE_TYPE_POINT;
	public static final String TYPE_GROUP = SikconModels.SALE_TYPE_TICKET;

	/** Settlement type codes for the store types above. */
	public static final String PAY_DEFAULT = SikconModels.PAY_TYPE_NORMAL;
	/**
	 * The point store settles with the point pay type.
	 */
	public static final String PAY_SPECIAL = SikconModels.PAY_TYPE_POINT;
	public static final String PAY_GROUP = SikconModels.PAY_TYPE_TICKET;

	/** Sale type a store page passes on to the payment screen. */
	public static final String SALE_TYPE = SikconModels.SALE_TYPE_NORMAL;
}
