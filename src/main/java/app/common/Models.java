/*
 * Holds the app's data records as static nested classes of one abstract container, along with
 * shared level numbers, five-digit code strings and "Y" flags. Many records are public-field beans
 * that implement Serializable, so a whole record can go through Java serialization as long as
 * every nested record and list element is serializable too. A few (Token, StoreTime, LatLng,
 * Branch, VenueParcel, PhotoParcel) implement Parcelable instead or as well. Each of these writes
 * its fields in a fixed order and reads them back in that order through its CREATOR. Records nest
 * into one another; for example, a settlement summary holds menu, coupon, card and cash lines.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * It is declared abstract and holds only static members, so it is never instantiated. Every nested
 * class is static, so a record is created directly, e.g. new Models.Score(), without an enclosing
 * Models object.
 */
public abstract class Models {

	/**
	 * These level numbers and the code and flag strings below are static but not final, so none is
	 * a compile-time constant. They cannot serve as switch case labels, and reassigning one
	 * anywhere changes what every reader sees.
	 */
	public static int LEVEL_ONE = 1;
	public static int LEVEL_TWO = 2;
	public static int LEVEL_THREE = 3;
	public static int LEVEL_FOUR = 4;

	/**
	 * The codes are five-digit strings. Compare them with equals rather than ==, and keep the
	 * leading zeros: the integer 1 turned to text gives "1", which does not match "00001".
	 */
	public static String CODE_ONE = "00001";
	public static String CODE_TWO = "00002";
	public static String CODE_THREE = "00003";
	public static String CODE_FOUR = "00004";

	/**
	 * FLAG_YES and FLAG_YES_ALT hold the same string, as do CODE_ONE and CODE_ONE_ALT, so a check
	 * against either name of a pair matches the same value. Reassigning one does not change its
	 * twin.
	 */
	public static String FLAG_YES = "Y";
	public static String CODE_ONE_ALT = "00001";

	public static String FLAG_YES_ALT = "Y";
	public static String CODE_ELEVEN = "00011";
	public static String CODE_TWELVE = "00012";

	public static class Suggestion implements Serializable {
		public int suggestNo;
		public int strNo;
		public String strNm;
		public String suggestType;
		public String suggestTypeCode;
		public long regDt;
		public String suggestCont;
		public String answerCont;
		public long answerRegDt;
		public String answerYn;
		/**
		 * Its elements must themselves be serializable for the record to serialize.
		 */
		public ArrayList<Image> imgs;
	}

	public static class Score implements Serializable {
		public int scoreItemNo;
		public String scoreCont;
		public float score;
		public int dpOrd;
	}

	public static class MenuComp implements Serializable {
		public String compNm;
		public int kcal;
		public int dpSort;
	}

	public static class Image implements Serializable {
		public String imgNm;
		public int dpOrd;
	}

	/**
	 * Its three lists hold Image, MenuComp and Score records, all of which are Serializable, so an
	 * Evaluation serializes whole. A list that is null when written is restored as null.
	 */
	public static class Evaluation implements Serializable {
		public ArrayList<Image> imgs;
		public int usrEvlNo;
		public int strNo;
		public String strNm;
		public int priceNo;
		public int posSettNo;
		public long regDt;
		public String visitDay;
		public String cont;
		public String answerCont;
		public String answerYn;
		public long answerRegDt;
		public String orderMenu;
		public int totKcal;
		public String evlYn;
		public String grpNm;
		public String menuNm;
		public ArrayList<MenuComp> menuComps;
		public ArrayList<Score> scores;
	}

	public static class SizeRange implements Serializable {
		public int coupNo;
		public int spPrice;
	}

	/**
	 * The nested SiteAuth is Serializable too, so an event serializes together with its site and
	 * auth numbers.
	 */
	public static class BannerEvent implements Serializable {
		public int bnrEvtSeq;
		public String evtTitle;
		public String bnrEvtCode;
		public String randCt;
		public SiteAuth sauth;
	}

	public static class BannerPhoto implements Serializable {
		public int width;
		public int height;
		public String url;
	}

	/**
	 * Serializing a Banner also writes its BannerPhoto and every BannerEvent in actions, and each
	 * of those types is Serializable.
	 */
	public static class Banner implements Serializable {
		public int bnrComSeq;
		public int bnrCtrSeq;
		public int bnrSeq;
		public String bnrTitle;
		public BannerPhoto photo;
		public ArrayList<BannerEvent> actions;
	}

	public static class NfcDevice implements Serializable {
		public String nfcNm;
		public String serial;
		public long regDt;
	}

	public static class Agreement implements Serializable {
		public String useAgreYn;
		public String priAgreYn;
		public String jnAgreYn;
		public String lcAgreYn;
		public String priSelAgreYn;
	}

	public static class MenuOption implements Serializable {
		public String menuNm;
		public String topps;
		public int menuCnt;
	}

