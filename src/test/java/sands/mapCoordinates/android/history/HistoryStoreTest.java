/*
 * Robolectric tests of HistoryStore's static API against the application context. They cover
 * adding to history and favourites, updating, finding and removing entries, trimming history to
 * 10,000 entries, saving to preferences and reloading after reset, and importing a JSON backup by
 * merge or by replace. The list from getHistory is held across calls and changes with them, so it
 * is the store's own list.
 */
package sands.mapCoordinates.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sands.mapCoordinates.android.core.items.Place;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshStore() {
        HistoryStore.reset();
    }

    @Test
    public void addFavoriteUpdateAndRemoveKeepBothListsInStep() {
        Place berlin = new Place(52.5, 13.4);
        Place paris = new Place(48.9, 2.3);
        HistoryStore.addToHistory(context, berlin);
        HistoryStore.addToHistory(context, paris);
        // A Place with the coordinates of berlin is not added a second time, and berlin is not
        // moved: paris, added later, stays at index 0.
        HistoryStore.addToHistory(context, new Place(52.5, 13.4));
        List<Place> history = HistoryStore.getHistory(context);
        assertEquals(2, history.size());
        assertEquals(paris, history.get(0));

        // a favourite not in history goes to both lists; one in history is flagged where it is
        Place rome = new Place(41.9, 12.5);
        HistoryStore.addToFavorites(context, rome);
        HistoryStore.addToFavorites(context, berlin);
        assertEquals(3, history.size());
        assertTrue(history.get(1).isFavorite());
        // The favourites list holds the very object found in history, not a copy.
        assertSame(history.get(1), HistoryStore.getFavorites(context).get(0));

        Place edited = new Place(52.5, 13.4);
        edited.setAlias("Home");
        edited.setFavorite(true);
        // updateEntry finds the entry by coordinates and takes the edited alias from the new
        // object.
        HistoryStore.updateEntry(context, edited);
        assertEquals("Home", HistoryStore.findEntry(context, 52.5, 13.4).getAlias());

        // a favourite seen again takes its alias into history
        HistoryStore.clearHistory(context);
        Place again = new Place(52.5, 13.4);
        HistoryStore.addToHistory(context, again);
        // After history is cleared, adding the coordinates of a favourite copies its alias onto
        // the added object.
        assertEquals("Home", again.getAlias());

        HistoryStore.removeFromFavorites(context, again);
        assertFalse(HistoryStore.isFavorite(context, again));
        // Removing a favourite also takes the flag off its history entry.
        assertFalse(history.get(0).isFavorite());

        // saved and loaded again
        HistoryStore.saveToPrefs(context);
        HistoryStore.reset();
        assertEquals(1, HistoryStore.getHistory(context).size());
        assertEquals("Home", HistoryStore.getHistory(context).get(0).getAlias());
        // After save and reset, one history entry with its alias and one favourite, Rome, are
        // loaded from preferences.
        assertEquals(1, HistoryStore.getFavorites(context).size());
    }

    @Test
    public void historyIsTrimmedToTenThousandNewestEntries() {
        // i runs from 0 to 10000, so 10,001 places are added, from latitude 0.0 to 10.0.
        for (int i = 0; i <= 10000; i++) {
            HistoryStore.addToHistory(context, new Place(i / 1000.0, 1));
        }
        List<Place> history = HistoryStore.getHistory(context);
        assertEquals(10000, history.size());
        assertEquals(new Place(10.0, 1), history.get(0));
        // The oldest entry, latitude 0.0, is dropped, so the newest 10.0 is first and 0.001 last.
        assertEquals(new Place(0.001, 1), history.get(9999));
    }

    @Test
    public void importMergesOrReplaces() {
        HistoryStore.addToHistory(context, new Place(52.5, 13.4));
        HistoryStore.addToFavorites(context, new Place(41.9, 12.5));
        // as every screen does when it pauses for the file chooser
        HistoryStore.saveToPrefs(context);
        String backup = "{\"history_key\":[{\"latitude\":48.9,\"longitude\":2.3,\"alias\":\"Paris\"}]}";

        HistoryStore.importJson(context, backup, true);
        // Merge: the history before import holds Berlin and Rome (added with its star), and Paris
        // from the backup is appended as the third entry.
        assertEquals(3, HistoryStore.getHistory(context).size());
        assertEquals("Paris", HistoryStore.getHistory(context).get(2).getAlias());
        assertEquals(1, HistoryStore.getFavorites(context).size());

        HistoryStore.importJson(context, backup, false);
        assertEquals(1, HistoryStore.getHistory(context).size());
        // Replace: only the backup's one place remains, and favourites empty since the backup has
        // no favourites key.
        assertEquals(0, HistoryStore.getFavorites(context).size());
    }

    @Test
    public void placeWithoutAltitudeKeepsItsOtherFieldsWhenSaved() throws Exception {
        Place place = new Place(0, 0);
        // The JSON has no altitude key, and saving must still write date_time and description.
        place.loadFromJson(new org.json.JSONObject("{\"latitude\":52.5,\"longitude\":13.4,\"date_time\":\"Mon\",\"description\":\"Gate\"}"));
        org.json.JSONObject saved = place.toJson();
        assertEquals("Mon", saved.getString("date_time"));
        assertEquals("Gate", saved.getString("description"));
    }
}
