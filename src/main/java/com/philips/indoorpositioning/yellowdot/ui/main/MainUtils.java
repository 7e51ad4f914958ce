package com.philips.indoorpositioning.yellowdot.ui.main;

// State type of MainViewModel.
public abstract class MainUtils {
    /**
     * Private constructor, so the type is never instantiated or extended elsewhere.
     */
    private MainUtils() { }
}