	/**
	 * menuInfo holds MenuOption records, which are Serializable, so a reservation serializes with
	 * its ordered menus.
	 */
	public static class Reservation implements Serializable {
		public int resrvNo;
		public int resrvPrice;
		public String resrvStateCode;
		public long resrvDt;
		public long resrvRecptDt;
		public long canclPosblDt;
		public String trCd;
		public int strNo;
		public String strNm;
		public String crpNm;
		public String canclPosblYn;
		public String hpNum;
		public String barcode;
		public String resrvDiv;
		public String orderTypeCode;
		public ArrayList<MenuOption> menuInfo;
	}

	public static class Message implements Serializable {
		public String msgKey;
		public String msgVal;
	}

	public static class GiftCoupon implements Serializable {
		public long gftDt;
		public String coupSvPartNm;
		public String coupSvUsrNm;
		public String partFuNm;
		public String usrNm;
		public int gftCoupNo;
		public int gftCoupStNo;
		public String positionNm;
		public String gftMsg;
		public String useStartDay;
		public String useEndDay;
		public String expYn;
		public long settDt;
		public int svPrice;
		public int avPrice;
		public String preArngeYn;
		public String strNm;
		public String prevUsrNm;
		public String gftStCode;
		public String reGftYn;
		public String coupTplCd;
		public int spPrice;
		public long regDt;
		/**
		 * Starts unselected when a record is newly constructed.
		 */
		public boolean selected = false;
	}

	public static class SiteAuth implements Serializable {
		public int siteNo;
		public int authNo;
	}

	public static class Coupon implements Serializable {
		public int coupSvNo;
		public String stTitle;
		public int utPrice;
		public int svDt;
		public String useStartDay;
		public String useEndDay;
		public String expYn;
		public int svCnt;
		public int avCnt;
	}

	public static class SpayHistory implements Serializable {
		public int spayLtNo;
		public int posSettNo;
		public int spayCardNo;
		public String spayNm;
		public int strNo;
		public String strNm;
		public int spayPrice;
		public long spayDt;
		public String cancelYn;
		public long cancelDt;
	}

	public static class SpayInfo implements Serializable {
		public int spayCardNo;
		public String spayNm;
		public String posYn;
	}

	public static class MealMenu implements Serializable {
		public int menuNo;
		public String menuNm;
		public int lkCnt;
		public String lkYn;
	}

	public static class MealItem implements Serializable {
		public int schNo;
		public String mealNm;
		public String mealContent;
		public ArrayList<MealMenu> menus;
	}

	/**
	 * A day's schedule nests MealItem records, each of which holds MealMenu records, and all three
	 * levels are Serializable.
	 */
	public static class MealSchedule implements Serializable {
		public String mealDay;
		public ArrayList<MealItem> meals;
	}

	public static class CorpStore implements Serializable {
		public int strNo;
		public String strNm;
		public String crpStrYn;
	}

	public static class SupportGroup implements Serializable {
		public int spgNo;
		public String spgNm;
		public int supAvVl;
	}

	public static class BankSecurities implements Serializable {
		public ArrayList<String> banks;
		public ArrayList<String> securities;
	}

	public static class Refund implements Serializable {
		public int supRefNo;
		public int supLtNo;
		public String strNm;
		public int strNo;
		public int usrNo;
		public int rfPrice;
		public String rfUsrNm;
		public String rfBankCnm;
		public String rfBankNm;
		public String rfBankNum;
		public String rfHpNum;
		public long regDt;
		public String rfStatCode;
		public long rfDt;
		public String memo;
	}

	public static class SupportLot implements Serializable {
		public int supLtNo;
		public int strNo;
		public String strNm;
		public long svDt;
		public int supSvVl;
		public String cancelYn;
		public long cancelDt;
		public String sugpSvCode;
		public String pgTypeCode;
		public String cancelable;
	}

	public static class SettlementItem implements Serializable {
		public String posSettMetCode;
		public String settCd;
		public String metSnm;
		public int orderPrice;
		public String cardId;
		public String cardDay;
		public String orderCd;
		public int sgpVl;
		public int supVl;
		public boolean pullDown;
	}

	/**
	 * PosSettlement holds a single SettlementMethod, but this detail record holds a list of
	 * SettlementItem lines under the same field name settMet.
	 */
	public static class PosSettlementDetail implements Serializable {
		public int posSettNo;
		public String posSettStCode;
		public String memo;
		public long posSettDt;
		public long regDt;
		public long posSettStDt;
		public String posSettNm;
		public int reqPrice;
		public int totRtPrice;
		public int dcPrice;
		public ArrayList<SettlementItem> settMet;
	}

	public static class MenuGroupInfo implements Serializable {
		public String grpNm;
		public String menuNms;
	}

	public static class SettlementMethod implements Serializable {
		public String posSettMetCode;
		public String settCd;
		public String metSnm;
		public String cardId;
		public int orderPrice;
	}

	public static class PosSettlement implements Serializable {
		public int posSettNo;
		public String posSettStCode;
		public long posSettDt;
		public long regDt;
		public String posSettNm;
		public int reqPrice;
		public int totRtPrice;
		public int dcPrice;
		public SettlementMethod settMet;
		public MenuGroupInfo menu;
	}

