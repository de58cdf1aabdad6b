/*
 * Singleton that supplies the OpenStreetMap choices to the app's map-provider interface: a display
 * name, an icon, a fragment tag, a preference key and five named osmdroid tile sources. All of its
 * state is static, so every caller shares one selected index and one source list. Saving and
 * restoring the chosen map type is handed to MapProvider.MapProviderHelper, which receives this
 * provider. The name and labels are read through MapApplication.getAppContext() while the class
 * loads, so that context must exist before INSTANCE is first touched.
 */
package sands.mapCoordinates.android.core.fragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

import sands.mapCoordinates.res.R;
import sands.mapCoordinates.android.core.MapApplication;
import sands.mapCoordinates.android.core.items.NamedMapSource;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;

public final class OsmMapProvider implements MapProvider<OnlineTileSourceBase> {
	/**
	 * The one shared instance; the constructor is private, so nothing else can create one.
	 */
	public final static OsmMapProvider INSTANCE = new OsmMapProvider();
	/**
	 * Resolved once, when the class loads, from the app context's string resources; a later locale
	 * change does not update it.
	 */
	private static final String name = MapApplication.getAppContext().getString(R.string.open_street_maps);
	private static final int iconRes = R.drawable.ic_open_street_maps_icon_2015;
	private static String fragmentTag = "osm_fragment_tag";
	private static String mapTypeKey = "map_type_index_osm";
	/**
	 * Starts at -1 until setIndex is called; because the field is static, the value is kept for
	 * the whole process, not per use.
	 */
	private static int selectedIndex = -1;
	// normal, public transport, hiking, USGS satellite and USGS topo tile sources
	private static final ArrayList<NamedMapSource<OnlineTileSourceBase>> tileSources = CollectionsKt.arrayListOf(
		new NamedMapSource<OnlineTileSourceBase>(TileSourceFactory.MAPNIK, MapApplication.getAppContext().getString(R.string.normal)),
		new NamedMapSource<OnlineTileSourceBase>(TileSourceFactory.PUBLIC_TRANSPORT, MapApplication.getAppContext().getString(R.string.public_transport)),
		new NamedMapSource<OnlineTileSourceBase>(TileSourceFactory.HIKEBIKEMAP, MapApplication.getAppContext().getString(R.string.hiking)),
		new NamedMapSource<OnlineTileSourceBase>(TileSourceFactory.USGS_SAT, "US SAT"),
		new NamedMapSource<OnlineTileSourceBase>(TileSourceFactory.USGS_TOPO, "US TOPO")
	);

	private OsmMapProvider() {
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
	public ArrayList<NamedMapSource<OnlineTileSourceBase>> getItems() {
		return tileSources;
	}

	@Override
	public void setMapTypeIndex(int position) {
		// Persistence goes through the helper with this provider, so the stored value is tied to
		// this provider and not kept in selectedIndex.
		MapProvider.MapProviderHelper.saveIndex(this, position);
	}

	@Override
	public int getMapTypeIndex() {
		// Reads the stored value back through the helper; it does not return selectedIndex.
		return MapProvider.MapProviderHelper.restoreIndex(this);
	}
}
