/*
 * Saves recent search queries; its authority and DATABASE_MODE_QUERIES match what MainProActivity
 * returns for search suggestions.
 */
package sands.mapCoordinates.paidPro.android;

import android.content.SearchRecentSuggestionsProvider;

public class ProSearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{
	public ProSearchSuggestionsProvider() {
		setupSuggestions("sands.mapCoordinates.paidPro.android.ProSearchSuggestionsProvider", DATABASE_MODE_QUERIES);
	}
}