	public static class SupportUserGroup implements Serializable {
		public int sugrpNo;
		public String sugrpNm;
		public int avVl;
	}

	/**
	 * The boxed Boolean in rechargeable can be null when the flag is absent. Unboxing a null into
	 * a boolean throws NullPointerException.
	 */
	public static class SupportUser implements Serializable {
		public String usrNm;
		public int sugpVl;
		public int supVl;
		public int sgpVl;
		public SupportUserGroup sugrp;
		public Boolean rechargeable;
	}

	/**
	 * crpMealPoNo is a long here but an int in MealCash and MealPo, so copying from here into
	 * those needs an explicit narrowing cast. pullDownYn is a boolean here but a String in
	 * MealCash.
	 */
	public static class PullDownCash implements Serializable {
		public long crpMealPoNo;
		public int pullDownCash;
		public boolean priceFixYn = false;
		public boolean pullDownYn = false;
	}

	/**
	 * cancelYn and strYn are booleans here, while the dates settDt, strYnDt and cancelDt are kept
	 * as strings.
	 */
	public static class Settlement implements Serializable {
		public int settNo;
		public String settCd;
		public String trCd;
		public int settCash;
		public String settDt;
		public boolean cancelYn;
		public String strNm;
		public int strNo;
		public String settCode;
		public boolean strYn;
		public String strYnDt;
		public String cancelDt;
	}

	/**
	 * It does not implement Serializable, so it cannot be written with Java serialization or
	 * placed inside a record that is.
	 */
	public static class SalaryPoint {
		public int cashStNo;
		public String cashPuNm;
		public boolean selected;
	}

	/**
	 * Not Serializable. A new instance starts with enabled true, and every other field is at its
	 * default of zero or null.
	 */
	public static class ServerConfig {
		public long timeoutMs;
		public String host;
		public String path;
		public long retryDelayMs;
		public String id;
		public String version;
		public String token;
		public String apiKey;
		public String logLevel;
		public String scheme;
		public String region;
		public String env;
		public String proxy;
		public int port;
		public String cdn;
		public String build;
		public boolean enabled = true;
	}

	/**
	 * mesgCode is the only int; every other field, including the times, is a String.
	 */
	public static class NoticeItem {
		public String param;
		public String usrNotiNo;
		public String mesg;
		public int mesgCode;
		public String notiParam;
		public String regTime;
		public String readTime;
	}

	public static class Holiday implements Serializable {
		public String hday;
	}

	/**
	 * Not Serializable, and it has no no-arg constructor, so every instance is built through one
	 * of the two constructors below.
	 */
	public static class MealCash {
		public int crpMealPoNo;
		public int cash;
		public String pullDownYn;

		/**
		 * Passes "N" as pullDownYn to the three-argument constructor, so MealCash(3, 500) ends up
		 * field for field equal to MealCash(3, 500, "N").
		 */
		public MealCash(int crpMealPoNo, int cash) {
			this(crpMealPoNo, cash, "N");
		}

		public MealCash(int crpMealPoNo, int cash, String pullDownYn) {
			this.crpMealPoNo = crpMealPoNo;
			this.cash = cash;
			this.pullDownYn = pullDownYn;
		}
	}

	/**
	 * priceFixYn is a String here but a boolean in PullDownCash, so the value needs converting
	 * when it moves between the two.
	 */
	public static class MealPoLimit implements Serializable {
		public int crpMealPoNo;
		public int strDaySpCash;
		public int strMealMax;
		public String priceFixYn;
	}

	/**
	 * mealMax is held as a String and hdayYn as a boolean, unlike the int cash and count fields
	 * beside them.
	 */
	public static class MealPo implements Serializable {
		public int crpMealPoNo;
		public String poNm;
		public String mealMax;
		public String useDay;
		public boolean hdayYn;
		public String startHi;
		public String endHi;
		public int strCnt;
		public int daySpCash;
		public String limitYn;
	}

	/**
	 * menus holds MenuSimple records and unusable an Unusable, both of which are Serializable, so
	 * a detail record serializes with its menus and notice.
	 */
	public static class UcnDetail implements Serializable {
		public int ucnNo;
		public long regDt;
		public int usrNo;
		public String usrNm;
		public String usrPart;
		public int strNo;
		public String strNm;
		public String ucnStCode;
		public int ucnCash;
		public int usrCnt;
		public int ucnCnt;
		public String settTypeCode;
		public ArrayList<MenuSimple> menus;
		public String barcode;
		public String dlvrYn;
		/**
		 * Starts out with no unusable notice attached. Unusable is serializable, so the field survives
		 * serialization.
		 */
		public Unusable unusable = null;
		public int state;
	}

	/**
	 * Goes through Parcel rather than Java serialization. The order of fields in writeToParcel is
	 * the order in which createFromParcel must read them.
	 */
	public static class Token implements Parcelable {
		/**
		 * Like the constants above, these type strings are static but not final.
		 */
		public static String TYPE_ONE = "01";
		public static String TYPE_TWO = "02";

		public String mesgCode;
		public String param;
		public String alert;

