/*
 * Holds one compile-time int constant, inlined into every class that reads it.
 */
package com.philips.indoorpositioning.ipcommonui;

public final class Raw {
    public static final int maps=2131492865;
}
