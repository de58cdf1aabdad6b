package sands.mapCoordinates.android.core.items;

public enum CoordinateFormat {
	
	NONE(-1),
	DMS(0),
	DM(1),
	DD(2),
	MGRS(3),
	UTM(4),
	W3W(5),
	GEOREF(6),
	PLUSCODE(7);
	
	/**
	 * How many formats the enter-coordinates dialog offers: the codes 0 (DMS) to 4 (UTM).
	 */
	public static final int count = 5;
	
	public final int code;
	
	private CoordinateFormat(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the format whose code matches; any unknown code, including NONE's -1 only if matched
	 * exactly, falls back to DMS.
	 */
	public static CoordinateFormat fromCode(int code) {
		for (CoordinateFormat format : CoordinateFormat.values()) {
			if (code == format.code) {
				return format;
			}
		}
		return DMS;
	}

}