		public Token(String mesgCode, String param, String alert) {
			this.mesgCode = mesgCode;
			this.param = param;
			this.alert = alert;
		}

		/**
		 * Leaves all three fields null.
		 */
		public Token() {}

		/**
		 * Returns 0 because none of the fields is a file descriptor.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes mesgCode, param and alert in that order. A null string is written as a null
		 * marker and reads back as null.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(mesgCode);
			out.writeString(param);
			out.writeString(alert);
		}

		/**
		 * The raw Creator type means createFromParcel is seen as returning Object by callers that
		 * use CREATOR, so they must cast, e.g. (Token) CREATOR.createFromParcel(p).
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public Token createFromParcel(Parcel in) {
				// Java evaluates constructor arguments left to right, so the three readString
				// calls take mesgCode, param and alert in the order writeToParcel wrote them.
				// Reordering either side would swap the fields.
				return new Token(in.readString(), in.readString(), in.readString());
			}

			// Returns an array of the given size filled with nulls for the framework to fill in.
			public Token[] newArray(int size) {
				return new Token[size];
			}
		};
	}

	/**
	 * ucnStCode is an int here but a String in UcnDetail and UcnStatus. Several amounts and
	 * counts, such as reqCash and ucnCnt, are held as strings.
	 */
	public static class UcnSummary implements Serializable {
		public String ucnNo;
		public String regTimeAgo;
		public String usrNo;
		public String usrNm;
		public String reqCash;
		public String reqCnt;
		public int strNo;
		public String ucnCash;
		public String ucnPrice;
		public String strNm;
		public int ucnStCode;
		public String ucnCnt;
		public String regDate;
		public String settTypeCode;
		/**
		 * Unlike the other object fields, usrPart starts non-null, so calling length() or equals
		 * on it works on a fresh record.
		 */
		public String usrPart = "";
	}

	public static class Unusable implements Serializable {
		public String code;
		public String mesg;
	}

	public static class Topping implements Serializable {
		public int strMenuToppNo;
		public String toppNm;
		public int toppPrice;
		public boolean selected = false;
	}

	/**
	 * The record can nest: menus holds further MenuSimple records, so serializing one writes the
	 * whole tree. toppingNos is an int array, which Java serialization handles directly.
	 */
	public static class MenuSimple implements Serializable {
		public int strMenuNo;
		public String name;
		public int price;
		public int cnt;
		public int cateNo;
		public String cateNm;
		public String orgName;
		public int orgPrice;
		public String dpUnit;
		public String menuImg;
		public ArrayList<MenuSimple> menus;
		public String topping;
		public int[] toppingNos;
	}

	/**
	 * The explicit null initializers here and in the next two records give the same starting
	 * values the fields would get anyway.
	 */
	public static class UcnStatus implements Serializable {
		public String ucnStCode = null;
		public String isucpnno = null;
		public String strGdsPhCode = null;
	}

	public static class CouponState implements Serializable {
		public String strYn = null;
		public String cancelYn = null;
		public String isucpnno = null;
		public String strGdsPhCode = null;
	}

	public static class UcnSettType implements Serializable {
		public String ucnNo = null;
		public String settTypeCode = null;
	}

	public static class SugpInfo implements Serializable {
		public int sgpVl;
		public int supVl;
		public int orderPrice;
		public String orderCd;
	}

	public static class VanCard implements Serializable {
		public String cardId;
		public String cardDay;
		public String orderCd;
		public int orderPrice;
	}

	public static class SpayCard implements Serializable {
		public int spayCardNo;
		public int orderPrice;
		public String settCd;
	}

	public static class MenuItem implements Serializable {
		public int menuNo;
		public String menuNm;
		public int priceNo;
		public int price;
		public int cnt;
	}

	public static class MenuGroup implements Serializable {
		public int grpNo;
		public String grpNm;
		/**
		 * A new group starts with an empty list, so menus can be added without a null check.
		 * Deserialization restores whatever list was written, including null.
		 */
		public ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
	}

	/**
	 * Gathers one settlement. Every nested record type it holds (MenuGroup, UcnSettType, Unusable,
	 * SpayCard, VanCard, SugpInfo) is Serializable, so the whole summary serializes in one piece.
	 */
	public static class SettlementSummary implements Serializable {
		public String trCd;
		public String posSettStCode;
		public float strDcRt;
		public int posSettNo;
		public MenuGroup grpMenu;
		public UcnSettType ucn;
		public Unusable unusable;
		public SpayCard spay;
		public String settTypeCode;
		public int totalPosPrice;
		public String usrNm;
		public String hpNum;
		public long posSettDt;
		public int strNo;
		public String crpNm;
		public String strNm;
		public String barcode;
		public int posSettColor;
		public String dlvrYn;
		public int dcPrevCash;
		public String cancelYn;
		public VanCard van;
		public SugpInfo sugp;
		public String strYn;
		public long regDt;
		public ArrayList<String> metCode = new ArrayList<String>();
		public ArrayList<MenuSimple> menus = new ArrayList<MenuSimple>();
		/**
		 * Holds SettlementFlags lines. CashSummary also has a field named cs, but there it is a
		 * Counters object, a different type.
		 */
		public ArrayList<SettlementFlags> cs = new ArrayList<SettlementFlags>();
	}

