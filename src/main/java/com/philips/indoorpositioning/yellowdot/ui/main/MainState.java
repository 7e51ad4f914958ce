package com.philips.indoorpositioning.yellowdot.ui.main;

// State type of MainViewModel.
public abstract class MainState {
    /**
     * Private constructor, so the type is never instantiated or extended elsewhere.
     */
    private MainState() { }
}
