package sands.mapCoordinates.android.google;

import java.util.ArrayList;

import sands.mapCoordinates.android.appinit.MapTypes;
import sands.mapCoordinates.android.core.MapApplication;
import sands.mapCoordinates.android.core.items.NamedMapSource;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;
import sands.mapCoordinates.res.R;

/**
 * Singleton Google Maps provider; its items are Google's map types.
 */
public final class GoogleMapProvider implements MapProvider<Integer> {
	public final static GoogleMapProvider INSTANCE = new GoogleMapProvider();
	private static final String name = MapApplication.getAppContext().getString(R.string.google_maps);
	private static final int iconRes = R.drawable.ic_google_maps_icon_2015;
	private static String fragmentTag = "gm_fragment_tag";
	private static String mapTypeKey = "map_type_index_google";
	private static int selectedIndex = -1;

	private GoogleMapProvider() {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getIconResource() {
		return iconRes;
	}

	@Override
	public String getFragmentTag() {
		return fragmentTag;
	}

	@Override
	public String getPreferenceKey() {
		return mapTypeKey;
	}

	@Override
	public void setIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getIndex() {
		return selectedIndex;
	}

	@Override
	public ArrayList<NamedMapSource<Integer>> getItems() {
		return MapTypes.INSTANCE.getMapTypes();
	}

	@Override
	public void setMapTypeIndex(int position) {
		MapProvider.MapProviderHelper.saveIndex(this, position);
	}

	@Override
	public int getMapTypeIndex() {
		return MapProvider.MapProviderHelper.restoreIndex(this);
	}
}