	public static class ProfileRecord implements Serializable {
		public int id;
		public String name;
		public int age;
		public int points;
		public int level;
		public boolean verified;
		public String bio = "";
		/**
		 * The raw ArrayList accepts any element type. Serializing the record throws
		 * NotSerializableException if any element is not Serializable.
		 */
		public ArrayList badges = new ArrayList();
		public Unusable link = null;
	}

	/**
	 * Not Serializable. The constructor is the only way to build one, and it sets both ints.
	 */
	public static class SvCash {
		public int cashSvNo;
		public int cash;

		public SvCash(int cashSvNo, int cash) {
			this.cashSvNo = cashSvNo;
			this.cash = cash;
		}
	}

	/**
	 * There is no constructor, so all four ints start at zero.
	 */
	public static class CheckedCash {
		public int index;
		public int cashNo;
		public int amount;
		public int position;
	}

	public static class CashTransfer implements Serializable {
		public int reqCash;
		public String reqDt;
		public int alwCash;
		public String respDt;
		public String alwYn;
		public String cashTrReqCode;
		/**
		 * Each record gets its own Address instances, so the requesting and responding users never
		 * share one object when freshly built.
		 */
		public Address respUsr = new Address();
		public Address reqUsr = new Address();
	}

	public static class Cash implements Serializable {
		public int cashSvNo;
		public int strCnt;
		public int cashTrReqNo;
		public String svCash;
		public String avCash;
		public String svDt;
		public String cashPuCode;
		public String cashPuNm;
		public String startDay;
		public String endDay;
		public boolean strYn;
		public String startHi;
		public String endHi;
		public String useDay;
		public int type;
		public boolean hdayYn;
		public boolean pktAbleYn;
		public boolean selected;
		public boolean usableYn;
		/**
		 * The requesting and responding users each start as a separate empty Address.
		 */
		public Address reqUsr = new Address();
		public Address respUsr = new Address();
	}

	/**
	 * Several amounts, such as stCash, dayCash, curCash and reqCash, are strings while validCash
	 * is an int, so arithmetic on the string ones needs parsing first.
	 */
	public static class UserInfo implements Serializable {
		public String usrNm;
		public String usrPart;
		public boolean settStrYn;
		public boolean settCancelYn;
		public int usrNo;
		public String crpNm;
		public String hpNum;
		public int dayLimitCnt;
		public String stCash;
		public String dayCash;
		public String daySpCash;
		public String curCash;
		public String crpNo;
		public String logoUrl;
		public String mealMaxViewYn;
		public String myinfoUseYn;
		public int daySpCnt;
		public int posSettNo;
		public String reqCash;
		public String reqCnt;
		public String settNo;
		public String posSettStCode;
		public int validCash;
		public String positionNm;
		/**
		 * A new instance starts with enabled false.
		 */
		public boolean enabled = false;
		public String ticketLimit;
		public String useTimes;
		public String token;
	}

	/**
	 * Implements both Parcelable and Serializable. The static CREATOR is not part of the
	 * serialized state, and the public no-arg constructor leaves both times null.
	 */
	public static class StoreTime implements Parcelable, Serializable {
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public StoreTime createFromParcel(Parcel in) {
				return new StoreTime(in);
			}

			public StoreTime[] newArray(int size) {
				return new StoreTime[size];
			}
		};
		public String strTime;
		public String endTime;

		/**
		 * Delegates to readFromParcel so that the Parcel read order is written in one place.
		 */
		public StoreTime(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * The start time is read before the end time, matching writeToParcel. A string written as null
		 * reads back as null.
		 */
		private void readFromParcel(Parcel in) {
			this.strTime = in.readString();
			this.endTime = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(strTime);
			out.writeString(endTime);
		}

		public StoreTime() {}
	}

	/**
	 * FlagPair and FlagPairParcel below have the same three fields and constructor but are
	 * distinct types, so neither can be assigned to the other.
	 */
	public static class FlagPair implements Serializable {
		public int index;
		public String name;
		public boolean checked;

		public FlagPair(int index, String name, boolean checked) {
			this.index = index;
			this.name = name;
			this.checked = checked;
		}
	}

	/**
	 * Implements only Serializable, not Parcelable.
	 */
	public static class FlagPairParcel implements Serializable {
		public int index;
		public String name;
		public boolean checked;

		public FlagPairParcel(int index, String name, boolean checked) {
			this.index = index;
			this.name = name;
			this.checked = checked;
		}
	}

	/**
	 * There is no no-arg constructor, so code must supply either both coordinates or a Parcel.
	 */
	public static class LatLng implements Parcelable, Serializable {
		public double lat;
		public double lng;

		public LatLng(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes lat, then lng. readFromParcel reads the two doubles in the same order, so
		 * swapping either pair would exchange latitude and longitude.
		 */
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeDouble(lat);
			out.writeDouble(lng);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public LatLng createFromParcel(Parcel in) {
				return new LatLng(in);
			}

			public LatLng[] newArray(int size) {
				return new LatLng[size];
			}
		};

