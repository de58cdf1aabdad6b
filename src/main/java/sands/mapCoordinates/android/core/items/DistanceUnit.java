/*
 * Formats distances given in meters and areas given in square meters as text in one of six unit
 * systems. Each constant carries a code, and the public format methods switch on that code to pick
 * a private helper. Most helpers divide by a meters-per-unit factor, or by its square for areas,
 * and format the result to two decimals. The shared UnitFactory turns a list position back into a
 * constant.
 */
package sands.mapCoordinates.android.core.items;

public enum DistanceUnit {
	
	METRIC(0),
	IMPERIAL_YD_MI(1),
	MARINE(2),
	IMPERIAL_YD(3),
	IMPERIAL_MI(4),
	IMPERIAL_FT(5),
	;
	
	public static final UnitFactory FACTORY = new UnitFactory();
	
	private final int unitCode;
	
	private DistanceUnit(int unitCode) {
		this.unitCode = unitCode;
	}
	
	/**
	 * Codes 0 to 5 match the six constants, and the default branch repeats the METRIC case.
	 */
	public final String formatDistance(float meters) {
		String result;
		
		switch (unitCode) {
			case 0:
				result = this.formatMetric(meters);
				break;
			case 1:
				result = this.formatImperialYdMi(meters);
				break;
			case 2:
				result = this.formatNautical(meters);
				break;
			case 3:
				result = this.formatYards(meters);
				break;
			case 4:
				result = this.formatMiles(meters);
				break;
			case 5:
				result = this.formatFeet(meters);
				break;
			default:
				result = this.formatMetric(meters);
		}
		
		return result;
	}
	
	/**
	 * This overload narrows to float and goes through formatLength, not the switch above. METRIC
	 * and MARINE therefore print the unrounded value with " m", and every imperial unit prints
	 * feet.
	 */
	public final String formatDistance(double meters) {
		return this.formatLength((float) meters);
	}
	
	/**
	 * IMPERIAL_YD_MI takes the feet branch along with the pure imperial units. METRIC and MARINE
	 * fall to the default, which prints the float as it is, so 12.5 becomes "12.5 m".
	 */
	public final String formatLength(float length) {
		
		switch (unitCode) {
			case 3:
			case 4:
			case 5:
				return this.formatFeet(length);
			case 1:
				return this.formatFeet(length);
			default:
				return String.valueOf(length)+" m";
		}
		
	}
	
	public final String formatArea(float area) {
		String result;
		
		switch (unitCode) {
			case 0:
				result = this.formatSquareMetric(area);
				break;
			case 1:
				result = this.formatSquareImperialYdMi(area);
				break;
			case 2:
				result = this.formatSquareNautical(area);
				break;
			case 3:
				result = this.formatSquareYards(area);
				break;
			case 4:
				result = this.formatSquareMiles(area);
				break;
			case 5:
				result = this.formatSquareFeet(area);
				break;
			default:
				result = this.formatSquareMetric(area);
		}
		
		return result;
	}
	
	
	private String formatMetric(float meters) {
		// Values below 1000 stay in meters. For example, 1500 goes to formatScaled as 1500 / 1000
		// and gives "1.50 km".
		if (meters < 1000f) {
			return String.format("%.2f", meters)+" m";
		} else {
			return this.formatScaled(meters, 1000f, " km");
		}
	}
	
	private String formatImperialYdMi(float meters) {
		float mile = 1609.344f;
		
		// The unit switches at one mile: 1000 m gives 1000 / 0.9144 = "1093.61 yd", and 2000 m
		// gives "1.24 mi".
		if (meters < mile) {
			return this.formatYards(meters);
		} else {
			return this.formatMiles(meters);
		}
	}
	
	private String formatFeet(float meters) {
		float factor = 0.3048f;
		return this.formatScaled(meters, factor, " ft");
	}
	
	private String formatYards(float meters) {
		float factor = 0.9144f;
		return this.formatScaled(meters, factor, " yd");
	}
	
	private String formatMiles(float meters) {
		float factor = 1609.344f;
		return this.formatScaled(meters, factor, " mi");
	}
	
	private String formatNautical(float meters) {
		float nauticalMile = 1852f;
		// Unlike the other units, nautical miles are not rounded, so every digit of the float
		// shows.
		return String.valueOf(meters / nauticalMile)+" M";
	}
	
	private String formatScaled(float value, float factor, String suffix) {
		Float distance = value / factor;
		
		// String.format uses the default locale, so the decimal separator may be a comma.
		return String.format("%.2f", distance)+suffix;
	}
	
	
	private String formatSquareMetric(float meters) {
		// The threshold is one square kilometer. The scaling divides by 1000 twice, so 2,000,000
		// gives "2.00 km²".
		if (meters < 1000000) {
			return String.format("%.2f", meters)+" m\u00B2";
		} else {
			return this.formatScaledArea(meters, 1000f, " km");
		}
	}
	
	private String formatSquareImperialYdMi(float meters) {
		float squareMile = 2589988f;
		
		if (meters < squareMile) {
			return this.formatSquareYards(meters);
		} else {
			return this.formatSquareMiles(meters);
		}
	}
	
	private String formatSquareFeet(float meters) {
		float factor = 0.3048f;
		return this.formatScaledArea(meters, factor, " ft");
	}
	
	private String formatSquareYards(float meters) {
		float factor = 0.9144f;
		return this.formatScaledArea(meters, factor, " yd");
	}
	
	private String formatSquareMiles(float meters) {
		float factor = 1609.344f;
		return this.formatScaledArea(meters, factor, " mi");
	}
	
	private String formatSquareNautical(float meters) {
		float nauticalMile = 1852f;
		return String.valueOf((meters / nauticalMile) / nauticalMile)+" M\u00B2";
	}
	
	private String formatScaledArea(float value, float factor, String suffix) {
		// The value is divided by the factor twice because area scales with the square of the
		// length unit.
		Float distance = (value / factor) / factor;
		
		return String.format("%.2f", distance)+suffix+"\u00B2";
	}
	
	
	public static final class UnitFactory {
		
		private UnitFactory() {}
		
		public final DistanceUnit fromIndex(int type) {
			
			DistanceUnit[] units = DistanceUnit.values();
			// An index equal to or greater than the number of constants falls back to METRIC.
			return type >= units.length ? DistanceUnit.METRIC : units[type];
		}
		
	}
	
}
