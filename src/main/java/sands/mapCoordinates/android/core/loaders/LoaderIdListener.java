/*
 * Callback that receives the id of a loader once its result has been delivered.
 */
package sands.mapCoordinates.android.core.loaders;

public interface LoaderIdListener {
    void onLoaderComplete(Integer loaderId);
}