		private void readFromParcel(Parcel in) {
			this.lat = in.readDouble();
			this.lng = in.readDouble();
		}
		public LatLng(Parcel in) {
			readFromParcel(in);
		}
	}

	/**
	 * The record can nest: pois holds further StoreSummary records. center and crpStrTimes use
	 * LatLng and StoreTime, both Serializable, so the whole tree serializes.
	 */
	public static class StoreSummary implements Serializable {
		/**
		 * The boxed Integer allows null for a distance that is not known.
		 */
		public Integer distance;
		public LatLng center;
		public ArrayList<StoreSummary> pois;
		public int poiCnt;
		public int strNo;
		public String strNm;
		public String telNum;
		public String addr;
		public double lat;
		public double lng;
		public String bsCateCode;
		public String useParts;
		public String intro;
		public int photoCnt;
		public String photos;
		public ArrayList<StoreTime> crpStrTimes;
		public boolean nfcYn;
		public String favYn;
		public float strDcRt;
		public int cashUtPrice;
		/**
		 * These flag strings start empty, while directOpenYn and the other object fields start
		 * null.
		 */
		public String strSaleTypeCode = "";
		public String inptBanYn = "";
		public String sugpYn = "";
		public String spayYn = "";
		public String gftCoupYn = "";
		public String resrvUseYn = "";
		public String branchYn = "";
		public String directOpenYn;
	}

	public static class Branch implements Parcelable {
		public int brchNo;
		public String strSaleTypeCode;
		public String brchCode;
		public String brchNm;
		public String addr;
		public int maxPrice;
		public double lat;
		public double lng;
		/**
		 * The boxed Integer lets a branch have no distance, which a primitive int field could not
		 * express.
		 */
		public Integer dist;

		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written in a fixed order that readFromParcel replays. Only dist carries a type
		 * tag, so both methods have to change together.
		 */
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeInt(brchNo);
			out.writeString(strSaleTypeCode);
			out.writeString(brchCode);
			out.writeString(brchNm);
			out.writeString(addr);
			out.writeInt(maxPrice);
			out.writeDouble(lat);
			out.writeDouble(lng);
			out.writeValue(dist);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public Branch createFromParcel(Parcel in) {
				return new Branch(in);
			}

			public Branch[] newArray(int size) {
				return new Branch[size];
			}
		};

		private void readFromParcel(Parcel in) {
			this.brchNo = in.readInt();
			this.strSaleTypeCode = in.readString();
			this.brchCode = in.readString();
			this.brchNm = in.readString();
			this.addr = in.readString();
			this.maxPrice = in.readInt();
			this.lat = in.readDouble();
			this.lng = in.readDouble();
			// The stored value is read back into dist. A distance written as null comes back as
			// null.
			this.dist = (Integer) in.readValue(Integer.class.getClassLoader());
		}
		public Branch(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * Leaves every field at its default, with dist null.
		 */
		public Branch() {}
	}

	public static class Category {
		public String cateNm;
		public int cateNo;
		public int ord;
		public int cnt;
	}

	public static class Entrustment {
		public int entNo;
		public int usrNo;
		public String usrNm;
		public String usrPartNm;
		/**
		 * The boxed Long in entDt can be null, and unboxing it into a long when it is null throws
		 * NullPointerException.
		 */
		public Long entDt;
		public boolean useYn;
	}

	/**
	 * Holds a type string next to a Banner and a Board. The class itself does not enforce which of
	 * bnr and noti is filled.
	 */
	public static class Notice {
		public String type;
		public Banner bnr;
		public Board noti;
	}

	/**
	 * Uses the raw Comparable, so compareTo accepts any Object and casts it. Passing anything
	 * other than a Board throws ClassCastException.
	 */
	public static class Board implements Comparable {
		public int brdNo;
		public String title;
		public String contents;
		public String regDate;
		public long regDt;

		// Newer boards sort first
		public int rank(Board other) {
			return regDt < other.regDt ? 1 : -1;
		}

		public int compareTo(Object o) {
			return rank((Board) o);
		}
	}

	/**
	 * The small holders from here to TextCount each carry one to three public fields. None has a
	 * constructor or implements Serializable.
	 */
	public static class NameHolder {
		public String name;
	}

	public static class TextPair {
		public String first;
		public String second;
	}

	public static class CodePair {
		public String code;
		public String label;
	}

	public static class TripleText {
		public String first;
		public String second;
		public String third;
	}

	public static class IntPair {
		public int first;
		public int second;
	}

	public static class TextHolder {
		public String text;
	}

	public static class TextCount {
		public String text;
		public int count;
	}

	/** A store photo (1010); the photo screens read it as a VenueParcel whose linkUrl and photo hold the url. */
	public static class Photo extends VenueParcel {
		public String url;
	}

