package sands.mapCoordinates.android.widgets.mapProviders;

/**
 * Implemented by the icons layout; the presenter drives the icons only through this interface.
 */
public interface IconsView {

	/**
	 * Invoked when the time come for the upper icon to be switched with the <code>index</code>'s element and
	 * the animation is requested.
	 * @param index the index of the provider to be placed as current selection
	 */
	void animateIcon(int index);

	/**
	 * Change the resources of the included icons without animating
	 */
	void setIconResources(int[] value);

	/**
	 * Reset the icons to the placeholder image.
	 */
	void resetIcons();
}
