/*
 * Collects the integer resource ids the app code reads into nested holder classes grouped by kind:
 * strings, view and menu ids, layouts, menus, drawables, list backgrounds and styles. Each
 * constant is copied from the R field of the same name when its holder class initializes, so its
 * value always matches the generated ids and none is numbered by hand. Callers write
 * AppResources.Strings.name where they would otherwise write R.string.name. No state is shared and
 * no call order is involved.
 */
package sands.mapCoordinates.res;

/**
 * Resource ids by group, as the code reads them; each constant is the R id of the same name.
 */
public final class AppResources {

    /**
     * The private constructor keeps the outer class from being instantiated, so it serves only as
     * a namespace for the nested groups.
     */
    private AppResources() {
    }

    /**
     * String resource ids in character order of their names, with capitalized names before
     * lowercase ones; the order only eases lookup by eye and has no effect on any value. Entries
     * named key_ sit here beside the display texts, and the group does not separate the two sorts.
     */
    public static final class Strings {
        public static final int EnterCoordinates = R.string.EnterCoordinates;
        public static final int NoAddress = R.string.NoAddress;
        public static final int Settings = R.string.Settings;
        public static final int Share = R.string.Share;
        public static final int ShareLocation = R.string.ShareLocation;
        public static final int Warning = R.string.Warning;
        public static final int address = R.string.address;
        public static final int alias = R.string.alias;
        public static final int altitude_colon = R.string.altitude_colon;
        public static final int app_name = R.string.app_name;
        public static final int app_recommandation = R.string.app_recommandation;
        public static final int confirm_clear_all = R.string.confirm_clear_all;
        public static final int contact_email = R.string.contact_email;
        public static final int copied_to_clipboard = R.string.copied_to_clipboard;
        public static final int description = R.string.description;
        public static final int edit = R.string.edit;
        public static final int favorites = R.string.favorites;
        public static final int georef = R.string.georef;
        public static final int gps_and_google_location_providers = R.string.gps_and_google_location_providers;
        public static final int high_accuracy_mode = R.string.high_accuracy_mode;
        public static final int history = R.string.history;
        public static final int key_screenshot_share = R.string.key_screenshot_share;
        public static final int key_show_alias_dialog = R.string.key_show_alias_dialog;
        public static final int latitude = R.string.latitude;
        public static final int location_instructions = R.string.location_instructions;
        public static final int location_skip = R.string.location_skip;
        public static final int location_title_gps_disabled = R.string.location_title_gps_disabled;
        public static final int location_title_no_gps_signal = R.string.location_title_no_gps_signal;
        public static final int location_title_no_location_provider = R.string.location_title_no_location_provider;
        public static final int longitude = R.string.longitude;
        public static final int mgrs = R.string.mgrs;
        public static final int plusCode = R.string.plusCode;
        public static final int utm = R.string.utm;
    }

