/*
 * Displays a list of saved places in a RecyclerView, loaded from HistoryStore either as the full
 * history or as favorites depending on historyType. Rows can be filtered by text, toggled as
 * favorites, given an alias, deleted or cleared. items is what the rows show, while
 * unfilteredItems stays null until the first filter run and then holds the full list. From then on
 * every insert, removal, edit and clear is applied to both lists, so a later filter still sees
 * current data. Each method that changes list contents or HistoryStore holds lock, which the
 * background filter also takes while copying the lists.
 */
package sands.mapCoordinates.android.history;

import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.Group;

import java.util.ArrayList;

import sands.mapCoordinates.android.AppPreferences;
import sands.mapCoordinates.android.BaseActivity;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.dialog.AliasEditDialog;
import sands.mapCoordinates.android.core.items.CoordinateFormat;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.res.AppResources;

public class HistoryListAdapter extends RecyclerView.Adapter implements Filterable,
        AliasEditDialog.Callback, HistoryActivity.FavoriteChangeListener {

    /**
     * Prefix filter driven by the Filter framework: performFiltering runs on a worker thread and
     * publishResults on the UI thread, so list copies are taken under lock and the result is
     * swapped in on the UI thread.
     */
    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            // The first run snapshots the current items as the full list. Later runs must not
            // repeat this, because items is by then a filtered subset, so unfilteredItems is the
            // only complete copy.
            if (unfilteredItems == null) {
                synchronized (lock) {
                    unfilteredItems = new ArrayList<>(items);
                }
            }

            // No prefix restores a copy of the full list. The copy is made under lock so a
            // concurrent insert or removal cannot change the list while it is being copied.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    final ArrayList<Place> list = new ArrayList<>(unfilteredItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                final ArrayList<Place> unFilteredValues;
                synchronized (lock) {
                    // Working on a private copy lets the matching loop below run without holding
                    // lock.
                    unFilteredValues = new ArrayList<>(unfilteredItems);
                }

                int count = unFilteredValues.size();
                final ArrayList<Place> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final Place value = unFilteredValues.get(i);
                    // The text produced by describe() is what is matched, and both it and the
                    // prefix are lower-cased so matching ignores case.
                    final String valueText = value.describe().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Otherwise each space-separated word is tried, and break keeps a place
                        // from being added twice. Example: for the text "berlin central station"
                        // and the prefix "cen", the whole text fails but the word "central"
                        // matches, so the place is kept.
                        final String[] words = valueText.split(" ");

                        for (String aWord : words) {
                            if (aWord.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items now points at the result list, a different object from unfilteredItems, which
            // is why the mutation methods update both lists separately.
            items = (ArrayList<Place>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's views, looked up once per inflated row. Clicks are forwarded with
     * getAdapterPosition(), which is RecyclerView.NO_POSITION (-1) when the holder has no current
     * position, and the listener receives that value as is.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView addressText;
        TextView coordinatesText;
        TextView aliasText;
        Group aliasGroup;
        ToggleButton favoriteToggle;
        TextView dateTimeText;
        TextView descriptionText;

        public RowViewHolder(View itemView, final RowActionListener listener) {
            super(itemView);
            addressText = itemView.findViewById(AppResources.Ids.address_text_view_id);
            coordinatesText = itemView.findViewById(AppResources.Ids.coordinates_TextView);
            aliasText = itemView.findViewById(AppResources.Ids.history_alias_value_text_view);
            aliasGroup = itemView.findViewById(AppResources.Ids.alias_group);
            favoriteToggle = (ToggleButton) itemView.findViewById(AppResources.Ids.favorite_toggle_button);

            dateTimeText = itemView.findViewById(AppResources.Ids.history_date_time_text_view);
            descriptionText = itemView.findViewById(AppResources.Ids.history_description_textView);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * One instance is shared by all rows. The Place comes from the toggle's tag, which bindRow
     * sets to the bound item before attaching this listener.
     */
    private class FavoriteCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final Place place = (Place) buttonView.getTag();

            place.setFavorite(isChecked);
            // Adding a favorite does not change this adapter's own list, while removal may drop
            // the row from a favorites list, so only the removal path rebinds here.
            if (isChecked) {
                addFavorite(place);
            } else {
                removeFavorite(place);
                notifyDataSetChanged();
            }
        }
    }

    private ArrayList<Place> items;
    private Filter filter;
    /**
     * Null until the first filter run; afterwards the complete list, while items holds the
     * filtered subset.
     */
    private ArrayList<Place> unfilteredItems;
    private final Object lock = new Object();
    /**
     * -1 means no row is selected. bindRow compares each bound position against this value to pick
     * the selected background.
     */
    private int selectedPosition = -1;
    private FavoriteCheckListener checkListener;
    private HistoryActivity activity;
    private HistoryActivity.HistoryType historyType;
    private RowActionListener rowListener;

    HistoryListAdapter(HistoryActivity activity, HistoryActivity.HistoryType historyType,
            RowActionListener listener) {
        this.activity = activity;
        this.historyType = historyType;
        this.rowListener = listener;

        // The list returned by HistoryStore is kept as items and later changed in place by the
        // mutation methods.
        items = historyType.equals(HistoryActivity.HistoryType.HISTORY)
                ? HistoryStore.getHistory(activity)
                : HistoryStore.getFavorites(activity);
        checkListener = new FavoriteCheckListener();

    }

    public RowViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                AppResources.Layouts.list_row_history, parent, false);
        return new RowViewHolder(view, this.rowListener);
    }

    /**
     * Fills a new or recycled row from the place at position. Each text field is hidden when its
     * value is the empty string, so rows with fewer fields shrink instead of leaving gaps. A null
     * value is not equal to "", so its view stays visible.
     */
    public void bindRow(RowViewHolder holder, final int position) {
        final Place item = getItem(position);

        // getItem reports an out-of-range position and returns null. In that case the holder keeps
        // showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        final String alias = item.getAlias();
        final String address = item.getName();
        final String dateTime = item.getDateTime();
        final String description = item.getDescription();

        // handle text items
        bindCoordinates(item, holder);
        if ("".equals(address)) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(address);
        }

        if ("".equals(alias)) {
            holder.aliasGroup.setVisibility(View.GONE);
        } else {
            holder.aliasGroup.setVisibility(View.VISIBLE);
            holder.aliasText.setText(alias);
        }

        if ("".equals(description)) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(description);
        }

        if ("".equals(dateTime)) {
            holder.dateTimeText.setVisibility(View.GONE);
        } else {
            holder.dateTimeText.setVisibility(View.VISIBLE);
            holder.dateTimeText.setText(dateTime);
        }

        // handle widgets
        holder.favoriteToggle.setFocusable(false);
        // make sure we don't have a lingering check listener
        // before we set any checked state
        holder.favoriteToggle.setOnCheckedChangeListener(null);
        // Without clearing the listener first, setChecked on a recycled row would fire the shared
        // listener while the tag still holds the previously bound place, changing that place's
        // favorite state.
        holder.favoriteToggle.setChecked(item.isFavorite());
        holder.favoriteToggle.setTag(item);
        holder.favoriteToggle.setOnCheckedChangeListener(checkListener);

        // The selected row always gets the selected background, and other rows alternate by index.
        // For example, position 3 gives 3 % 2 = 1 and the odd background, while position 4 gets
        // the even one.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(AppResources.Backgrounds.list_item_selected);
        } else {
            // set different background for even and odd rows
            if (position % 2 != 0) {
                holder.itemView.setBackgroundResource(AppResources.Backgrounds.list_element_odd);
            } else {
                holder.itemView.setBackgroundResource(AppResources.Backgrounds.list_element_even);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /** {@link HistoryActivity.FavoriteChangeListener} methods */
    @Override
    public void insert(Place place) {
        // Called with a place that became a favorite. Only a favorites list adds it, at the top of
        // both lists, and a place already present (by equals) is ignored. A history list only
        // rebinds, so its rows reflect the new state.
        synchronized (lock) {
            if (historyType == HistoryActivity.HistoryType.FAVORITE) {
                // only update favorites list
                if (items.contains(place)) {
                    return;
                }
                items.add(0, place);
                if (unfilteredItems != null)
                    unfilteredItems.add(0, place);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void update(Place place) {
        // Called with a place that stopped being a favorite. A favorites list drops it from both
        // lists, while a history list just rebinds.
        synchronized (lock) {
            if (historyType == HistoryActivity.HistoryType.FAVORITE) {
                items.remove(place);
                if (unfilteredItems != null)
                    unfilteredItems.remove(place);
            }
            notifyDataSetChanged();
        }
    }

    Place getItem(int position) {
        // An out-of-range position, such as -1 for a holder without a position, is reported
        // through ErrorReporter and returns null instead of throwing.
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().reportWithMessage(
                    "Can't find location at position: " + position, e, true);
            return null;
        }
    }

    /**
     * The coordinate format is read from the default shared preferences on every bind, under the
     * int key "decimal_coordinates" with 0 when unset, so a changed setting shows on the next
     * rebind without recreating the adapter.
     */
    private void bindCoordinates(Place place, RowViewHolder holder) {
        final TextView textView = holder.coordinatesText;
        CoordinateFormat format = CoordinateFormat
                .fromCode(PreferenceManager.getDefaultSharedPreferences(activity)
                        .getInt("decimal_coordinates", 0));
        // The W3W icon is cleared for other formats, so a recycled view does not keep it.
        if (format == CoordinateFormat.W3W) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    AppResources.Drawables.ic_what3words_logo, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        textView.setText(AppUtils.formatLocation(activity.getApplicationContext(), place, format));
    }

    /**
     * Persists the new favorite and tells the activity. It then opens the alias dialog only when
     * that preference is on and the place has no alias yet.
     */
    private void addFavorite(Place place) {
        synchronized (lock) {
            HistoryStore.addToFavorites(activity, place);
            activity.insertLocation(place);
            if (AppPreferences.isShowAliasDialog() && place.getAlias().isEmpty()) {
                showAliasEditDialog(place);
            }
        }
    }

    /**
     * Persists the removal, then brings this adapter's lists in line: a favorites list loses the
     * row, while a history list keeps it and copies the place's state onto the stored instances.
     * indexOf matches by equals, so the place is expected in items, and also in unfilteredItems
     * when that list exists.
     */
    private void removeFavorite(Place place) {
        synchronized (lock) {
            HistoryStore.removeFromFavorites(activity, place);
            int newPosition = items.indexOf(place);

            switch (historyType) {
                case FAVORITE:
                    // remove if showing only favorites
                    items.remove(place);
                    if (unfilteredItems != null)
                        unfilteredItems.remove(place);
                    break;
                case HISTORY:
                    // replace if showing history
                    items.get(newPosition).copyFrom(place);
                    if (unfilteredItems != null) {
                        // make sure that we don't lose anything set on the place
                        int index = unfilteredItems.indexOf(place);
                        unfilteredItems.get(index).copyFrom(place);
                    }
                    break;
            }

            // The activity is told after the local lists have been updated, in both list types.
            activity.updateLocation(place);
        }
    }

    /**
     * index is a position in items, which is the filtered list while a filter is active.
     */
    public void openAliasDialog(int index) {
        showAliasEditDialog(getItem(index));
    }

    /**
     * Looks the dialog up by its tag so that at most one is shown. A visible dialog is left alone,
     * and an existing fragment is reused rather than recreated. A fragment is shown only if it is
     * not already added, and a new one gets this adapter as its callback.
     */
    private void showAliasEditDialog(Place place) {
        final BaseActivity activity = this.activity;
        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag("alias_dialog_tag");
        if (fragment != null && fragment.isVisible()) {
            return;
        }
        if (fragment == null) {
            fragment = AliasEditDialog.newInstance(place, this);
        }
        if (!fragment.isAdded()) {
            // A failure to show the dialog is logged through the activity rather than passed to
            // the caller.
            try {
                ((DialogFragment) fragment).show(fm, "alias_dialog_tag");
            } catch (Exception e) {
                activity.logException("failed to show alias dialog", e, false);
            }
        }

    }

    @Override
    public void onLocationEdited(Place place) {
        // Callback from the alias dialog. It persists the edited place and copies its fields onto
        // the matching instances in both lists, so rows keep the same objects but show the new
        // values.
        synchronized (lock) {
            HistoryStore.updateEntry(activity, place);
            final int newPosition = items.indexOf(place);
            items.get(newPosition).copyFrom(place);

            if (unfilteredItems != null) {
                int index = unfilteredItems.indexOf(place);
                unfilteredItems.get(index).copyFrom(place);
            }
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A full rebind redraws both the previously selected row and the newly selected one with their
     * backgrounds.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((RowViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createRowViewHolder(parent, viewType);
    }

    /** filtering related stuff. */
    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter request goes through the same LocationFilter
        // and its snapshot.
        if (filter == null) {
            filter = new LocationFilter();
        }
        return filter;
    }

    /** clear the current selection. */
    public void clearSelection() {
        setSelectedPosition(-1);
    }

    public void deleteItem(int position) {
        synchronized (lock) {
            // position indexes items, which is the filtered list while a filter is active.
            final Place place = getItem(position);
            if (place.isFavorite()) {
                activity.markResultPending();
            }

            // The store removal depends on which list this adapter shows. The in-memory removal
            // below applies to both lists either way.
            switch (historyType) {
                case FAVORITE:
                    HistoryStore.removeFromFavorites(activity, place);
                    break;
                case HISTORY:
                    HistoryStore.removeFromHistory(activity, place);
                    break;
            }
            items.remove(place);

            if (unfilteredItems != null)
                unfilteredItems.remove(place);

            notifyDataSetChanged();
        }
    }

    /**
     * Empties the store for this list type and both in-memory lists. The filter's snapshot is
     * cleared too, so the list stays empty after the filter text changes.
     */
    public void clearAll() {
        synchronized (lock) {
            switch (historyType) {
                case FAVORITE:
                    HistoryStore.clearFavorites(activity);
                    break;
                case HISTORY:
                    HistoryStore.clearHistory(activity);
                    break;
            }
            items.clear();

            if (unfilteredItems != null)
                unfilteredItems.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Receives row taps and long presses with the adapter positions passed on by RowViewHolder.
     */
    interface RowActionListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

    }

}
