/*
 * Connects the framework LoaderManager to the two lookup loaders. onCreateLoader picks a
 * reverse-address loader or an address-search loader by loader id, and reads its input from the
 * arguments bundle. When a load finishes, the Place is passed to the LocationCallback and then the
 * loader id to the optional LoaderIdListener.
 */
package sands.mapCoordinates.android.core.loaders;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.res.AppResources;

public class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Place> {

    private LocationCallback callback;
    private LoaderIdListener loaderIdListener;
    private Context context;

    public LocationLoaderCallbacks(Context context, LocationCallback pointCallback, LoaderIdListener loaderIdListener){
        this.context = context;
        this.callback = pointCallback;
        this.loaderIdListener = loaderIdListener;
    }

    @Override
    public Loader<Place> onCreateLoader(int loaderId, Bundle args) {
        // args must not be null for either known id; any other id gets no loader.
        if (loaderId == AppResources.Ids.address_loader_id){
            Place point = args.getParcelable("address_loader_location_key");
            // A missing or null input under the expected key creates no loader.
            if(point == null) return null;
            return new AddressLoader(context, point);
        } else if (loaderId == AppResources.Ids.location_loader_id) {
            String address = args.getString("location_loader_address_key");
            if(address == null) return null;
            return new LocationByAddressLoader(context, address);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Place> loader, Place point) {
        deliverResult(loader, point);
    }

    @Override
    public void onLoaderReset(Loader<Place> loader) {
        return;
    }

    public void deliverResult(Loader<Place> loader, Place point){
        callback.onLocationReceived(point);
        // The id listener is optional and is told only after the callback has run.
        if(loaderIdListener != null) loaderIdListener.onLoaderComplete(loader.getId());
    }
}
