/*
 * Groups shared constants; the two settlement types are aliases of SikconModels values, so
 * changing those changes these too.
 */
package app.common;

/**
 * Codes the ticket list compares settlements with: settlement types, together-pay states,
 * push approval types and coupon use flags.
 */
public abstract class TicketModels {

	/** Settlement types (settTypeCode): convenience-store payment and direct payment. */
	public static final String TYPE_GS = SikconModels.PAY_TYPE_POINT;
	public static final String TYPE_DIRECT = SikconModels.PAY_TYPE_TICKET;

	/** Together-pay states (ucnStCode as a number): "00003" cancelled, "00004" used. */
	public static final int STATE_CANCELED = 3;
	/**
	 * These are compared with the numeric value of ucnStCode, so a code such as 00004 has to be
	 * parsed to an integer first.
	 */
	public static final int STATE_USED = 4;

	/** Push approval types ("01" approval, "02" cancel) as numbers. */
	public static final int STATE_COMPLETED_CODE = 1;
	/**
	 * These match the approval type after parsing, so 01 compares equal to 1.
	 */
	public static final int STATE_CANCELED_CODE = 2;

	/** Coupon use flags: cancelYn and strYn of a coupon state are "Y" when set. */
	public static final String USE_STATUS_CANCELLED = "Y";
	public static final String USE_STATUS_USED = "Y";
}
