/*
 * Keeps the amount the screen gives each method next to that method's cap, which init or
 * setCashSummary sets. The public enabled flags are set only in init. The limit checks count only
 * offered methods, and they treat a negative point cap as unlimited. The setters store amounts as
 * given and never clamp them, so callers use the excess methods to compare an amount with a cap.
 */
package app.common;

/**
 * The amounts a payment screen splits over its five methods (corporate point, gift coupon,
 * pull-down, store support point and siksin pay), with each method's cap and whether it is
 * offered. The caps come from the user's cash summary; a point cap of -1 means no cap.
 */
public class PayInfo {

	public boolean pointEnabled;
	public boolean couponEnabled;
	public boolean pulldownEnabled;
	public boolean sugpEnabled;
	public boolean siksinPayEnabled;

	private int point;
	private int coupon;
	private int pulldown;
	private int sugp;
	private int siksinPay;

	/**
	 * -1 until init runs, so point counts as unlimited whenever it is offered before then.
	 */
	private int maxPoint = -1;
	private int maxCoupon;
	private int maxPulldown;
	private int maxSugp;
	private int maxSiksinPay = -1;
	/**
	 * Equals maxPoint after init and is returned by getValidCash; it is -1 before init.
	 */
	private int validCash = -1;

	/**
	 * Takes the caps from a cash summary: valid cash caps the point, the limit cash caps siksin
	 * pay, and pull-down cash, store support points and gift coupons cap their own methods.
	 */
	public void setCashSummary(Models.CashSummary summary) {
		// A missing counters block is replaced by a fresh Counters, whose defaults then serve as
		// the limit, valid and pull-down caps.
		Models.Counters cs = summary.cs != null ? summary.cs : new Models.Counters();
		// The argument order matters: limitCash becomes the siksin pay cap and validCash becomes
		// the point cap.
		init(cs.limitCash, cs.validCash, summary.gftCoup, cs.pullDownCash, summary.sugpVl, summary.spayYn);
	}

	/**
	 * Sets the caps directly, as a screen that received them from another one does. A method is
	 * offered when its cap is positive (or the point cap is unlimited); siksin pay when the store
	 * takes it.
	 */
	public void init(int validLimit, int validCash, int validCoupon, int validPulldown, int validSugp, boolean spayYn) {
		this.maxSiksinPay = validLimit;
		this.maxPoint = validCash;
		this.validCash = validCash;
		this.maxCoupon = validCoupon;
		this.maxPulldown = validPulldown;
		this.maxSugp = validSugp;
		// The test is != 0 rather than > 0, so a negative valid cash, which means no cap, still
		// offers point.
		pointEnabled = validCash != 0;
		// Coupon, pull-down and store support point need a positive cap; a cap of 0 or below turns
		// them off.
		couponEnabled = validCoupon > 0;
		pulldownEnabled = validPulldown > 0;
		sugpEnabled = validSugp > 0;
		siksinPayEnabled = spayYn;
	}

	/** Number of methods offered. */
	public int getEnabledCount() {
		int count = 0;
		if (pointEnabled) count++;
		if (couponEnabled) count++;
		if (pulldownEnabled) count++;
		if (sugpEnabled) count++;
		if (siksinPayEnabled) count++;
		return count;
	}

	/** Sum of the amounts of all methods. */
	public int getTotal() {
		return point + coupon + pulldown + sugp + siksinPay;
	}

	/**
	 * Whether the capped methods together can cover the total. Siksin pay, which has no cap, is
	 * left out: the screens give it whatever the others cannot take.
	 */
	public boolean canPayTotal(int total) {
		// An offered, unlimited point covers any total.
		if (pointEnabled && maxPoint < 0)
			return true;
		// Example: point cap 5000, coupon cap 3000, pull-down not offered with cap 2000, store
		// support cap 0. The sum is 8000, so a total of 8000 passes and 9000 fails.
		return total <= capped(pointEnabled, maxPoint) + capped(couponEnabled, maxCoupon)
				+ capped(pulldownEnabled, maxPulldown) + capped(sugpEnabled, maxSugp);
	}

	/**
	 * The most a cart may cost: -1 when siksin pay or an unlimited point can pay any amount, else
	 * the sum of the caps of the offered methods.
	 */
	public int getPriceLimit() {
		// Either of these can take any remainder, so no limit applies.
		if (siksinPayEnabled || (pointEnabled && maxPoint < 0))
			return -1;
		return capped(pointEnabled, maxPoint) + capped(couponEnabled, maxCoupon)
				+ capped(pulldownEnabled, maxPulldown) + capped(sugpEnabled, maxSugp);
	}

	private static int capped(boolean enabled, int max) {
		// Methods that are not offered, and caps of 0 or below, add nothing to the sum.
		return enabled && max > 0 ? max : 0;
	}

	/** Part of an amount above a cap, 0 when it fits; a negative cap means no cap. */
	private static int excess(int amount, int max) {
		if (max < 0)
			return 0;
		// Example: an amount of 7000 with cap 5000 leaves 2000 over the cap; an amount of 4000
		// leaves 0.
		return amount > max ? amount - max : 0;
	}

	public int getPointExcess(int amount) {
		// While maxPoint is still -1, this always returns 0.
		return excess(amount, maxPoint);
	}

	public int getCouponExcess(int amount) {
		return excess(amount, maxCoupon);
	}

	public int getPulldownExcess(int amount) {
		return excess(amount, maxPulldown);
	}

	public int getSugpExcess(int amount) {
		return excess(amount, maxSugp);
	}

	public int getValidCash() {
		return validCash;
	}

	public int getMaxPoint() {
		return maxPoint;
	}

	public int getMaxCoupon() {
		return maxCoupon;
	}

	public int getMaxPulldown() {
		return maxPulldown;
	}

	public int getMaxSugp() {
		return maxSugp;
	}

	public int getMaxSiksinPay() {
		return maxSiksinPay;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getPulldown() {
		return pulldown;
	}

	public void setPulldown(int pulldown) {
		this.pulldown = pulldown;
	}

	public int getSugp() {
		return sugp;
	}

	public void setSugp(int sugp) {
		this.sugp = sugp;
	}

	public int getSiksinPay() {
		return siksinPay;
	}

	public void setSiksinPay(int siksinPay) {
		this.siksinPay = siksinPay;
	}
}
