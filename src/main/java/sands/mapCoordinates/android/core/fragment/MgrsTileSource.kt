/*
 * Defines a tile source that takes its name, zoom range, tile size and file ending from the
 * constructor, but builds every tile URL by asking TileSourceFactory.PUBLIC_TRANSPORT for that
 * tile's URL.
 */
package sands.mapCoordinates.android.core.fragment

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.tileprovider.MapTile
import org.osmdroid.tileprovider.tilesource.TileSourceFactory

/**
 * Resolves tile URLs through TileSourceFactory.PUBLIC_TRANSPORT.
 */
internal class MgrsTileSource(pName: String, pZoomMinLevel: Int, pZoomMaxLevel: Int, pTileSizePixels: Int, pImageFilenameEnding: String, pBaseUrl: Array<String>) : OnlineTileSourceBase(pName, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding, pBaseUrl) {

    override fun getTileURLString(aTile: MapTile): String {
        return TileSourceFactory.PUBLIC_TRANSPORT.getTileURLString(aTile)
    }
}
