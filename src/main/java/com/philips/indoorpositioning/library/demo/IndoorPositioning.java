/*
 * Keeps one instance in a static field behind a synchronized factory. The private constructor
 * leaves getInstance as the only way to build one.
 */
package com.philips.indoorpositioning.library.demo;

import android.content.Context;

/**
 * The positioning library as an app holds it: one instance for the process's application.
 */
public class IndoorPositioning extends com.philips.indoorpositioning.library.IndoorPositioning {
    private static IndoorPositioning instance;

    private final Context application;

    private IndoorPositioning(Context application) {
        super(application);
        this.application = application;
    }

    /**
     * A new instance is made only for another Application object than the current instance's,
     * which within one process happens only where applications are made anew, as under test.
     */
    public static synchronized IndoorPositioning getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Compares applications by reference. A fresh instance runs the base constructor again,
        // which repoints its static contexts at the new application.
        if (instance == null || instance.application != application) {
            instance = new IndoorPositioning(application);
        }
        return instance;
    }
}
