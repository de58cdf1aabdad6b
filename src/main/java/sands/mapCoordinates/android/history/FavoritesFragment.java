/*
 * Favorites tab: lists FAVORITE places and, after clearing them all, tells the activity a result
 * is pending.
 */
package sands.mapCoordinates.android.history;

public class FavoritesFragment extends BaseHistoryFragment {

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected HistoryActivity.HistoryType getHistoryType() {
        return HistoryActivity.HistoryType.FAVORITE;
    }

    @Override
    protected void clearAll() {
        super.clearAll();
        activity.markResultPending();
    }
}
