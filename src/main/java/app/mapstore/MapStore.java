package app.mapstore;

/**
 * Interface for saving and reading the last selected map.
 *
 * This interface defines a contract for persisting and retrieving the name of the last selected map.
 * It provides methods for getting and setting the map name, which can be implemented to store this
 * information in a persistent storage such as shared preferences, a database, or another storage mechanism.
 *
 * Implementations of this interface should ensure that the map names are saved and retrieved accurately,
 * and that the state of the selected map is maintained across application sessions.
 *
 * @property map The last selected map. This can be set or retrieved using [setMap] and [getMap] methods.
 */
public interface MapStore {

    /**
     * Returns the last saved map name. SharedPrefsMapStore reports a never-saved name as an empty
     * string, not null.
     */
    String getMap();

    void setMap(String map);
}
