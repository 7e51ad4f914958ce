/*
 * Holds one floor of a map: the image entry name inside the archive, the image rotation, the two
 * anchors and the transform built from them, plus optional image size and zoom range. IndoorMap
 * builds one per floor level and passes zeros for the optional values when the floor JSON lacks
 * them.
 */
package com.philips.indoorpositioning.ipcommonui;

public class FloorInfo {
    public String imageName;
    public float rotation;
    public CoordinateTransform transform;
    public CoordinateTransform.Anchor[] anchors;
    public String[] tags;
    public int width;
    public int height;
    public int minZoomLevel;
    public int maxZoomLevel;

    /**
     * Leaves width, height and both zoom levels at 0.
     */
    public FloorInfo(String imageName, float rotation, CoordinateTransform.Anchor[] anchors, CoordinateTransform transform) {
        this.imageName = imageName;
        this.rotation = rotation;
        this.anchors = anchors;
        this.transform = transform;
    }

    public FloorInfo(String imageName, float rotation, CoordinateTransform.Anchor[] anchors, CoordinateTransform transform, int width, int height, int minZoomLevel, int maxZoomLevel) {
        this(imageName, rotation, anchors, transform);
        this.width = width;
        this.height = height;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
    }
}
