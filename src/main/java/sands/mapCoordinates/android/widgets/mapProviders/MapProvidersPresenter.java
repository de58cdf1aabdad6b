/*
 * Keeps the ordered list of map providers behind an IconsView, where the first entry counts as the
 * selected provider. Selecting by provider or by index swaps the chosen entry with the first one,
 * then either asks the view to animate the tapped icon or pushes the new icon order to it, and may
 * tell the listener which provider is now current. setProviders fills the list and resets the
 * icons, so it has to run before any selection has something to act on.
 */
package sands.mapCoordinates.android.widgets.mapProviders;

import java.util.ArrayList;
import java.util.List;

import sands.mapCoordinates.android.core.ErrorReporter;

public class MapProvidersPresenter {

	private ArrayList<MapProvider> providers;
	private IconsView view;
	private MapProvidersIconsLayout.ProviderChangedListener listener;

	public MapProvidersPresenter(IconsView view) {
		providers = new ArrayList<MapProvider>(2);
		this.view = view;
	}

	/**
	 * Given a provider which is assumed to be already included in the list, take it's index and
	 * with that call {@link #selectIndex(int, boolean, boolean)}
	 */
	public void selectProvider(MapProvider item, boolean notify, boolean animate) {
		// indexOf compares with equals; an unknown provider makes throwNotFound throw
		// IllegalArgumentException, so selectIndex is never reached for it.
		int index = providers.indexOf(item);
		if (index < 0) {
			throwNotFound(item);
		}
		selectIndex(index, notify, animate);
	}

	/**
	 * Select an item which is found at <code>index</code>
	 */
	public void selectIndex(int index, boolean notify, boolean animate) {
		// The swap runs first so getIconResources and the listener see the new order, while
		// animateIcon still gets the old index because the tapped icon keeps its place on screen.
		moveProviderToFront(index);
		if (animate) {
			view.animateIcon(index);
		} else {
			view.setIconResources(getIconResources());
		}
		if (notify) {
			notifyListener();
		}
	}

	/**
	 * One resource per provider in list order; the view applies only as many of them as it has
	 * icons.
	 */
	private int[] getIconResources() {
		int size = providers.size();
		int[] resources = new int[size];
		for (int i = 0; i < size; i++) {
			resources[i] = providers.get(i).getIconResource();
		}
		return resources;
	}

	private void moveProviderToFront(int index) {
		int size = providers.size();
		// For [A, B] and index 1 the list becomes [B, A]; index 0, a negative index or one past
		// the end is logged and leaves the order as is, which also covers an empty list.
		if(index <= 0 || index >= size) {
			// Already selected or invalid index, nothing to do here.
			ErrorReporter.getInstance().logTagged("MapProvidersIconsPresenter",
					"switchWorkingMapProviders",
					"The provided index is out of range: " + index+ ". Current size is: " + size);
			return;
		}
		MapProvider secondProvider = providers.get(index);
		MapProvider currentProvider = getCurrentProvider();
		if (currentProvider == null) {
			// normally we should never get in here as the current
			// provider should not be null
			ErrorReporter.getInstance().logTagged("MapProvidersIconsPresenter",
					"switchWorkingMapProviders",
					"Previous current map provider is null. This is strange and should never happen." +
							" We won't do anything else here. Current size is: " + size +
							" and we tried to get the element from pos 0");
			return;
		}

		providers.set(index, currentProvider);
		providers.set(0, secondProvider);
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public MapProvider getCurrentProvider() {
		return providers.get(0);
	}

	public void setProviders(List<MapProvider> providers) {
		if (!this.providers.isEmpty()) {
			this.providers.clear();
		}
		if (providers != null) {
			// addAll copies the caller's element references into this list, so later changes to
			// the caller's list do not reach the presenter; null leaves the list empty.
			this.providers.addAll(providers);
		}
		view.resetIcons();
		// Index 0 moves nothing, so this only shows the icons in the given order; with an empty
		// list the reset placeholders stay.
		selectIndex(0, false, false);
	}

	public void setListener(MapProvidersIconsLayout.ProviderChangedListener listener) {
		this.listener = listener;
	}

	private void notifyListener() {
		if (listener != null) {
			try {
				MapProvider current = getCurrentProvider();
				listener.onProviderChanged(current);
			} catch (IndexOutOfBoundsException e) {
				ErrorReporter.getInstance().logException(e);
			}
		}
	}

	private void throwNotFound(MapProvider item) {
		String names = "";
		for (MapProvider provider : providers) {
			names += provider.getName() + " ";
		}
		throw new IllegalArgumentException(
				"Given provider with name: " + item.getName() + " was not found in the existing list: " + names);
	}
}
