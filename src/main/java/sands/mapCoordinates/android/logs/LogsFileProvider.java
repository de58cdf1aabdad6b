/*
 * Subclasses FileProvider unchanged; all file sharing behavior comes from FileProvider itself.
 */
package sands.mapCoordinates.android.logs;

import android.support.v4.content.FileProvider;

public class LogsFileProvider extends FileProvider {
}
