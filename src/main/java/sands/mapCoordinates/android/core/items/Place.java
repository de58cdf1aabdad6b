/*
 * Holds a map location together with its name, alias, altitude, accuracy, timestamp, description,
 * favorite flag and pre-formatted coordinate strings. It can be built from coordinates, another
 * Place, a Parcel or JSON. It can be written back to a Parcel or to JSON under fixed keys, so the
 * Parcel read and write orders must stay in step, and so must the JSON key names. Equality and
 * hashing use only the location, and copyFrom relies on this to decide whether to take the other
 * place's coordinates. The class also serves as an osmdroid IGeoPoint.
 */
package sands.mapCoordinates.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

import sands.mapCoordinates.android.util.AppUtils;

public class Place implements Parcelable, org.osmdroid.api.IGeoPoint {
	
	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		
		@Override
		public Place createFromParcel(Parcel source) {
			return new Place(source);
		}
		
		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
		
	};
	
	/**
	 * These defaults remain when a JSON constructor receives null, empty or unparsable input.
	 * dateTime alone starts as null, which getDateTime reports as an empty string.
	 */
	private GeoPoint location = GeoPoint.ORIGIN;
	private String name = "";
	private String alias = "";
	private String rawCoordinates = "";
	private String rawCoordinatesLabeled = "";
	private String description = "";
	private boolean favorite;
	private double altitude;
	private float accuracy;
	private String dateTime;
	
	/**
	 * The field order must match writeToParcel exactly. A Parcel carries no names, so moving one
	 * read shifts every later value.
	 */
	public Place(Parcel in) {
		double lat = in.readDouble();
		double lon = in.readDouble();
		this.location = new GeoPoint(lat, lon);
		this.name = in.readString();
		this.alias = in.readString();
		this.altitude = in.readDouble();
		this.accuracy = in.readFloat();
		this.dateTime = in.readString();
		this.rawCoordinates = in.readString();
		this.rawCoordinatesLabeled = in.readString();
		this.description = in.readString();
		this.favorite = in.readByte() == 1;
	}
	
	/**
	 * Invalid JSON is only logged, and every field keeps its default.
	 */
	public Place(String json) {
		if (json == null || "".equals(json)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			this.loadFromJson(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Place(JSONObject obj) {
		if (obj == null) {
			return;
		}
		
		this.loadFromJson(obj);
	}
	
	public Place(GeoPoint location, String name) {
		this.location = location;
		this.name = name;
	}
	
	/**
	 * copyFrom sees this new object at ORIGIN, so a source at the exact origin leaves the raw
	 * coordinate strings empty in the copy. Otherwise the copy shares the source's GeoPoint
	 * object.
	 */
	public Place(Place place) {
		this.copyFrom(place);
	}
	
	/**
	 * Double.parseDouble throws NumberFormatException for non-numeric text.
	 */
	public Place(String latitude, String longitude) {
		this(new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)), "");
	}
	
	public Place(double latitude, double longitude) {
		this(new GeoPoint(latitude, longitude), "");
	}
	
	public Place(GeoPoint location) {
		this(location, "");
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.location.latitude);
		dest.writeDouble(this.location.longitude);
		dest.writeString(this.name);
		dest.writeString(this.alias);
		dest.writeDouble(this.altitude);
		dest.writeFloat(this.accuracy);
		dest.writeString(this.dateTime);
		dest.writeString(this.rawCoordinates);
		dest.writeString(this.rawCoordinatesLabeled);
		dest.writeString(this.description);
		dest.writeByte((byte) (this.favorite ? 1 : 0));
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setLocation(GeoPoint location) {
		this.location = location;
	}
	
	@Override
	public double getLatitude() {
		// A null location reads as 0,0 here and in the getters below.
		return null == this.location ? 0.0 : this.location.latitude;
	}
	
	@Override
	public double getLongitude() {
		return null == this.location ? 0.0 : this.location.longitude;
	}
	
	@Override
	public int getLatitudeE6() {
		// The cast truncates toward zero, so 45.1234567 gives 45123456.
		return (int) (this.getLatitude() * 1E6);
	}
	
	@Override
	public int getLongitudeE6() {
		return (int) (this.getLongitude() * 1E6);
	}
	
	public String getLatitudeText() {
		return null == this.location ? "0" : Double.toString(AppUtils.roundCoordinate(this.location.latitude));
	}
	
	public String getLongitudeText() {
		return null == this.location ? "0" : Double.toString(AppUtils.roundCoordinate(this.location.longitude));
	}
	
	public String getCoordinatesText() {
		return this.getLatitudeText()+", "+this.getLongitudeText();
	}
	
	public double getAltitude() {
		return this.altitude;
	}
	
	public void setAltitude(double altitude) {
		try {
			// Rounds half-even to two decimals from the exact binary value of the double, so
			// 123.456 becomes 123.46. NaN or infinity makes BigDecimal throw, and the altitude
			// then becomes 0.0.
			this.altitude = new BigDecimal(altitude)
					.setScale(2, RoundingMode.HALF_EVEN)
					.doubleValue();
		} catch (Exception e) {
			this.altitude = 0.0;
		}
	}
	
	public boolean hasAltitude() {
		// Zero and negative altitudes count as absent, just as NaN does.
		return !Double.isNaN(this.altitude) && this.altitude > 0;
	}
	
	public String getAltitudeText() {
		return String.valueOf(this.altitude);
	}
	
	public String getAlias() {
		return this.alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public boolean isFavorite() {
		return this.favorite;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	@Override
	public String toString() {
		// Without an alias the text reads "name; Latitude: …". With an alias it reads "alias -
		// name; …".
		String label = (this.alias.isEmpty()) ? this.name+"; " : this.alias+" - "+this.name+"; ";
		if (null != this.location) {
			return label+this.location;
		}
		return label;
	}
	
	public void loadFromJson(JSONObject obj) {
		// optDouble yields NaN for a missing key, so a record without coordinates gets an invalid
		// location, and a missing altitude becomes NaN. optString yields an empty string for a
		// missing key.
		this.location = new GeoPoint(obj.optDouble("latitude"), obj.optDouble("longitude"));
		this.name = obj.optString("address");
		this.alias = obj.optString("alias");
		this.favorite = obj.optBoolean("isFavorite");
		this.altitude = obj.optDouble("altitude");
		// When the key is absent, accuracy keeps its previous value.
		Number accuracy = (Number) obj.opt("accuracy");
		if (null != accuracy) {
			this.accuracy = accuracy.floatValue();
		}
		this.dateTime = obj.optString("date_time");
		this.rawCoordinates = obj.optString("raw_converted_coordinates");
		this.rawCoordinatesLabeled = obj.optString("raw_converted_coordinates_labeled");
		this.description = obj.optString("description");
	}
	
	public JSONObject toJson() {
		if (this.location == null) {
			// A null location is replaced on the object itself, not just in the output.
			this.location = new GeoPoint(0d, 0d);
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("address", this.name);
			obj.putOpt("alias", this.alias);
			obj.putOpt("latitude", this.location.latitude);
			obj.putOpt("longitude", this.location.longitude);
			obj.putOpt("isFavorite", this.favorite);
			// JSON has no NaN: a missing altitude stays missing.
			obj.putOpt("altitude", Double.isNaN(this.altitude) ? null : this.altitude);
			obj.putOpt("accuracy", this.accuracy);
			obj.putOpt("date_time", this.dateTime);
			obj.putOpt("raw_converted_coordinates", this.rawCoordinates);
			obj.putOpt("raw_converted_coordinates_labeled", this.rawCoordinatesLabeled);
			obj.putOpt("description", this.description);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public String toJsonString() {
		return this.toJson().toString();
	}
	
	public void copyFrom(Place that) {
		if (null == that) {
			return;
		}
		
		this.name = that.name;
		this.alias = that.alias;
		// equals compares only locations, so the location and both raw strings are copied only
		// when the two locations differ. Otherwise this object keeps its own formatted strings.
		if (!this.equals(that)) {
			this.location = that.location;
			this.rawCoordinates = that.rawCoordinates;
			this.rawCoordinatesLabeled = that.rawCoordinatesLabeled;
		}
		this.favorite = that.favorite;
		// A zero altitude in the source counts as unset and does not overwrite this one.
		if (0 != that.altitude) {
			this.altitude = that.altitude;
		}
		this.accuracy = that.accuracy;
		this.dateTime = that.dateTime;
		this.description = that.description;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the location, matching equals. Places with the same coordinates but
		// different names therefore count as the same key in sets and maps.
		result = prime * result + ((this.location == null) ? 0 : this.location.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		Place other = (Place) obj;
		
		if (null == this.location) {
			return null == other.location;
		} else {
			return this.location.equals(other.location);
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		Place that = (Place) super.clone();
        that.setLocation(new GeoPoint(this.location.latitude, this.location.longitude));
		return that;
	}
	
	public float getAccuracy() {
		return this.accuracy;
	}
	
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
	
	/**
	 * The exact origin and an invalid point are treated as no location.
	 */
	public boolean hasLocation() {
		return null != this.location && !this.location.isInvalid() && (this.location.latitude != 0 || this.location.longitude != 0);
	}
	
	public org.osmdroid.util.GeoPoint toLatLng() {
		// Builds a new osmdroid point on every call, so changes made to it do not reach this
		// place.
		return new org.osmdroid.util.GeoPoint(this.location.latitude, this.location.longitude);
	}
	
	public GeoPoint getLocation() {
		return location;
	}
	
	public String getDateTime() {
		return null == this.dateTime ? "" : dateTime;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public boolean hasDateTime() {
		return null != this.dateTime && !"".equals(this.dateTime);
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDisplayText() {
		// Prefers the labeled converted coordinates and falls back to the rounded decimal pair
		// when they are empty.
		return this.rawCoordinatesLabeled.isEmpty() ? this.getCoordinatesText() : this.rawCoordinatesLabeled;
	}

	public String getRawCoordinates() {
		return rawCoordinates;
	}

	public void setRawCoordinates(String rawCoordinates) {
        this.rawCoordinates = rawCoordinates;
    }

    public void setRawCoordinatesPair(String raw, String rawLabeled) {
        this.rawCoordinatesLabeled = rawLabeled;
        this.rawCoordinates = raw;
    }

    /**
     * Appends the description after toString's label and location, separated by a single space.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.toString());
        sb.append(" ");
        sb.append(this.getDescription());
        return sb.toString();
    }

}
