/*
 * Immutable pair of doubles. pixelToGeo stores latitude in x and longitude in y.
 */
package com.philips.indoorpositioning.ipcommonui;

public class PointD {
    public final double x;
    public final double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
