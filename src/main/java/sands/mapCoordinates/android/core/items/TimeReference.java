/*
 * Maps the codes 0 to 2 to local, GMT or map time references, and any other code falls back to
 * LOCAL.
 */
package sands.mapCoordinates.android.core.items;

public enum TimeReference {
	
	LOCAL(0),
	GMT(1),
	MAP(2)
	;
	
	public final int code;
	
	private TimeReference(int code) {
		this.code = code;
	}
	
	public static TimeReference fromCode(int code) {
		for (TimeReference ref : TimeReference.values()) {
			if (code == ref.code) {
				return ref;
			}
		}
		return LOCAL;
	}

}