	/**
	 * Bundles one of each holder plus a Photo. It is not Serializable, and every nested field
	 * starts null.
	 */
	public static class CompositeRecord {
		public String name;
		public String code;
		public CodePair codePair;
		public TextPair textPair;
		public NameHolder nameHolder;
		public TripleText tripleText;
		public IntPair intPair;
		public TextHolder textHolder;
		public TextCount textCount;
		public Photo tagHolder;
	}

	public static class VenueParcel implements Parcelable {
		public int id;
		public String caption;
		public String httpUrl;
		public String linkId;
		public String linkUrl;
		public String phone;
		public String website;
		public PhotoParcel photo;

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the seven scalar fields and then the photo, in the exact order readFromParcel
		 * reads them. writeParcelable records the photo's class name first, and a null photo is
		 * written as a marker that reads back as null.
		 */
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(caption);
			out.writeString(httpUrl);
			out.writeString(linkId);
			out.writeString(linkUrl);
			out.writeString(phone);
			out.writeString(website);
			out.writeParcelable(photo, 0);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public VenueParcel createFromParcel(Parcel in) {
				return new VenueParcel(in);
			}

			public VenueParcel[] newArray(int size) {
				return new VenueParcel[size];
			}
		};

		private void readFromParcel(Parcel in) {
			this.id = in.readInt();
			this.caption = in.readString();
			this.httpUrl = in.readString();
			this.linkId = in.readString();
			this.linkUrl = in.readString();
			this.phone = in.readString();
			this.website = in.readString();
			// The class loader lets readParcelable find PhotoParcel by the class name written in
			// writeToParcel. The cast throws ClassCastException if a different Parcelable type was
			// written.
			this.photo = (PhotoParcel) in.readParcelable(VenueParcel.class.getClassLoader());
		}
		public VenueParcel(Parcel in) {
			readFromParcel(in);
		}

		public VenueParcel() {}
	}

	/**
	 * Unlike StoreSummary, it implements neither Serializable nor Parcelable.
	 */
	public static class StoreDetail {
		public float score;
		public String strNm;
		public String telNum;
		public String addr;
		public int strNo;
		public String bsCateCode;
		public String useParts;
		public String intro;
		public double lat;
		public double lng;
		public String photoUrl;
		public String photos;
		public int photoCnt;
		public String ceoNm;
		public String bsNm;
		public String bsNum;
		public String evlUseYn;
		public String sugestUseYn;
		public String usrVisitedYn;
		public String resrvDlvrURL;
		public String mealSchURL;
		public String inptBanYn;
		public String sugpYn;
		public String sugpPgYn;
		public String mealSchYn;
		public String pgTypeCode;
		public String gftCoupYn;
		public String resrvUseYn;
		public String resrvDlvrUseYn;
	}

	public static class PhotoParcel implements Parcelable {
		public String url;
		public String thumb;
		public String caption;
		public String credit;
		public int width;
		public int height;
		public boolean portrait;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeString(url);
			out.writeString(thumb);
			out.writeString(caption);
			out.writeString(credit);
			out.writeInt(width);
			out.writeInt(height);
			// portrait is written as a one-element array, so readFromParcel must read an array of
			// that same length.
			out.writeBooleanArray(new boolean[]{portrait});
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public PhotoParcel createFromParcel(Parcel in) {
				return new PhotoParcel(in);
			}

			public PhotoParcel[] newArray(int size) {
				return new PhotoParcel[size];
			}
		};

		private void readFromParcel(Parcel in) {
			this.url = in.readString();
			this.thumb = in.readString();
			this.caption = in.readString();
			this.credit = in.readString();
			this.width = in.readInt();
			this.height = in.readInt();
			// readBooleanArray requires the destination length to equal the stored length. This
			// length must stay 1 to match writeToParcel, or the read throws.
			boolean[] bvals = new boolean[1];
			in.readBooleanArray(bvals);
			this.portrait = bvals[0];
		}
		public PhotoParcel(Parcel in) {
			readFromParcel(in);
		}

