/*
 * Builds MainViewModel instances that share the MapStore given to the factory, for use with
 * ViewModelProvider.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.mapstore.MapStore;

public final class MainViewModelFactory implements ViewModelProvider.Factory {

    private final MapStore preferences;

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is not consulted; a MainViewModel is returned and cast to T.
        return (T) new MainViewModel(preferences);
    }

    public MainViewModelFactory(MapStore preferences) {
        super();
        this.preferences = preferences;
    }
}
