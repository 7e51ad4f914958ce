/*
 * Holds the resource id SettingsActivity inflates as its preference screen.
 */
package com.philips.indoorpositioning.ipcommonui;

public final class MapPreferenceIds {
    public static final int preferences_map = 2131820544;
}