		public PhotoParcel() {}
	}

	/**
	 * The explicit zeros match the int default, so a fresh Counters reads 0 for every amount.
	 */
	public static class Counters {
		public int limitCash = 0;
		public int validCash = 0;
		public int pullDownCash = 0;
	}

	public static class CashSummary {
		/**
		 * Each CashSummary owns a fresh Counters instance, so summaries never share counts.
		 */
		public Counters cs = new Counters();
		public int sugpVl = 0;
		public int gftCoup = 0;
		public boolean spayYn = false;
	}

	public static class UserCash {
		public int uid;
		public int validCash;
	}

	public static class Goods implements Serializable {
		public int gdsNo;
		public String gdsNm;
		public String gdsImgUrl;
		public int price;
		public String brdNm;
		public int sscNo;
		public String settDt;
		public String expDt;
		public String fshYn;
		public String fshDt;
		public String cupCd;
		public String headType;
		public String useLimit;
		public String useNote;
		public String gdsInfo;
		public String excBrc;
	}

	/** Goods on sale: the completion screen takes them as Goods. */
	public static class GoodsDetail extends Goods {
		public int strNo;
		public int brdNo;
	}

	/**
	 * It shares many field names with Goods but is not a subtype of it, so it cannot be passed
	 * where a Goods is expected.
	 */
	public static class GoodsSimple implements Serializable {
		public int gdsNo;
		public String gdsNm;
		public String gdsImgUrl;
		public int strNo;
		public int price;
		public String brdNm;
		public String settDt;
		public String expDt;
		public String fshYn;
		public String fshDt;
		public int sscNo;
	}

	public static class ItemList implements Serializable {
		/**
		 * The raw ArrayList accepts any element type. The list starts empty, and serialization
		 * succeeds only if every element is Serializable.
		 */
		public ArrayList items = new ArrayList();
	}

	public static class Brand implements Serializable {
		public int brdNo;
		public String brdNm;
		public String brdImgUrl;
		public String cateNm;
		public int gdsCnt;
	}

	public static class GoodsCategory implements Serializable {
		public int cateNo;
		public String cateNm;
		public int brdCnt;
		public boolean selected;
	}

	public static class CorpPart implements Serializable {
		public int crpPartNo;
		public String crpPartNm;
	}

	public static class Corporation implements Serializable {
		public int crpNo;
		public String crpNm;
		public String partReqdYn;
		public String companyNumReqdYn;
	}

	/**
	 * Used as reqUsr and respUsr inside CashTransfer, Cash and CashHistory. Because it is
	 * Serializable, the Serializable holders among those can be written whole.
	 */
	public static class Address implements Serializable {
		public int usrNo;
		public String usrNm;
		public String usrPart;
		public String crpNm;
		public String hpNum;
	}

	/**
	 * Not Serializable, although its Address field is. reqUsr starts as a fresh empty Address.
	 */
	public static class CashHistory {
		public int cash;
		public String regDt;
		public String strNm;
		public String settCd;
		public String trCd;
		public String strYn;
		public String cashSpCode;
		public String cashSvCode;
		public String settCancelYn;
		public Address reqUsr = new Address();
	}

	/**
	 * A flat record of booleans, ints and strings with no nested objects and no initializers, so a
	 * fresh instance has false, 0 or null in every field.
	 */
	public static class ListingRecord implements Serializable {
		public boolean featured;
		public boolean verified;
		public boolean sponsored;
		public int score;
		public int rank;
		public int position;
		public int weight;
		public int views;
		public int likes;
		public int shares;
		public String legacyCode;
		public String source;
		public String externalId;
		public String tags;
		public String keywords;
		public String badge;
		public String sizeLabel;
		public String colorLabel;
		public String notes;
		public String country;
		public String state;
		public String city;
		public String street;
		public String zip;
		public String phone;
		public String email;
		public String website;
		public String postedAt;
		public String updatedAt;
		public String expiresAt;
		public String condition;
		public int comments;
		public boolean pinned;
		public int rating;
		public int id;
		public int sortOrder;
		public String title;
		public String mileage;
		public String description;
		public String year;
		public String summary;
		public boolean archived;
		public String category;
		public boolean published;
		public String subcategory;
		public boolean flagged;
		public String type;
		public String fuel;
		public String status;
		public int viewCount;
		public String sku;
		public String transmission;
		public String brand;
		public String colorTheme;
		public String unit;
		public String thumbUrl;
		public String imageUrl;
		public String link;
		public String currency;
		public int priceMin;
		public int priceMax;
	}

	public static class Paging {
		/**
		 * limit starts at 20, and reset leaves it as it is.
		 */
		public int limit = 20;
		public int offset;
		public int count;
		public int index = 0;

		/**
		 * Field initializers run before this body, so index is zeroed twice. The result is a fresh
		 * cursor with limit 20 and offset, count and index all at 0.
		 */
		public Paging() { reset(); }

		/**
		 * Zeroes the cursor but keeps limit. For example, after limit = 50 and offset = 100, reset
		 * leaves limit at 50 and offset at 0.
		 */
		public void reset() {
			offset = 0;
			count = 0;
			index = 0;
		}
	}

	/**
	 * One corporate-cash line of a settlement (the "cs" array): amount, price and count settled
	 * from one cash, and whether it was paid by pull-down.
	 */
	public static class SettlementFlags implements Serializable {
		public int settNo;
		public String settCd;
		public int settCash;
		public int settPrice;
		public int settCnt;
		public boolean pullDown;
	}

	/**
	 * A gift-con sale (purchased voucher) as the gift list shows it.
	 */
	public static class GiftSale implements Serializable {
		/**
		 * gftSaleNo is a long, while most record numbers elsewhere in these models are int. saleDt
		 * is an int beside the string saleDate.
		 */
		public long gftSaleNo;
		public String gdsNm;
		public String gdsCd;
		public String gdsImgUrl;
		public String voucherImgUrl;
		public String voucherUrl;
		public String barcodeCd;
		public int excPeriod;
		public String excEndDay;
		public String excBrc;
		public String gdsInfo;
		public String mesg;
		public int saleDt;
		public String saleDate;
		public String fromNm;
		public String gftSaleStatCode;
		public String mesgYn;
	}
}
