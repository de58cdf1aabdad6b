/*
 * Exercises the favourite toggle on the map screen. The first click on the menu item opens an
 * alias dialog, and what is typed there is stored with the favourite and drawn as a pin. A second
 * click removes both. Once the dialog's never-show-again box is checked, later adds skip the
 * dialog. A second case recreates the activity while the dialog is open and checks that the
 * restored dialog still saves the alias to the store.
 */
package sands.mapCoordinates.android.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.history.HistoryStore;
import sands.mapCoordinates.paidPro.android.MainProActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class MapFavoriteTest {

    @Test
    public void favoriteToggleAddsWithAliasAndRemoves() {
        // Resetting the store first makes the favourite counts below depend only on this test.
        HistoryStore.reset();
        // This is committed before the activity is built, so the map fragment draws favourite pins
        // from the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_favorites_on_map", true).commit();
        MainProActivity activity = Robolectric.buildActivity(MainProActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Place place = new Place(new GeoPoint(48.8584, 2.2945), "Champ de Mars");
        place.setAltitude(35);
        // The toggle acts on the current place, so the place is set and the looper idled before
        // the menu click.
        activity.updateLocation(place);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.favorite_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in a support DialogFragment found by its tag; its AlertDialog gives
        // access to the fields and buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("alias_dialog_tag")).getDialog();
        ((EditText) dialog.findViewById(R.id.alias_edit_text)).setText("Tower");
        ((EditText) dialog.findViewById(R.id.description_edit_text)).setText("Paris");
        ((CheckBox) dialog.findViewById(R.id.never_show_again_checkbox_id)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Place> favorites = HistoryStore.getFavorites(activity);
        assertEquals(1, favorites.size());
        assertEquals("Tower", favorites.get(0).getAlias());
        assertEquals("Paris", favorites.get(0).getDescription());
        // The list is read by reflection from the map fragment. A favourite pin's title begins
        // with its alias followed by ": ".
        List<Marker> pins = ReflectionHelpers.getField(activity.mapFragment, "favoriteMarkersArray");
        assertEquals(1, pins.size());
        assertTrue(pins.get(0).getTitle(), pins.get(0).getTitle().startsWith("Tower: "));

        shadowOf(activity).clickMenuItem(R.id.favorite_menu_item);
        assertEquals(0, HistoryStore.getFavorites(activity).size());
        // This reuses the list fetched earlier, so it passes only if the fragment removes the
        // marker from that same list object.
        assertEquals(0, pins.size());

        // "never show again" was checked: the next favourite is added without the dialog
        shadowOf(activity).clickMenuItem(R.id.favorite_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment under the dialog's tag after idling shows the dialog was skipped, yet the
        // place was still saved.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alias_dialog_tag"));
        assertEquals(1, HistoryStore.getFavorites(activity).size());
    }

    @Test
    public void aliasTypedAfterRotationIsKept() {
        HistoryStore.reset();
        org.robolectric.android.controller.ActivityController<MainProActivity> controller =
                Robolectric.buildActivity(MainProActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().updateLocation(new Place(new GeoPoint(48.8584, 2.2945), "Champ de Mars"));
        shadowOf(controller.get()).clickMenuItem(R.id.favorite_menu_item);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys and rebuilds the activity as a rotation would, and the fragment
        // manager restores the dialog fragment into the new instance.
        MainProActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) rotated.getSupportFragmentManager()
                .findFragmentByTag("alias_dialog_tag")).getDialog();
        ((EditText) dialog.findViewById(R.id.alias_edit_text)).setText("Tower");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored alias shows that the restored dialog's button still writes to the store after
        // recreation.
        assertEquals("Tower", HistoryStore.getFavorites(rotated).get(0).getAlias());
    }
}
