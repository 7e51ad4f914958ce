/*
 * Integer ids of string resources, one constant per name. AppPreferences passes the key_ values to
 * Resources.getString to obtain preference keys, so each value must be the id under which the
 * running package stores that string. A value with no match makes getString throw
 * Resources.NotFoundException, and a value that points at another string silently changes which
 * key is read. These are static final compile-time constants, so javac copies each number into
 * every class that uses it, and editing a value takes effect there only after those classes are
 * recompiled.
 */
package com.philips.indoorpositioning.ipcommonui;

public final class UiResourceIds {
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    public static final int app_name = 2131623967;
    public static final int app_needs_sdcard_access = 2131623969;
    public static final int cancel = 2131623973;
    public static final int close = 2131623976;
    public static final int delete = 2131623977;
    public static final int deleted = 2131623978;
    public static final int error_close = 2131623981;
    public static final int error_title = 2131623986;
    public static final int error_unsupported_map = 2131623988;
    public static final int ipsimplemaplib_map_import_failed = 2131623999;
    public static final int key_enable_finger_printing = 2131624000;
    public static final int key_enable_map_matching = 2131624001;
    public static final int key_online_data = 2131624002;
    /**
     * The string behind key_rotation_lock is read with the boolean resource
     * Preferences.default_rotation_lock as fallback. SettingsActivity locks the screen to portrait
     * when the setting is true.
     */
    public static final int key_rotation_lock = 2131624003;
    /**
     * The string behind key_selected_map is the key under which setSelectedMap stores the chosen
     * map name and getSelectedMap reads it back. Changing that string moves the setting to a new
     * key, and values saved under the old key are no longer found.
     */
    public static final int key_selected_map = 2131624004;
    public static final int key_show_beacons = 2131624005;
    public static final int key_show_constraints = 2131624006;
    public static final int key_show_debug = 2131624007;
    public static final int key_show_lights = 2131624008;
    public static final int key_show_particles = 2131624009;
    public static final int key_show_triggers = 2131624010;
    public static final int key_show_versions = 2131624011;
    public static final int key_static_map = 2131624012;
    public static final int map_import = 2131624018;
    public static final int map_import_failed = 2131624019;
    public static final int map_import_message = 2131624020;
    public static final int map_import_title = 2131624021;
    public static final int map_manager = 2131624022;
    public static final int map_none_hint = 2131624023;
    public static final int map_not_found_message = 2131624024;
    public static final int message = 2131624025;
    public static final int preferences = 2131624037;
    public static final int search_menu_title = 2131624039;
    public static final int settings = 2131624041;
    public static final int status_bar_notification_info_overflow = 2131624046;
}
