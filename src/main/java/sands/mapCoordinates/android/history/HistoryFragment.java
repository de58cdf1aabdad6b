/*
 * History tab: a BaseHistoryFragment whose list is the HISTORY type, with no further behavior.
 */
package sands.mapCoordinates.android.history;

public class HistoryFragment extends BaseHistoryFragment {

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    protected HistoryActivity.HistoryType getHistoryType() {
        return HistoryActivity.HistoryType.HISTORY;
    }
}
