package sands.mapCoordinates.android.widgets.mapProviders;

import java.util.ArrayList;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.core.items.NamedMapSource;

/**
 * Concrete map providers must implement this interface and provide the data
 * available in each map provider variant
 */
public interface MapProvider<T> {
	/**
	 * Here we will return the items suitable to be used as the data for the adapters
	 * or elsewhere.
	 */
	ArrayList<NamedMapSource<T>> getItems();

	/**
	 * Return the tag of the map fragment that shows this provider.
	 */
	String getFragmentTag();

	/**
	 * Return the name of the map provider
	 */
	String getName();

	/**
	 * Return the index of the selected map type, read once from the preference key.
	 */
	int getMapTypeIndex();	
		
	/**
	 * Return the resource id of the icon used when displaying the items in UI
	 */	
	int getIconResource();
	
	/**
	 * Select the map type at this index and store it under the preference key.
	 */
	void setMapTypeIndex(int index);
	
	/**
	 * The preference key with which the index of the selected item will be stored and retrieved from.
	 * We already have default implementations for reading/writing the index from the object.
	 */
	String getPreferenceKey();

	/**
	 * A reference to this map provider's selected index. Here we will store and load
	 * from the preference key.
	 */
	int getIndex();
	
	/**
	 * Utility not exactly a helper just some static utils methods.
	 */
	public static final class MapProviderHelper
	{
		/**
		 * This is useful when you have an implementation of {@link MapProvider}
		 * This retrieves and returns the index associated preference key but it doesn't retrieve it each time but only
		 * once , as a consequence all subsequent calls to {@link MapProvider#getIndex()} will return the same value
		 *
		 * Default implementation for {@link MapProvider#getIndex()}
		 */
		static public <T> int restoreIndex(MapProvider<T> provider)
		{
			// A negative index means "not loaded yet". The stored value, or 0 if none is stored,
			// is read once and cached on the provider.
			if (provider.getIndex() < 0) {
				int index = AppPreferences.getInstance().getInt(provider.getPreferenceKey(), 0);
				provider.setIndex(index );
			}
			return provider.getIndex();
		}

		/**
		 * Default implementation for {@link MapProvider#setIndex(int)}
		 */
		static public <T> void saveIndex(MapProvider<T> provider, int index)
		{
			// Preferences are written only when the index really changes, so repeated saves of the
			// same value cost nothing.
			if (provider.getIndex() != index) {
				provider.setIndex(index );
				AppPreferences.getInstance().putInt(provider.getPreferenceKey(), index);
			}
		}
	}

	/**
	 * Implementations should start with a negative index so that restoreIndex reads the preference
	 * the first time.
	 */
	void setIndex(int index);
}
