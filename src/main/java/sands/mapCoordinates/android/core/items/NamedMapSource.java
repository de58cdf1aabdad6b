package sands.mapCoordinates.android.core.items;

/**
 * Holds a map source together with the name shown for it.
 */
public final class NamedMapSource<T> {

	private final T mapSource;
	private final String mapName;
	
	/**
	 * Neither argument is checked, so toString returns null if mapName is null.
	 */
	public NamedMapSource(T mapSource, String mapName) {
		this.mapSource = mapSource;
		this.mapName = mapName;
	}
	
	public T getMapSource() {
		return mapSource;
	}
	
	@Override
	public String toString() {
		return mapName;
	}
	
}
