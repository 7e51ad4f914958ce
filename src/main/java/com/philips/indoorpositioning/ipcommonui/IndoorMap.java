/*
 * Loads an indoor map package, a zip archive read through Minizip, and holds its parsed contents.
 * Construction finds the single JSON entry other than lights.json and parses it into FloorInfo
 * records keyed by floor level and trigger regions. Later calls read floor images, scenario images
 * and venue data straight from the same archive. A parse failure is logged, and the map keeps
 * whatever was parsed before it, with loaded left false.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.philips.minizip.Minizip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndoorMap {
    protected static final String TAG = "IndoorMap";
    /**
     * Base folder that the path constructor resolves names against.
     */
    static final String mapDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhilipsIndoor/";

    protected int version = 0;
    /**
     * Leaves file unset and floors empty, so getTransform returns defaultTransform for every
     * level.
     */
    protected IndoorMap() {}

    private SparseArray<FloorInfo> floors = new SparseArray<>();
    private List<Integer> floorLevels = new ArrayList<>();
    /**
     * Stays NaN when the JSON has no zoom_distance.
     */
    private float zoomDistance = Float.NaN;
    private int defaultLevel = 0;
    private String configuration;
    /**
     * Fallback for levels with no floor; it maps pixel (0,0) to lon/lat (0,0) and pixel (1,1) to
     * (1,1).
     */
    private CoordinateTransform defaultTransform = new CoordinateTransform(new CoordinateTransform.Anchor(0, 0, 0, 0), new CoordinateTransform.Anchor(1, 1, 1, 1));
    private List<PolygonRegion> triggers = new ArrayList<>();
    /**
     * Set only after the whole JSON has parsed without an exception.
     */
    boolean loaded = false;
    private String mapName;
    private File file;
    private boolean preproduction = false;

    public boolean isReadOnly() {
        return false;
    }

    public CoordinateTransform getTransform(int floor) {
        FloorInfo floorInfo = floors.get(floor);
        return floorInfo != null ? floorInfo.transform : defaultTransform;
    }

    public String getConfiguration() {
        return configuration;
    }

    /**
     * Entry names are matched case-insensitively. A second qualifying JSON entry throws. With
     * none, venue stays empty, parsing fails and is logged, and loaded remains false.
     */
    public IndoorMap(String path) throws Exception {
        file = new File(mapDirectory + path);

        String[] filenames = Minizip.zippedFileGetFiles(file.getAbsolutePath());
        String venue = "";
        boolean foundOne = false;
        for (String fileInsideZipFile : filenames) {
            if (fileInsideZipFile.toLowerCase(Locale.US).endsWith(".json") && !fileInsideZipFile.toLowerCase(Locale.US).equals("lights.json")) {
                if (!foundOne) {
                    byte[] data = Minizip.zippedFileToByteArray(file.getAbsolutePath(), fileInsideZipFile);
                    venue = new String(data, Charset.defaultCharset());
                    foundOne = true;
                } else {
                    throw new Exception("Multiple json files.");
                }
            }
        }

        parseJson(venue);
    }

    /**
     * Same as the path constructor, but it takes the file directly and reports multiple JSON
     * entries as an IOException.
     */
    public IndoorMap(File file) throws IOException {
        this.file = file;

        String[] filenames = Minizip.zippedFileGetFiles(file.getAbsolutePath());
        String venue = "";
        boolean foundOne = false;
        for (String fileInsideZipFile : filenames) {
            if (fileInsideZipFile.toLowerCase(Locale.US).endsWith(".json") && !fileInsideZipFile.toLowerCase(Locale.US).equals("lights.json")) {
                if (!foundOne) {
                    byte[] data = Minizip.zippedFileToByteArray(file.getAbsolutePath(), fileInsideZipFile);
                    venue = new String(data, Charset.defaultCharset());
                    foundOne = true;
                } else {
                    throw new IOException("Multiple json files.");
                }
            }
        }

        parseJson(venue);
    }

    public String getMapName() {
        return mapName;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonMap = jsonObject.getJSONObject("map");
            if (jsonMap.has("version"))
                version = jsonMap.getInt("version");

            // For example, office.ipm gives the name office.
            mapName = file.getName().replace(".ipm", "");

            // A missing guid throws here and stops all further parsing.
            String mapId = jsonMap.getString("guid");

            if (jsonObject.has("configuration")) {
                configuration = jsonObject.getString("configuration");
            }

            if (jsonMap.has("zoom_distance")) {
                zoomDistance = (float) jsonMap.getDouble("zoom_distance");
            }

            if (jsonMap.has("preproduction")) {
                preproduction = jsonMap.getBoolean("preproduction");
            }

            if (jsonMap.has("floors")) {
                JSONArray floors = jsonMap.getJSONArray("floors");

                boolean firstFloor = true;
                // Floors keep their JSON order, and the first one sets defaultLevel. A repeated
                // level replaces the earlier FloorInfo but appears twice in floorLevels.
                for (int floorId = 0; floorId < floors.length(); ++floorId) {
                    JSONObject floor = floors.getJSONObject(floorId);
                    int level = floor.getInt("level");
                    floorLevels.add(level);
                    if (firstFloor) {
                        defaultLevel = level;
                        firstFloor = false;
                    }

                    String imageName = floor.getString("image");

                    CoordinateTransform.Anchor[] anchors = new CoordinateTransform.Anchor[2];
                    JSONObject anchor1 = floor.getJSONObject("first_anchor");
                    JSONObject pixel1 = anchor1.getJSONObject("pixel");
                    JSONObject position1 = anchor1.getJSONObject("position");
                    anchors[0] = new CoordinateTransform.Anchor(pixel1.getInt("x"), pixel1.getInt("y"), position1.getDouble("lon"), position1.getDouble("lat"));
                    JSONObject anchor2 = floor.getJSONObject("second_anchor");
                    JSONObject pixel2 = anchor2.getJSONObject("pixel");
                    JSONObject position2 = anchor2.getJSONObject("position");
                    anchors[1] = new CoordinateTransform.Anchor(pixel2.getInt("x"), pixel2.getInt("y"), position2.getDouble("lon"), position2.getDouble("lat"));

                    CoordinateTransform transform = new CoordinateTransform(anchors[0], anchors[1]);

                    Location location1 = new Location(LocationManager.GPS_PROVIDER);
                    location1.setLatitude(anchors[0].latitude);
                    location1.setLongitude(anchors[0].longitude);
                    Location location2 = new Location(LocationManager.GPS_PROVIDER);
                    location2.setLatitude(anchors[1].latitude);
                    location2.setLongitude(anchors[1].longitude);
                    // bearingTo measures clockwise from north, so subtracting 90 measures from
                    // east. atan2 on image deltas, with y pointing down, also turns clockwise from
                    // +x. Example: anchors due east of each other on the ground but stacked
                    // vertically in the image give 0 - 90 = -90.
                    float bearing = location1.bearingTo(location2) - 90f;
                    float deltaX = anchors[1].pixelX - anchors[0].pixelX;
                    float deltaY = anchors[1].pixelY - anchors[0].pixelY;
                    float pixelBearing = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
                    float rotation = bearing - pixelBearing;

                    int width = 0;
                    int height = 0;
                    int minZoomLevel = 0;
                    int maxZoomLevel = 0;

                    // Size is read only when both keys exist, and then both zoom keys are
                    // required.
                    if (floor.has("width") && floor.has("height")) {
                        width = floor.getInt("width");
                        height = floor.getInt("height");
                        minZoomLevel = floor.getInt("min_zoom_level");
                        maxZoomLevel = floor.getInt("max_zoom_level");
                    }

                    this.floors.put(level, new FloorInfo(imageName, rotation, anchors, transform, width, height, minZoomLevel, maxZoomLevel));
                }
            }

            if (jsonObject.has("triggers")) {
                JSONArray triggers = jsonObject.getJSONArray("triggers");
                for (int triggerId = 0; triggerId < triggers.length(); ++triggerId) {
                    JSONObject jsonTrigger = triggers.getJSONObject(triggerId);
                    String contentUrl = jsonTrigger.getString("content_url");
                    int animationStyle = jsonTrigger.getInt("animation_style");
                    int triggerLevel = 0;
                    if (jsonTrigger.has("level")) {
                        triggerLevel = jsonTrigger.getInt("level");
                    }
                    // Here floors is the field of FloorInfo records, since the JSON array is out
                    // of scope. A level with no floor gives the region a null floor. The level
                    // defaults to 0.
                    PolygonRegion polygonRegion = new PolygonRegion(contentUrl, animationStyle, floors.get(triggerLevel));
                    JSONArray region = jsonTrigger.getJSONArray("region");
                    for (int pointId = 0; pointId < region.length(); ++pointId) {
                        JSONObject point = region.getJSONObject(pointId);
                        polygonRegion.addPoint(new PointF(point.getInt("x"), point.getInt("y")));
                    }

                    this.triggers.add(polygonRegion);
                }
            }
            loaded = true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Known levels read their image entry from the archive. Other levels get a 1×1 PNG, so callers
     * still receive decodable bytes.
     */
    public byte[] getFloorImage(int level, String version, int width, int height, int zoomLevel) {
        if (floors.get(level) != null) {
            return Minizip.zippedFileToByteArray(file.getAbsolutePath(), floors.get(level).imageName);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
    }


    /**
     * Requires that at least one floor was parsed, since defaultLevel must have a FloorInfo.
     */
    public CoordinateTransform.Anchor getDefaultFirstAnchor() {
        return floors.get(defaultLevel).anchors[0];
    }

    public FloorInfo getFloor(int level) {
        return floors.get(level);
    }

    public float getRotation(int level) {
        FloorInfo floorInfo = floors.get(level);
        return floorInfo != null ? floorInfo.rotation : 0;
    }

    public CoordinateTransform.Anchor getDefaultSecondAnchor() {
        return floors.get(defaultLevel).anchors[1];
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public byte[] getScenarioImage(int id) {
        String imageName = "scenario_" + Integer.toString(id) + ".png";
        return Minizip.zippedFileToByteArray(file.getAbsolutePath(), imageName);
    }

    /**
     * Counts consecutive scenario images from 0 and stops at the first gap, up to 10. With 0, 1
     * and 3 present, it returns 2.
     */
    public int countScenarios() {
        int count = 0;
        while (count < 10) {
            String imageName = "scenario_" + Integer.toString(count) + ".png";
            if (!Minizip.zippedFileExists(file.getAbsolutePath(), imageName))
                return count;
            ++count;
        }
        return count;
    }

    public List<PolygonRegion> getTriggers() {
        return triggers;
    }

    /**
     * Raw bytes of the archive entry named venue.
     */
    public byte[] getVenueData() {
        return Minizip.zippedFileToByteArray(file.getAbsolutePath(), "venue");
    }

    public int getVersion() {
        return version;
    }

    public float getZoomDistance() {
        return zoomDistance;
    }

    public boolean isPreproduction() {
        return preproduction;
    }
}
