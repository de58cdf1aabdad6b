/*
 * Runs a search typed by the user for the host screen. geocode reads the host's current location
 * on the calling thread and parses the text with AddressParser on an AsyncTask. Back on the main
 * thread, it starts one of two loaders through host.initLoader with the shared callbacks. The
 * location loader gets the raw text when no coordinate format matched. The address loader gets a
 * Place when one did. The favorite helpers write through HistoryStore. They cast the host to
 * BaseActivity, MapActivity or Context, so the host must really be such an activity.
 */
package sands.mapCoordinates.android.core.map;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import sands.mapCoordinates.res.R;
import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.BaseActivity;
import sands.mapCoordinates.android.core.dialog.AliasEditDialog;
import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.core.loaders.LocationLoaderCallbacks;
import sands.mapCoordinates.android.history.HistoryStore;

class AddressSearch {
	private Locatable host;
	private AddressParser parser;
	private LocationLoaderCallbacks loaderCallbacks;

	AddressSearch(Locatable host, LocationLoaderCallbacks loaderCallbacks) {
		this.host = host;
		this.loaderCallbacks = loaderCallbacks;
		createParser();
	}

	public void createParser() {
		parser = new AddressParser();
	}

	public void geocode(final String text) {
		// Read before the task starts, so the background thread never touches the host.
		final GeoPoint location = host.getAddress().getLocation();
		new AsyncTask<String, Void, GeocodeResult>() {
			@Override
			protected GeocodeResult doInBackground(String... params) {
				return parseText(params);
			}

			@Override
			protected void onPostExecute(GeocodeResult geocodeResult) {
				onParsed(geocodeResult);
			}

			protected GeocodeResult parseText(String... params) {
				return AddressParser.parse(params[0], location);
			}

			protected void onParsed(GeocodeResult geocodeResult) {
				final GeoPoint parsedLocation = geocodeResult.getLocation();
				// No known coordinate format matched, so the raw text goes to the location loader
				// for a place-name lookup.
				if(parsedLocation.isInvalid()) {
					startLocationLoader(text);
				} else {
					final Place place = new Place(parsedLocation);
					String pattern = geocodeResult.getPattern();
					// For what3words and full plus codes the typed text is kept on the Place, so
					// the original code is not lost after conversion to a point.
					if("([a-zA-Z]+\\.[a-zA-Z]+\\.[a-zA-Z]+)".equals(pattern) || "([23456789C][23456789CFGHJMPQRV][23456789CFGHJMPQRVWX]{6}\\+[23456789CFGHJMPQRVWX]{2,3})".equals(pattern)) {
						place.setRawCoordinates(text);
					}
					startAddressLoader(place);
				}
			}
		}.execute(text);
	}

	private void startLocationLoader(String address) {
		Bundle args = new Bundle();
		args.putString("location_loader_address_key", address);
		// Both loaders share loaderCallbacks; the loader id and its bundle key tell which request
		// is being served.
		host.initLoader(R.id.location_loader_id, args, loaderCallbacks);
	}

	private void startAddressLoader(Place address) {
		Bundle args = new Bundle();
		args.putParcelable("address_loader_location_key", address);
		host.initLoader(R.id.address_loader_id, args, loaderCallbacks);
	}

	public void addToFavorites(Place address) {
		final BaseActivity activity = ((BaseActivity) host);
		address.setFavorite(true);
		HistoryStore.addToFavorites(activity, address);
		final String alias = address.getAlias();
		// The alias prompt appears only when the user preference allows it and the place has no
		// alias yet.
		final boolean showDialog = AppPreferences.isShowAliasDialog() && alias.isEmpty();
		if(showDialog) {
			showAliasDialog(address);
		}
	}

	private void showAliasDialog(Place address) {
		final MapActivity activity = ((MapActivity) host);
		final FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag("alias_dialog_tag");
		// A dialog already on screen is left as it is, so repeated taps do not stack dialogs.
		if(fragment != null && fragment.isVisible()) {
			return;
		}
		// An existing hidden dialog fragment is reused, and then its earlier callback and place
		// stay in effect.
		if(fragment == null) {
			fragment = AliasEditDialog.newInstance(address, new AliasEditDialog.Callback() {
				@Override
				public void onLocationEdited(Place place) {
					HistoryStore.updateEntry(activity, place);
					if(activity.mapFragment != null) {
						activity.mapFragment.refreshMap();
					}
				}
			});
		}
		// show can throw while the activity is changing state; the error is logged instead of
		// thrown.
		if(!fragment.isAdded()) {
			try {
				((DialogFragment) fragment).show(manager, "alias_dialog_tag");
			} catch(Exception e) {
				activity.logException("failed to show alias dialog", e, false);
			}
		}
	}

	public void removeFromFavorites(Place address) {
		HistoryStore.removeFromFavorites((Context) host, address);
	}
}
