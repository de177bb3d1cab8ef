package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Models {

	/**
	 * These level and code values are public static fields and are not final, so any caller can
	 * reassign them at runtime for every user of the class.
	 */
	public static int LEVEL_ONE = 1;
	public static int LEVEL_TWO = 2;
	public static int LEVEL_THREE = 3;
	public static int LEVEL_FOUR = 4;

	public static String CODE_ONE = "00001";
	public static String CODE_TWO = "00002";
	public static String CODE_THREE = "00003";
	public static String CODE_FOUR = "00004";

	public static String FLAG_YES = "Y";
	/**
	 * This holds the same text as CODE_ONE. The two are separate fields, so reassigning one does
	 * not change the other.
	 */
	public static String CODE_ONE_ALT = "00001";

	/**
	 * This holds the same text as FLAG_YES, kept as a separate mutable field.
	 */
	public static String FLAG_YES_ALT = "Y";
	public static String CODE_ELEVEN = "00011";
	public static String CODE_TWELVE = "00012";

	/**
	 * Serializable records like this one carry no serialVersionUID. Changing their fields changes
	 * the computed stream identity, and previously serialized data may then fail to deserialize.
	 */
	public static class HistoryRecord implements Serializable {
		public int id;
		public int type;
		public String title;
		public String author;
		public String source;
		public long createdAt;
		public String url;
		public String summary;
		public long updatedAt;
		public String state;
		/**
		 * A raw ArrayList is used, so the element type is not checked. Its elements must
		 * themselves be serializable for the record to serialize.
		 */
		public ArrayList entries;
	}

	public static class ItemSummary implements Serializable {
		public int id;
		public String name;
		public float price;
		public int quantity;
	}

	public static class CodeRange implements Serializable {
		public String code;
		public int min;
		public int max;
	}

	public static class TagEntry implements Serializable {
		public String tag;
		public int weight;
	}

	public static class OrderRecord implements Serializable {
		public ArrayList lines;
		public int id;
		public int type;
		public String region;
		public int status;
		public int count;
		public long due;
		public String customer;
		public String code;
		public String phone;
		public String source;
		public long timestamp;
		public String channel;
		public int priority;
		public String address;
		public String memo;
		public String note;
		public ArrayList tags;
		public ArrayList payments;
	}

	public static class SizeRange implements Serializable {
		public int min;
		public int max;
	}

	public static class RangedItem implements Serializable {
		public int id;
		public String name;
		public String description;
		public String unit;
		public SizeRange range;
	}

	public static class TypedLabel implements Serializable {
		public int id;
		public int type;
		public String label;
	}

	public static class GroupEntry implements Serializable {
		public int id;
		public int type;
		public int count;
		public String name;
		public TypedLabel label;
		public ArrayList items;
	}

	public static class SessionRecord implements Serializable {
		public String token;
		public String userId;
		public long expiresAt;
	}

	public static class AddressRecord implements Serializable {
		public String line1;
		public String line2;
		public String city;
		public String zip;
		public String country;
	}

	public static class CredentialRecord implements Serializable {
		public String username;
		public String password;
		public int type;
	}

	public static class MediaRecord implements Serializable {
		public int id;
		public int type;
		public String path;
		public long duration;
		public long size;
		public long modifiedAt;
		public String title;
		public int orientation;
		public String artist;
		public String album;
		public String mime;
		public String thumbnail;
		public String year;
		public String genre;
		public String checksum;
		public ArrayList tags;
	}

	public static class KeyValuePair implements Serializable {
		public String key;
		public String value;
	}

	public static class ProductRecord implements Serializable {
		public long updatedAt;
		public String tag1;
		public String tag2;
		public String tag3;
		public String tag4;
		public int id;
		public int type;
		public String sku;
		public String name;
		public String brand;
		public String category;
		public String imageUrl;
		public long priceCents;
		public int stock;
		public int minStock;
		public String thumbUrl;
		public String description;
		public String currency;
		public String colorCode;
		public String sizeCode;
		public String unit;
		public int rating;
		public long createdAt;
		/**
		 * Defaults to visible when a record is newly constructed.
		 */
		public boolean hidden = false;
	}

	public static class IntRange implements Serializable {
		public int start;
		public int end;
	}

	public static class PaymentRecord implements Serializable {
		public int id;
		public String holder;
		public int method;
		public int status;
		public String cardNo;
		public String txId;
		public String currency;
		public int expMonth;
		public int expYear;
	}

	public static class SubscriptionRecord implements Serializable {
		public int id;
		public int plan;
		public int status;
		public String channel;
		public int renewals;
		public String reference;
		public int period;
		public long startAt;
		public String note;
		public long endAt;
	}

	public static class QuerySlot implements Serializable {
		public int id;
		public String key;
		public String value;
	}

	public static class CouponRecord implements Serializable {
		public int id;
		public String code;
		public int percent;
		public String expires;
	}

	public static class CategoryRecord implements Serializable {
		public int id;
		public String name;
		public String slug;
		public ArrayList children;
	}

	public static class GroupRecord implements Serializable {
		public String name;
		public ArrayList members;
	}

	public static class NoteRecord implements Serializable {
		public int id;
		public String title;
		public String body;
	}

	public static class BadgeRecord implements Serializable {
		public int id;
		public String name;
		public int level;
	}

	public static class ListPair implements Serializable {
		public ArrayList left;
		public ArrayList right;
	}

	public static class InvoiceRecord implements Serializable {
		public int id;
		public int status;
		public String number;
		public int year;
		public int month;
		public int day;
		public String customer;
		public String address;
		public String city;
		public String zip;
		public String country;
		public long amount;
		public String currency;
		public long tax;
		public String notes;
	}

	public static class TransactionRecord implements Serializable {
		public int id;
		public int status;
		public String reference;
		public long timestamp;
		public int method;
		public String currency;
		public long amountCents;
		public String from;
		public String to;
		public String memo;
	}

	public static class DeviceRecord implements Serializable {
		public String model;
		public String osVersion;
		public String carrier;
		public int battery;
		public String locale;
		public String serial;
		public String imei;
		public int width;
		public int height;
		public boolean rooted;
	}

	public static class TransferRecord implements Serializable {
		public int id;
		public String from;
		public String to;
		public long amount;
		public long fee;
		public long timestamp;
		public String memo;
		public int channel;
		public int status;
		public int retries;
		public ArrayList steps;
	}

	public static class UserLink implements Serializable {
		public String url;
		public String label;
	}

	public static class UserProfileRecord implements Serializable {
		public String name;
		public String email;
		public String phone;
		public String avatar;
		public int age;
	}

	public static class AccountRecord implements Serializable {
		public int id;
		public String name;
		public long createdAt;
		public long updatedAt;
		public String tier;
		public int level;
		public int points;
		public int status;
		public UserProfileRecord profile;
		public UserLink link;
	}

	public static class PlanRecord implements Serializable {
		public int id;
		public String name;
		public int price;
	}

	public static class PlanDetail implements Serializable {
		public String name;
		public int seats;
		public int storage;
		public int days;
		public PlanRecord plan;
		/**
		 * The boxed Boolean allows a third, null state besides true and false. Unboxing it without
		 * a check throws NullPointerException.
		 */
		public Boolean trial;
	}

	public static class FlagRecord implements Serializable {
		public long timestamp;
		public int code;
		public boolean enabled = false;
		public boolean visible = false;
	}

	public static class SettingsRecord implements Serializable {
		public int id;
		public String locale;
		public String owner;
		public int theme;
		public String key;
		public boolean enabled;
		public String value;
		public int scope;
		public String timezone;
		public boolean notify;
		public String pin;
		public String avatar;
	}

	/**
	 * This does not implement Serializable, so it cannot be placed inside any of the serializable
	 * records.
	 */
	public static class Position {
		public int index;
		public String label;
		public boolean selected;
	}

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
		/**
		 * A new config starts enabled.
		 */
		public boolean enabled = true;
	}

	public static class ContactInfo {
		public String name;
		public String phone;
		public String email;
		public int age;
		public String address;
		public String city;
		public String zip;
	}

	public static class EventDay implements Serializable {
		public String date;
	}

	public static class Point2 {
		public int x;
		public int y;
		public String label;

		/**
		 * A two-argument point gets the label "N" by default.
		 */
		public Point2(int x, int y) {
			this(x, y, "N");
		}

		public Point2(int x, int y, String label) {
			this.x = x;
			this.y = y;
			this.label = label;
		}
	}

	public static class TimeSlot implements Serializable {
		public int id;
		public int start;
		public int end;
		public String label;
	}

	public static class ReviewRecord implements Serializable {
		public int id;
		public String author;
		public String title;
		public String body;
		public boolean verified;
		public String date;
		public String source;
		public int rating;
		public int helpful;
		public String reply;
	}

	public static class OfferRecord implements Serializable {
		public int id;
		public long validUntil;
		public int discount;
		public String code;
		public String title;
		public int minSpend;
		public String image;
		public String terms;
		public int usesLeft;
		public int usesTotal;
		public int status;
		public String channel;
		public ArrayList products;
		public String region;
		public String segment;
		/**
		 * Starts out with no link attached. Link is serializable, so the field survives
		 * serialization.
		 */
		public Link link = null;
	}

	public static class Token implements Serializable {
		/**
		 * These type codes are mutable static strings and can be reassigned at runtime.
		 */
		public static String TYPE_ONE = "01";
		public static String TYPE_TWO = "02";

		public String value;
		public String type;
		public String expiry;

		public Token(String value, String type, String expiry) {
			this.value = value;
			this.type = type;
			this.expiry = expiry;
		}

		/**
		 * The no-argument constructor leaves every field null.
		 */
		public Token() {}
	}

	public static class AddressBook implements Serializable {
		public String line1;
		public String line2;
		public String city;
		public String state;
		public String zip;
		public String country;
		public int type;
		public String phone;
		public String email;
		public String name;
		public int primary;
		public String label;
		public String lat;
		public String lng;
		/**
		 * Defaults to an empty string rather than null, so it can be used without a null check.
		 */
		public String nickname = "";
	}

	public static class Link implements Serializable {
		public String url;
		public String title;
	}

	public static class StatusRecord implements Serializable {
		public int code;
		public String message;
		public int retries;
		public boolean failed = false;
	}

	public static class ShippingRecord implements Serializable {
		public int id;
		public String carrier;
		public int status;
		public int cost;
		public int days;
		public String trackingNo;
		public String to;
		public int weight;
		public String from;
		public String note;
		public ArrayList items;
		public String service;
		/**
		 * A primitive int array serializes directly, and a null reference serializes as null.
		 */
		public int[] sizes;
	}

	public static class OptionalTexts implements Serializable {
		/**
		 * All the strings start as null, meaning not set.
		 */
		public String first = null;
		public String second = null;
		public String third = null;
	}

	public static class OptionalQuad implements Serializable {
		public String first = null;
		public String second = null;
		public String third = null;
		public String fourth = null;
	}

	public static class OptionalPair implements Serializable {
		public String first = null;
		public String second = null;
	}

	public static class Dimensions implements Serializable {
		public int width;
		public int height;
		public int depth;
		public String unit;
	}

	public static class GeoRecord implements Serializable {
		public String lat;
		public String lng;
		public String city;
		public int zoom;
	}

	public static class MetaRecord implements Serializable {
		public int id;
		public int version;
		public String key;
	}

	public static class CountRecord implements Serializable {
		public int id;
		public String label;
		public int count;
		public int min;
		public int max;
	}

	public static class Bucket implements Serializable {
		public int id;
		public String name;
		/**
		 * The list is created eagerly, so entries is non-null on every new instance.
		 */
		public ArrayList entries = new ArrayList();
	}

	public static class OrderDetail implements Serializable {
		public String source;
		public String label;
		public float weight;
		public int priority;
		public Link link;
		public MetaRecord meta;
		public GeoRecord geo;
		public Dimensions dims;
		public String number;
		public int id;
		public String ref;
		public String customer;
		public long createdAt;
		public int status;
		public String carrier;
		public String trackingNo;
		public String note;
		public int parts;
		public String region;
		public int channel;
		public String code;
		public Bucket bucket;
		public OptionalPair pair;
		public String memo;
		public long updatedAt;
		/**
		 * These lists are allocated up front, so callers can add to them without a null check.
		 */
		public ArrayList lines = new ArrayList();
		public ArrayList payments = new ArrayList();
		public ArrayList refunds = new ArrayList();
	}

	public static class ProfileRecord implements Serializable {
		public int id;
		public String name;
		public int age;
		public int points;
		public int level;
		public boolean verified;
		/**
		 * The bio starts as an empty string and badges as an empty list. A fresh profile therefore
		 * has no null in those two fields.
		 */
		public String bio = "";
		public ArrayList badges = new ArrayList();
		public Link link = null;
	}

	public static class Size2 {
		public int width;
		public int height;

		public Size2(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class Counter3 {
		public int first;
		public int second;
		public int third;
	}

	public static class ItemRecord implements Serializable {
		public int quantity;
		public String sku;
		public int id;
		public String name;
		public String note;
		public String unit;
		/**
		 * Each record gets its own Address instances, so the ship-to and bill-to addresses never
		 * share one object when freshly built.
		 */
		public Address shipTo = new Address();
		public Address billTo = new Address();
	}

	public static class DetailRecord implements Serializable {
		public int views;
		public int id;
		public int rank;
		public String title;
		public String subtitle;
		public String body;
		public String summary;
		public String thumbnail;
		public String coverUrl;
		public String link;
		public boolean featured;
		public String date;
		public String author;
		public String source;
		public int type;
		public boolean pinned;
		public boolean locked;
		public boolean archived;
		public boolean draft;
		/**
		 * The owner and editor each start as a separate empty Address.
		 */
		public Address owner = new Address();
		public Address editor = new Address();
	}

	public static class EventRecord implements Serializable {
		public String url;
		public String status;
		public boolean allDay;
		public boolean repeats;
		public int repeatCount;
		public String ticketPrice;
		public String tags;
		public int id;
		public String title;
		public String description;
		public String date;
		public String time;
		public String start;
		public String end;
		public String location;
		public String address;
		public int priority;
		public int capacity;
		public String city;
		public String venue;
		public String organizer;
		public String category;
		public int attendees;
		public String imageUrl;
		public boolean cancelled = false;
	}

	public static class LabelParcel implements Parcelable {
		/**
		 * The creator rebuilds instances through the Parcel constructor. Android looks up the
		 * field named CREATOR by reflection, so the field must stay public, static and named
		 * exactly this.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public LabelParcel createFromParcel(Parcel in) {
				return new LabelParcel(in);
			}

			public LabelParcel[] newArray(int size) {
				return new LabelParcel[size];
			}
		};
		public String label;
		public String value;

		public LabelParcel(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * The label is read before the value, matching writeToParcel. A string written as null
		 * reads back as null.
		 */
		private void readFromParcel(Parcel in) {
			this.label = in.readString();
			this.value = in.readString();
		}

		/**
		 * Returns no special content flags, since only strings are written.
		 */
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(label);
			out.writeString(value);
		}

		public LabelParcel() {}
	}

	public static class FlagPair implements Serializable {
		public int id;
		public String name;
		public boolean enabled;

		public FlagPair(int id, String name, boolean enabled) {
			this.id = id;
			this.name = name;
			this.enabled = enabled;
		}
	}

	public static class FlagPairParcel implements Serializable {
		public int id;
		public String name;
		public boolean enabled;

		public FlagPairParcel(int id, String name, boolean enabled) {
			this.id = id;
			this.name = name;
			this.enabled = enabled;
		}
	}

	public static class GeoPoint implements Parcelable {
		public double lat;
		public double lng;

		public GeoPoint(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Latitude then longitude, each as a double. Both values round-trip through the parcel
		 * without loss.
		 */
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeDouble(lat);
			out.writeDouble(lng);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public GeoPoint createFromParcel(Parcel in) {
				return new GeoPoint(in);
			}

			public GeoPoint[] newArray(int size) {
				return new GeoPoint[size];
			}
		};

		/**
		 * The latitude is read before the longitude, matching the write order. Swapping either
		 * side silently exchanges the coordinates.
		 */
		private void readFromParcel(Parcel in) {
			this.lat = in.readDouble();
			this.lng = in.readDouble();
		}
		public GeoPoint(Parcel in) {
			readFromParcel(in);
		}
	}

	public static class TripRecord implements Serializable {
		/**
		 * The boxed Integer allows null for a status that has not been set.
		 */
		public Integer status;
		public GeoPoint origin;
		public ArrayList legs;
		public int passengers;
		public int id;
		public String date;
		public String time;
		public String from;
		public double distance;
		public double duration;
		public String to;
		public String driver;
		public String vehicle;
		public int seats;
		public String plate;
		public ArrayList stops;
		public boolean shared;
		public String note;
		public float price;
		public int rating;
		/**
		 * These strings default to empty rather than null.
		 */
		public String phone = "";
		public String email = "";
		public String name = "";
		public String code = "";
		public String memo = "";
		public String region = "";
		public String channel = "";
	}

	public static class PlaceParcel implements Parcelable {
		public int id;
		public String name;
		public String address;
		public String city;
		public String country;
		public int zipCode;
		public double lat;
		public double lng;
		public Integer rating;

		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written in a fixed order that readFromParcel replays. Nothing is tagged, so
		 * both methods have to change together.
		 */
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(name);
			out.writeString(address);
			out.writeString(city);
			out.writeString(country);
			out.writeInt(zipCode);
			out.writeDouble(lat);
			out.writeDouble(lng);
			out.writeInt(rating);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public PlaceParcel createFromParcel(Parcel in) {
				return new PlaceParcel(in);
			}

			public PlaceParcel[] newArray(int size) {
				return new PlaceParcel[size];
			}
		};

		/**
		 * Must stay in step with writeToParcel, including the order of the ints, strings and
		 * doubles. A mismatch is not detected and leaves every following field misread.
		 */
		private void readFromParcel(Parcel in) {
			this.id = in.readInt();
			this.name = in.readString();
			this.address = in.readString();
			this.city = in.readString();
			this.country = in.readString();
			this.zipCode = in.readInt();
			this.lat = in.readDouble();
			this.lng = in.readDouble();
			// The stored int is boxed into rating. A value read back from a parcel is therefore
			// always non-null.
			this.rating = in.readInt();
		}
		public PlaceParcel(Parcel in) {
			readFromParcel(in);
		}

		public PlaceParcel() {}
	}

	public static class Metrics {
		public String name;
		public int width;
		public int height;
		public int depth;
	}

	public static class Event {
		public int id;
		public int type;
		public String title;
		public String venue;
		/**
		 * The boxed Long allows null when no time is known.
		 */
		public Long time;
		public boolean allDay;
	}

	public static class Wrapper {
		public String title;
		public GroupEntry group;
		public ScoredRecord scored;
	}

	/**
	 * Uses the raw Comparable, so compareTo accepts any Object and casts it. Passing anything
	 * other than a ScoredRecord throws ClassCastException.
	 */
	public static class ScoredRecord implements Comparable {
		public int id;
		public String name;
		public String label;
		public String tag;
		public long score;

		// Higher scores sort first
		public int rank(ScoredRecord other) {
			return score < other.score ? 1 : -1;
		}

		public int compareTo(Object o) {
			return rank((ScoredRecord) o);
		}
	}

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

	public static class TagHolder {
		public String tag;
	}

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
		public TagHolder tagHolder;
	}

	public static class VenueParcel implements Parcelable {
		public int id;
		public String name;
		public String address;
		public String city;
		public String zip;
		public String phone;
		public String website;
		public PhotoParcel photo;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(name);
			out.writeString(address);
			out.writeString(city);
			out.writeString(zip);
			out.writeString(phone);
			out.writeString(website);
			// Writes the nested photo along with its class name. A null photo is written as a null
			// marker and comes back as null on the read side.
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

		/**
		 * The order here mirrors writeToParcel one to one. The photo comes last and is read with
		 * this class's loader, so the nested creator can be found when unparcelling.
		 */
		private void readFromParcel(Parcel in) {
			this.id = in.readInt();
			this.name = in.readString();
			this.address = in.readString();
			this.city = in.readString();
			this.zip = in.readString();
			this.phone = in.readString();
			this.website = in.readString();
			this.photo = (PhotoParcel) in.readParcelable(VenueParcel.class.getClassLoader());
		}
		public VenueParcel(Parcel in) {
			readFromParcel(in);
		}

		public VenueParcel() {}
	}

	public static class VenueDetail {
		public float rating;
		public String openHours;
		public String closeHours;
		public String name;
		public int capacity;
		public String address;
		public String city;
		public String region;
		public double lat;
		public double lng;
		public String phone;
		public String type;
		public int floors;
		public String description;
		public String zip;
		public String country;
		public String email;
		public String fax;
		public String website;
		public String social;
		public String photos;
		public String amenities;
		public String parking;
		public String access;
		public String notes;
		public String rules;
		public String policy;
		public String language;
		public String timezone;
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
			// The flag is written as a one-element boolean array because Parcel has no
			// single-boolean write here. The read side has to unpack it from the same array shape.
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

		/**
		 * Reads fields in exactly the order writeToParcel writes them, since a parcel carries no
		 * field names. Adding, removing or reordering a field on one side only shifts every later
		 * read onto the wrong bytes.
		 */
		private void readFromParcel(Parcel in) {
			this.url = in.readString();
			this.thumb = in.readString();
			this.caption = in.readString();
			this.credit = in.readString();
			this.width = in.readInt();
			this.height = in.readInt();
			// The one-element array has to be allocated before the read. readBooleanArray fills an
			// existing array and expects the stored length to match it, and writeToParcel always
			// writes a length of one.
			boolean[] bvals = new boolean[1];
			in.readBooleanArray(bvals);
			this.portrait = bvals[0];
		}
		public PhotoParcel(Parcel in) {
			readFromParcel(in);
		}
	}

	public static class Counters {
		public int pending = 0;
		public int completed = 0;
		public int cancelled = 0;
	}

	public static class State {
		/**
		 * Each State owns a fresh Counters instance, so states never share counts.
		 */
		public Counters counters = new Counters();
		public int status = 0;
		public int retries = 0;
		public boolean active = false;
	}

	public static class Pair2 {
		public int first;
		public int second;
	}

	public static class TicketRecord implements Serializable {
		public int id;
		public String code;
		public String title;
		public int type;
		public String venue;
		public int quantity;
		public String date;
		public String section;
		public String row;
		public String seat;
		public String gate;
		public String price;
		public String currency;
		public String status;
		public String holder;
		public String time;
	}

	public static class TicketSummary implements Serializable {
		public int id;
		public String title;
		public String venue;
		public int total;
		public int sold;
		public int count;
		public String city;
		public String date;
		public String time;
		public String code;
		public String image;
		public String link;
	}

	public static class TicketDetail implements Serializable {
		public int id;
		public String title;
		public String code;
		public int row;
		public int seat;
		public String venue;
		public String date;
		public String time;
		public String section;
		public String gate;
		public int price;
	}

	public static class ItemList implements Serializable {
		/**
		 * The list is allocated eagerly, so items is never null on a new instance.
		 */
		public ArrayList items = new ArrayList();
	}

	public static class NoticeRecord implements Serializable {
		public int id;
		public String title;
		public String body;
		public String link;
		public int priority;
	}

	public static class ToggleRecord implements Serializable {
		public int id;
		public String name;
		public int value;
		public boolean on;
	}

	public static class IdName implements Serializable {
		public int id;
		public String name;
	}

	public static class NameBundle implements Serializable {
		public int id;
		public String first;
		public String last;
		public String nick;
	}

	public static class Address implements Serializable {
		public int id;
		public String line1;
		public String line2;
		public String city;
		public String zip;
	}

	public static class PlaceDetail {
		public int id;
		public String name;
		public String state;
		public String city;
		public String street;
		public String zip;
		public String country;
		public String phone;
		public String web;
		/**
		 * Starts with an empty Address object rather than null.
		 */
		public Address address = new Address();
	}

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

	public static class TimeRecord {
		/**
		 * The limit defaults to 20, and reset leaves it unchanged.
		 */
		public int limit = 20;
		public int offset;
		public int count;
		public int index = 0;

		/**
		 * Calls reset so that construction and later reuse start from the same state. The limit is
		 * left at its initialiser of 20, because reset does not touch it.
		 */
		public TimeRecord() { reset(); }

		/**
		 * Clears the offset, count and index back to zero. The limit is kept, so one page size
		 * carries across repeated resets.
		 */
		public void reset() {
			offset = 0;
			count = 0;
			index = 0;
		}
	}
}
