/*
 * Shows one list of saved places in a RecyclerView backed by HistoryListAdapter, with the list
 * type chosen by the subclass through getHistoryType. The search box filters the adapter as text
 * changes, the clear menu item asks for confirmation first, and a long press opens a contextual
 * action mode for delete, edit and share on the selected row. onAttach registers the fragment with
 * the hosting HistoryActivity as page callback and refreshable, onViewCreated finds the views, and
 * both onResume and refresh build a fresh adapter. Selection state lives in selectionActive and
 * actionMode, set by startSelection and cleared in onDestroyActionMode.
 */
package sands.mapCoordinates.android.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.dialog.MessageDialogFragment;
import sands.mapCoordinates.android.core.items.DistanceUnit;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.res.AppResources;

public abstract class BaseHistoryFragment extends Fragment implements
        SearchView.OnQueryTextListener, ActionMode.Callback,
        HistoryActivity.TabSelectionListener, HistoryActivity.Refreshable,
        HistoryListAdapter.RowActionListener {

    private SearchView searchView;
    /**
     * Receives focus in onPause, taking it away from whichever view held it.
     */
    private View focusView;
    /**
     * Set in onAttach by casting the context, so the host must be a HistoryActivity or the cast
     * throws ClassCastException.
     */
    protected HistoryActivity activity;
    private RecyclerView recyclerView;
    private HistoryListAdapter adapter;
    /**
     * True from startSelection until the action mode is destroyed; it decides whether a row tap
     * returns a place or moves the selection.
     */
    private boolean selectionActive;
    private ActionMode actionMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HistoryActivity) context;
        activity.registerPageCallback(getHistoryType(), this);
        activity.addRefreshable(this);
    }

    protected abstract HistoryActivity.HistoryType getHistoryType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layouts.fragment_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onPause() {
        focusView.requestFocus();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so the list is read again each time the fragment
        // comes back.
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new HistoryListAdapter(activity, getHistoryType(), this);
        recyclerView.setAdapter(adapter);
        // The new adapter is registered as a favorite listener on each call, so every resume or
        // refresh adds another registration.
        activity.addFavoriteChangeListener(adapter);
    }

    protected void initViews(View view) {
        // Needed before the menu is built, otherwise onCreateOptionsMenu is never called and
        // searchView stays null.
        setHasOptionsMenu(true);
        focusView = view.findViewById(AppResources.Ids.focusView);
        recyclerView = (RecyclerView) view.findViewById(AppResources.Ids.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.Menus.history_fragment, menu);

        MenuItem searchItem = menu.findItem(AppResources.Ids.searchMenuItem);
        // searchView is only set once the menu exists, which is why onTabDeselected checks it for
        // null.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.Ids.clearMenuItem) {
            showClearConfirm();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void showClearConfirm() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final String confirmClear = "confirm_clear_action";
        // The dialog is looked up by tag so a rotation or a second tap reuses it; when it is
        // already visible nothing more is done, so no duplicate dialog appears.
        Fragment fragment = fragmentManager.findFragmentByTag(confirmClear);
        if (null != fragment && fragment.isVisible())
            return;

        // A new dialog is built only when none exists under the tag; an existing hidden one is
        // shown again with the listener it already has.
        if (null == fragment) {
            String title = getResources().getString(AppResources.Strings.Warning);
            // Picks the favorites or history word, which is inserted into the confirm_clear_all
            // text.
            String type = getHistoryType() == HistoryActivity.HistoryType.FAVORITE ?
                    getResources().getString(AppResources.Strings.favorites)
                    : getResources().getString(AppResources.Strings.history);

            String message = getResources().getString(AppResources.Strings.confirm_clear_all, type);

            fragment = MessageDialogFragment.newInstance(title, message);
            ((MessageDialogFragment) fragment).setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // clearAll can be overridden; FavoritesFragment also marks a pending result.
                    clearAll();
                }
            });
        }
        ((MessageDialogFragment) fragment).show(fragmentManager, confirmClear);
    }

    protected void clearAll() {
        adapter.clearAll();
    }

    @Override
    public void onTabSelected() {
        // Rebinds every row when the tab is shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTabDeselected() {
        if (null != searchView)
            searchView.setQuery("", true);

        finishSelection();
    }

    @Override
    public void onItemClick(int position) {
        // With no selection a tap hands the place back to the activity; during selection the tap
        // only moves the selected row.
        if (!isSelectionActive()) {
            Place place = adapter.getItem(position);
            activity.returnLocation(place);
        } else {
            adapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // The action mode is started first, then the long-pressed row becomes the selected
        // position.
        startSelection();
        adapter.setSelectedPosition(position);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView default; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter is null until the first onResume, so typing before then filters nothing.
        if (null != adapter)
            adapter.getFilter().filter(newText);

        return false;
    }

    protected void startSelection() {
        selectionActive = true;
        // This fragment is the callback, so onCreateActionMode inflates the action menu and
        // onDestroyActionMode resets the state.
        actionMode = getActivity().startActionMode(this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(AppResources.Menus.history_action_mode, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu is not changed after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // The position is read before mode.finish(), because finishing runs onDestroyActionMode,
        // which clears the adapter selection.
        int position = adapter.getSelectedPosition();
        int itemId = item.getItemId();
        if (itemId == AppResources.Ids.action_delete) {
            deleteItem(position);

        } else if (itemId == AppResources.Ids.action_edit) {
            editItem(position);

        } else if (itemId == AppResources.Ids.action_share) {
            shareItem(position);

        }
        // The mode ends after any item, even an unknown id, which clears the selection.
        mode.finish();
        return true;
    }

    private void deleteItem(int position) {
        adapter.deleteItem(position);
    }

    private void editItem(int position) {
        adapter.openAliasDialog(position);
    }

    private void shareItem(int position) {

        Place place = adapter.getItem(position);
        // A null place is reported through ErrorReporter and nothing is shared.
        if (null == place)
            ErrorReporter.getInstance().reportWithMessage("selected location is null " +
                    "with position: " + position, new NullPointerException(), true);
        else {
            boolean includeAlt = place.hasAltitude();
            String altitude = "";
            if (includeAlt) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The altitude text uses the distance unit whose index is stored under
                // "measure_unit", index 0 when unset.
                altitude = DistanceUnit.FACTORY.fromIndex(prefs.getInt("measure_unit", 0)).formatDistance(place.getAltitude());
            }
            // The date and altitude flags follow what the place actually holds.
            AppUtils.shareLocation(getActivity(), place, place.hasDateTime(), includeAlt,
                    altitude, false, "");
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by an action item, finishSelection or the back
        // button.
        selectionActive = false;
        // The reference is cleared only when it belongs to the mode being destroyed.
        if (actionMode.equals(mode)) {
            actionMode = null;
        }
        adapter.clearSelection();
    }

    protected boolean isSelectionActive() {
        return selectionActive;
    }

    protected void finishSelection() {
        // Only finishes when a selection is active and a mode exists; finishing then runs
        // onDestroyActionMode.
        if (selectionActive && actionMode != null)
            actionMode.finish();
    }

    @Override
    public void refresh() {
        // Rebuilds the adapter the same way onResume does.
        setupAdapter();
    }
}
