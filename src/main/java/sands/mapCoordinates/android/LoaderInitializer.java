/*
 * Lets a caller start a loader from an id, arguments and callbacks.
 */
package sands.mapCoordinates.android;

import android.app.LoaderManager;
import android.os.Bundle;

public interface LoaderInitializer {
    void initLoader(int loaderId, Bundle bundle, LoaderManager.LoaderCallbacks<?> callbacks);
}
