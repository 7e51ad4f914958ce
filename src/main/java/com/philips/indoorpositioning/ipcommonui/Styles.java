/*
 * Holds one static style id, read as Styles.AppDialog.
 */
package com.philips.indoorpositioning.ipcommonui;

/**
 * Style resources of this package, as compile-time int constants.
 */
public final class Styles {
    public static final int AppDialog=2131689478;
}
