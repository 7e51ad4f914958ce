/*
 * Holds only static fields, read as Colors.name. Being compile-time constants, each value is
 * copied into every class that reads it.
 */
package com.philips.indoorpositioning.ipcommonui;

/**
 * Colour resources that SimpleMapView draws with, as compile-time int constants.
 */
public final class Colors {
    public static final int heading_dot=2131034181;
    public static final int horizontal_accuracy=2131034182;
    public static final int trigger=2131034239;
    public static final int user_location_dot=2131034240;
}
