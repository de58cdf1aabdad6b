/*
 * Drawer header that shows the same list of map providers in a spinner and in an icon strip, and
 * reports the chosen provider to one ProviderChangeListener. Either widget can change the choice:
 * spinner picks move the icons, icon picks move the spinner, and both paths end in
 * scheduleProviderSelection. That method reports an initial choice on the next message loop pass
 * and later user changes after a 210 ms delay. currentProviderIndex changes only when a report
 * actually runs, and the child views must exist after inflation before setMapProviders is called.
 */
package sands.mapCoordinates.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sands.mapCoordinates.android.widgets.mapProviders.MapProvider;
import sands.mapCoordinates.android.widgets.mapProviders.MapProvidersIconsLayout;
import sands.mapCoordinates.res.R;

public class NavigationDrawerHeaderLayout extends LinearLayout {
    private List<MapProvider> mapProviders;
    private int currentProviderIndex;
    private Spinner providerSpinner;
    private MapProvidersIconsLayout iconsLayout;
    /**
     * Counts spinner selection callbacks; only the first one passes false to selectProvider.
     */
    private int selectionCount;
    private ProviderChangeListener providerChangeListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private Runnable pendingSelection;

    public NavigationDrawerHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation ends, so the lookups are done here rather than in
        // the constructor.
        setUpViews();
    }

    private void setUpViews() {
        selectionCount = 0;
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final MapProvider provider = mapProviders.get(position);
                iconsLayout.selectProvider(provider, selectionCount++ != 0);
                onProviderSelected(provider);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        iconsLayout = (MapProvidersIconsLayout) findViewById(R.id.map_providers_icons);
        iconsLayout.setOnProviderChangedListener(new MapProvidersIconsLayout.ProviderChangedListener() {
            @Override
            public void onProviderChanged(MapProvider mapProvider) {
                // The spinner listener is detached while the spinner is moved to match the icon
                // choice, then reattached.
                providerSpinner.setOnItemSelectedListener(null);
                providerSpinner.setSelection(mapProviders.indexOf(mapProvider), true);
                onProviderSelected(mapProvider);
                providerSpinner.setOnItemSelectedListener(itemSelectedListener);
            }
        });
        providerSpinner = (Spinner) findViewById(R.id.map_provider_spinner);
        providerSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    private void populateSpinner() {
        iconsLayout.setProviders(mapProviders);
        final String mapProvider = getContext().getString(R.string.map_provider);
        List<HashMap<String, String>> items = new ArrayList<>();
        for (int position = 0; position < mapProviders.size(); position++) {
            MapProvider provider = mapProviders.get(position);
            Map<String, String> map = new HashMap<>(2);
            map.put("label", mapProvider);
            map.put("value", provider.getName());
            // Each row shows the same provider label string on top and the provider name below it;
            // SimpleAdapter maps the label and value keys to text1 and text2.
            items.add((HashMap<String, String>) map);
        }
        SimpleAdapter adapter = new SimpleAdapter(getContext(), items, R.layout.ss_list_item_2, new String[]{"label", "value"}, new int[]{R.id.text1, R.id.text2});
        adapter.setDropDownViewResource(R.layout.ss_spinner_dropdown_item);
        providerSpinner.setAdapter(adapter);
        // Uses the index stored by setMapProvidersAt, which the caller must keep within the list.
        providerSpinner.setSelection(currentProviderIndex);
    }

    public List<MapProvider> getMapProviders() {
        return mapProviders;
    }

    public void setMapProviders(List<MapProvider> mapProviders) {
        setMapProvidersAt(mapProviders, 0);
    }

    public void setMapProvidersAt(List<MapProvider> mapProviders, int position) {
        // A null list becomes an empty one so that later indexOf and size calls work; the field is
        // set before populateSpinner reads it.
        this.mapProviders = mapProviders == null ? new ArrayList<MapProvider>() : mapProviders;
        currentProviderIndex = position;
        populateSpinner();

        // position is not range-checked; an index outside a non-empty list throws from get.
        if (mapProviders != null && !mapProviders.isEmpty()) {
            scheduleProviderSelection(mapProviders.get(position), true);
        }
    }

    public void setMapProviderChangeListener(ProviderChangeListener mapProviderChangeListener) {
        providerChangeListener = mapProviderChangeListener;
    }

    private void onProviderSelected(final MapProvider mapProvider) {
        scheduleProviderSelection(mapProvider, false);
    }

    private void scheduleProviderSelection(final MapProvider mapProvider, final boolean instant) {
        // Example: picking the provider at index 2 while 0 is current posts a report after 210 ms,
        // and picking the current one again cancels that pending report and reports nothing.
        // Instant selections are always reported, even when the index is unchanged.
        final int providerIndex = mapProviders.indexOf(mapProvider);
        removeCallbacks(pendingSelection);
        if (instant) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyProviderSelection(mapProvider, true);
                }
            });
        } else if (providerIndex != currentProviderIndex) {
            postDelayed(pendingSelection = new Runnable() {
                @Override
                public void run() {
                    applyProviderSelection(mapProvider, false);
                }
            }, 210);
        }
    }

    private void applyProviderSelection(MapProvider mapProvider, boolean instant) {
        // indexOf yields -1 if the provider is no longer in the list, and getCurrentProvider turns
        // that into null.
        currentProviderIndex = mapProviders.indexOf(mapProvider);
        if (providerChangeListener != null) {
            providerChangeListener.onMapProviderChanged(mapProvider, instant);
        }
    }

    public int getCurrentProviderIndex() {
        return currentProviderIndex;
    }

    public MapProvider getCurrentProvider() {
        // Returns null when the list is missing or the index lies outside it, such as -1.
        return mapProviders != null && currentProviderIndex < mapProviders.size() && currentProviderIndex >= 0 ? mapProviders.get(currentProviderIndex) : null;
    }

    public interface ProviderChangeListener {
        /**
         * instant is true for the initial choice from setMapProvidersAt and false for changes made
         * in the spinner or the icons.
         */
        void onMapProviderChanged(MapProvider newProvider, boolean instant);
    }

}
