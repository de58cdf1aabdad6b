/*
 * A mutable latitude/longitude pair that can be passed through an Android Parcel. NaN in either
 * coordinate marks the point as invalid, as the INVALID constant does, and ORIGIN is the point
 * 0,0. Equality and hashing both use the exact bit values of the two coordinates.
 */
package sands.mapCoordinates.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {
	
	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
		
		@Override
		public GeoPoint createFromParcel(Parcel source) {
			return new GeoPoint(source);
		}
		
		@Override
		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};
	
	public static final GeoPoint INVALID = new GeoPoint(Double.NaN, Double.NaN);
	public static final GeoPoint ORIGIN = new GeoPoint(0.0d, 0.0d);
	
	public double latitude;
	public double longitude;

	
	public GeoPoint(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}
	
	/**
	 * Reads the values in the order writeToParcel writes them: latitude, then longitude.
	 */
	protected GeoPoint(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		GeoPoint geoPoint = (GeoPoint) o;
		
		// Double.compare treats NaN as equal to NaN, so INVALID equals itself, but 0.0 and -0.0
		// count as different.
		if (Double.compare(geoPoint.latitude, latitude) != 0) return false;
		return Double.compare(geoPoint.longitude, longitude) == 0;
	}
	
	@Override
	public int hashCode() {
		long temp;
		// Hashes the same bit patterns that equals compares, so equal points always hash alike.
		temp = Double.doubleToLongBits(latitude);
		int result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		return "Latitude: "+latitude+", Longitude: "+longitude;
	}
	
	public boolean isInvalid() {
		return Double.isNaN(latitude) || Double.isNaN(longitude);
	}
	
}
