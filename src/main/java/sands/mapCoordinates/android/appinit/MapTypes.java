package sands.mapCoordinates.android.appinit;

import android.content.Context;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import sands.mapCoordinates.android.core.MapApplication;
import sands.mapCoordinates.android.core.items.NamedMapSource;
import sands.mapCoordinates.android.google.GoogleMapProvider;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;
import sands.mapCoordinates.res.R;

/**
 * Google's map types by GoogleMap type code; 5 stands for street view.
 */
public final class MapTypes {
    public static final MapTypes INSTANCE = new MapTypes();

    private final ArrayList<NamedMapSource<Integer>> mapTypes;

    private MapTypes() {
        Context context = MapApplication.getAppContext();
        mapTypes = CollectionsKt.arrayListOf(
                new NamedMapSource<Integer>(1, context.getString(R.string.normal)),
                new NamedMapSource<Integer>(2, context.getString(R.string.satellite)),
                new NamedMapSource<Integer>(3, context.getString(R.string.terrain)),
                new NamedMapSource<Integer>(4, context.getString(R.string.hybrid)),
                new NamedMapSource<Integer>(5, context.getString(R.string.street_view)));
    }

    public ArrayList<NamedMapSource<Integer>> getMapTypes() {
        return mapTypes;
    }

    /**
     * The index chosen last, as saved for the Google provider.
     */
    public int getSelectedIndex() {
        return MapProvider.MapProviderHelper.restoreIndex(GoogleMapProvider.INSTANCE);
    }
}