    /**
     * Every R.id the code reads, whatever element carries it, from dialog fields and spinners to
     * list-row text views, menu actions and the two *_loader_id values. If an id is renamed in the
     * resources, this file stops compiling until the matching line here is changed.
     */
    public static final class Ids {
        public static final int action_delete = R.id.action_delete;
        public static final int action_edit = R.id.action_edit;
        public static final int action_share = R.id.action_share;
        public static final int address_loader_id = R.id.address_loader_id;
        public static final int address_text_view_id = R.id.address_text_view_id;
        public static final int alias_edit_text = R.id.alias_edit_text;
        public static final int alias_group = R.id.alias_group;
        public static final int clearMenuItem = R.id.clearMenuItem;
        public static final int coordinates_TextView = R.id.coordinates_TextView;
        public static final int coordinates_type_spinner = R.id.coordinates_type_spinner;
        public static final int current_map_provider_image_view_id = R.id.current_map_provider_image_view_id;
        /**
         * Each coordinate input form (dd, dm, dms, utm and mgrs) has a *_layout id plus its own
         * field ids. The dm and dms forms also have latitude and longitude hemisphere spinners,
         * while dd has only its two edit texts.
         */
        public static final int dd_layout = R.id.dd_layout;
        public static final int description_edit_text = R.id.description_edit_text;
        public static final int dm_latitude_hemisphere_spinner = R.id.dm_latitude_hemisphere_spinner;
        public static final int dm_layout = R.id.dm_layout;
        public static final int dm_longitude_hemisphere_spinner = R.id.dm_longitude_hemisphere_spinner;
        public static final int dms_latitude_hemisphere_spinner = R.id.dms_latitude_hemisphere_spinner;
        public static final int dms_layout = R.id.dms_layout;
        public static final int dms_longitude_hemisphere_spinner = R.id.dms_longitude_hemisphere_spinner;
        public static final int favorite_toggle_button = R.id.favorite_toggle_button;
        public static final int focusView = R.id.focusView;
        public static final int history_alias_value_text_view = R.id.history_alias_value_text_view;
        public static final int history_date_time_text_view = R.id.history_date_time_text_view;
        public static final int history_description_textView = R.id.history_description_textView;
        /**
         * The numeric field ids follow one pattern, axis_form_part_edit_text. dd has one field per
         * axis, dm adds minutes, and dms adds minutes and seconds, so dms alone needs six numeric
         * fields.
         */
        public static final int latitude_dd_edit_text = R.id.latitude_dd_edit_text;
        public static final int latitude_dm_degrees_edit_text = R.id.latitude_dm_degrees_edit_text;
        public static final int latitude_dm_minutes_edit_text = R.id.latitude_dm_minutes_edit_text;
        public static final int latitude_dms_degrees_edit_text = R.id.latitude_dms_degrees_edit_text;
        public static final int latitude_dms_minutes_edit_text = R.id.latitude_dms_minutes_edit_text;
        public static final int latitude_dms_seconds_edit_text = R.id.latitude_dms_seconds_edit_text;
        public static final int location_loader_id = R.id.location_loader_id;
        public static final int longitude_dd_edit_text = R.id.longitude_dd_edit_text;
        public static final int longitude_dm_degrees_edit_text = R.id.longitude_dm_degrees_edit_text;
        public static final int longitude_dm_minutes_edit_text = R.id.longitude_dm_minutes_edit_text;
        public static final int longitude_dms_degrees_edit_text = R.id.longitude_dms_degrees_edit_text;
        public static final int longitude_dms_minutes_edit_text = R.id.longitude_dms_minutes_edit_text;
        public static final int longitude_dms_seconds_edit_text = R.id.longitude_dms_seconds_edit_text;
        public static final int message_textView = R.id.message_textView;
        public static final int mgrs_edit_text_id = R.id.mgrs_edit_text_id;
        public static final int mgrs_layout = R.id.mgrs_layout;
        public static final int never_show_again_checkbox_id = R.id.never_show_again_checkbox_id;
        public static final int recyclerView = R.id.recyclerView;
        public static final int searchMenuItem = R.id.searchMenuItem;
        public static final int second_map_provider_image_view_id = R.id.second_map_provider_image_view_id;
        public static final int utm_edit_text_id = R.id.utm_edit_text_id;
        public static final int utm_layout = R.id.utm_layout;
    }

    /**
     * Layout resource ids for three dialogs, the history fragment and one history list row.
     */
    public static final class Layouts {
        public static final int dialog_enter_coordinates = R.layout.dialog_enter_coordinates;
        public static final int dialog_getting_location = R.layout.dialog_getting_location;
        public static final int dialog_with_never_show_again = R.layout.dialog_with_never_show_again;
        public static final int fragment_history = R.layout.fragment_history;
        public static final int list_row_history = R.layout.list_row_history;
    }

    /**
     * Menu resource ids; both belong to the history screen.
     */
    public static final class Menus {
        public static final int history_action_mode = R.menu.history_action_mode;
        public static final int history_fragment = R.menu.history_fragment;
    }

    /**
     * Icon drawable ids, including a placeholder entry that is an ordinary drawable like the rest.
     */
    public static final class Drawables {
        public static final int ic_google_maps_icon_2015 = R.drawable.ic_google_maps_icon_2015;
        public static final int ic_map_provider_icon_placeholder = R.drawable.ic_map_provider_icon_placeholder;
        public static final int ic_open_street_maps_icon_2015 = R.drawable.ic_open_street_maps_icon_2015;
        public static final int ic_what3words_logo = R.drawable.ic_what3words_logo;
    }

    /**
     * These come from R.drawable just like Drawables, but form their own group: the even, odd and
     * selected row backgrounds.
     */
    public static final class Backgrounds {
        public static final int list_element_even = R.drawable.list_element_even;
        public static final int list_element_odd = R.drawable.list_element_odd;
        public static final int list_item_selected = R.drawable.list_item_selected;
    }

    /**
     * Only one style id is read, the alert dialog theme.
     */
    public static final class Styles {
        public static final int Theme_AlertDialog = R.style.Theme_AlertDialog;
    }
}
