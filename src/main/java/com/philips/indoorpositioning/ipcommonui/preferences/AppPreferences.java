/*
 * Wraps the private "appprefs" SharedPreferences file to read and write the selected map and to
 * read the rotation-lock setting. The constructor opens the file and looks up the key strings and
 * the rotation-lock default from resources into static fields, which the accessors then use.
 * Because those fields are static, every instance shares them and the most recent construction
 * sets them. SettingsActivity edits the same file, so values changed there are seen here.
 */
package com.philips.indoorpositioning.ipcommonui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.philips.indoorpositioning.ipcommonui.Preferences;
import com.philips.indoorpositioning.ipcommonui.UiResourceIds;

public class AppPreferences {

    protected SharedPreferences prefs;

    /**
     * Keys come from string resources at run time, so they follow whatever those resources hold.
     */
    public static String selectedMapKey;

    public static String rotationLockKey;

    public static boolean rotationLockDefault;

    public AppPreferences( Context context ) {
        prefs = context.getSharedPreferences ( "appprefs", Context.MODE_PRIVATE );

        Resources resources = context.getResources ();

        selectedMapKey = resources.getString ( UiResourceIds.key_selected_map );

        // The results of these lookups are discarded, but each one still needs its resource to
        // exist, or getString or getBoolean throws Resources.NotFoundException.
        resources.getString ( UiResourceIds.key_static_map );
        resources.getBoolean ( Preferences.default_static_map );

        resources.getString ( UiResourceIds.key_show_triggers );
        resources.getBoolean ( Preferences.default_show_triggers );
        resources.getString ( UiResourceIds.key_show_lights );
        resources.getBoolean ( Preferences.default_show_lights );
        resources.getString ( UiResourceIds.key_show_beacons );
        resources.getBoolean ( Preferences.default_show_beacons );
        resources.getString ( UiResourceIds.key_show_particles );
        resources.getBoolean ( Preferences.default_show_particles );
        resources.getString ( UiResourceIds.key_show_constraints );
        resources.getBoolean ( Preferences.default_show_constraints );
        resources.getString ( UiResourceIds.key_enable_map_matching );
        resources.getBoolean ( Preferences.default_enable_map_matching );
        resources.getString ( UiResourceIds.key_enable_finger_printing );
        resources.getBoolean ( Preferences.default_enable_finger_printing );

        rotationLockKey = resources.getString ( UiResourceIds.key_rotation_lock );
        rotationLockDefault = resources.getBoolean ( Preferences.default_rotation_lock );

        resources.getString ( UiResourceIds.key_show_versions );
        resources.getBoolean ( Preferences.default_show_versions );
        resources.getString ( UiResourceIds.key_show_debug );
        resources.getBoolean ( Preferences.default_show_debug );
        resources.getString ( UiResourceIds.key_online_data );
        resources.getBoolean ( Preferences.default_online_data );
    }

    public final String getSelectedMap() {
        // Returns the empty string when no map has been stored.
        return prefs.getString ( selectedMapKey, "" );
    }

    public final void setSelectedMap( String map ) {
        SharedPreferences.Editor editor = prefs.edit ();
        editor.putString ( selectedMapKey, map );
        // commit writes the change synchronously on the calling thread before returning.
        editor.commit ();
    }



    public final boolean isRotationLocked() {
        // Falls back to the resource default when the option has never been set.
        return prefs.getBoolean ( rotationLockKey, rotationLockDefault );
    }
}
