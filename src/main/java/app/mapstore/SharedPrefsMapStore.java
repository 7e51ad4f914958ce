package app.mapstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A concrete implementation of the [MapStore] interface that saves the last selected map using SharedPreferences.
 *
 * This class uses Android's SharedPreferences to store and retrieve the name of the last selected map. It provides
 * methods to get and set the map name, ensuring that the map state is preserved across app sessions.
 *
 * @property context The context used to access SharedPreferences.
 */
public final class SharedPrefsMapStore implements MapStore {
    private static final String PREFS = "appprefs";
    private static final String MAP = "selected_map";

    private final Context context;
    private final SharedPreferences prefs;

    static {
        new Companion();
    }

    public SharedPrefsMapStore(final Context context) {
        this.context = context;
        // Every instance opens the same private "appprefs" file, so all of them read and write one
        // stored value.
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String getMap() {
        // Never returns null. A missing key yields "", and a null read back is also mapped to "".
        String map = prefs.getString(MAP, "");
        return map == null ? "" : map;
    }

    @Override
    public void setMap(String map) {
        // apply() writes to disk in the background. Storing null removes the key, so getMap then
        // returns "".
        prefs.edit().putString(MAP, map).apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
