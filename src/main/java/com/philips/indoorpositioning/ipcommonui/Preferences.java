/*
 * Lists fifteen int constants whose values run from 2130968576, rising by exactly one per field in
 * the ASCII order of their names. As compile-time constants, they are copied into every class that
 * reads them.
 */
package com.philips.indoorpositioning.ipcommonui;

/**
 * Final and holding only static members, so an instance carries no data.
 */
public final class Preferences {
    public static final  int abc_action_bar_embed_tabs=  2130968576;
    public static final  int abc_allow_stacked_button_bar=  2130968577;
    public static final  int abc_config_actionMenuItemAllCaps=  2130968578;
    public static final  int default_enable_finger_printing=  2130968579;
    public static final  int default_enable_map_matching=  2130968580;
    public static final  int default_online_data=  2130968581;
    public static final  int default_rotation_lock=  2130968582;
    public static final  int default_show_beacons=  2130968583;
    public static final  int default_show_constraints=  2130968584;
    public static final  int default_show_debug=  2130968585;
    public static final  int default_show_lights=  2130968586;
    public static final  int default_show_particles=  2130968587;
    public static final  int default_show_triggers=  2130968588;
    public static final  int default_show_versions=  2130968589;
    public static final  int default_static_map=  2130968590;
}
