/*
 * Fills in a place's name on a loader background thread with the address that LocationLookup
 * returns for its location, and returns that same place object.
 */
package sands.mapCoordinates.android.core.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import sands.mapCoordinates.android.core.helpers.LocationLookup;
import sands.mapCoordinates.android.core.items.Place;

public class AddressLoader extends AsyncTaskLoader<Place> {

	/** The point */
	private Place place;

	
	@Override
	public Place loadInBackground() {
		return resolveAddress();
	}

    public AddressLoader(Context context, Place place){
        super(context);
        this.place = place;
    }

	public Place resolveAddress(){
		// Runs on the loader's worker thread when called from loadInBackground, so a blocking
		// lookup does not stall the UI.
		String address = LocationLookup.getAddressFor(getContext(), place.getLocation());
        // Changes the Place given to the constructor, so whoever passed it in sees the new name
        // too.
        place.setName(address);
		return place;
	}

}
