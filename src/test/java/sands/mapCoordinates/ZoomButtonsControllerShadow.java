package sands.mapCoordinates;

import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own ShadowZoomButtonsController skips the real constructor, so osmdroid's MapView
 * finds no zoom controls and throws; this empty shadow lets the real code run.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow {}
