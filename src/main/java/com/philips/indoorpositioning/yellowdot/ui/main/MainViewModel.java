/*
 * Holds the main screen's map list and current map, and turns map selection and advert loading
 * into MainEvent values. refreshMaps reads the available maps and the saved name into two mutable
 * values, and each is exposed through a distinctUntilChanged view. A tap in the list arrives
 * through mapClickListener and changes the current map, while selectMap emits SetMap, drives
 * adPresenter and saves the name in preferences. Advert results come back through adListener as
 * ShowAd and HideAd events.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.mapstore.MapStore;
import app.compatibility.base.BaseViewModel;

import com.philips.indoorpositioning.ipcommonui.IndoorMap;
import com.philips.indoorpositioning.ipcommonui.MapFiles;
import com.philips.indoorpositioning.ipcommonui.MapImageLoader;
import com.philips.indoorpositioning.ipcommonui.PolygonRegion;
import com.philips.indoorpositioning.yellowdot.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MainViewModel extends BaseViewModel<MainState, MainEvent> {
    private final MapStore preferences;

    private final MutableLiveData<IndoorMap> selectedMap;

    private final LiveData<IndoorMap> selectedMapLiveData;

    private final MutableLiveData<List<IndoorMap>> mapList;

    private final LiveData<List<IndoorMap>> mapListLiveData;

    private final MapImageLoader.ImageCallback adListener;

    private final MainActivity.OnMapSelectedListener mapClickListener;

    private final MapImageLoader adPresenter;

    public final MapImageLoader.ImageCallback getAdListener() {
        return this.adListener;
    }

    public final LiveData<List<IndoorMap>> getMapList() {
        return this.mapListLiveData;
    }

    public final MainActivity.OnMapSelectedListener getMapClickListener() {
        return this.mapClickListener;
    }

    public final MapImageLoader getAdPresenter() {
        return this.adPresenter;
    }

    public final void refreshMaps() {
        List<IndoorMap> list = MapFiles.listMaps();
        String name = preferences.getMap();
        IndoorMap selected = MapFiles.findMapByName(name);

        // The saved name wins. If it matches no map, the first listed map is chosen, and an empty
        // list gives null. For example, if the saved name matches nothing and the maps are A and
        // B, A becomes current.
        this.selectedMap.setValue(selected != null ? selected : (!list.isEmpty() ? list.get(0) : null));
        this.mapList.setValue(list);
    }

    public final void selectMap(IndoorMap map) {

        String mapName;

        if (map != null) {
            // Only version 3 maps emit SetMap and load adverts. Any other version shows an error,
            // yet its name is still saved below.
            if (map.getVersion() != 3) {
                this.showError(R.string.error_unsupported_map);
            } else {
                this.sendEvent(new MainEvent.SetMap(map));
                this.adPresenter.load(map, this.adListener);
            }
        } else {
            // A null map emits SetMap with null, shows the not-found error and resets the advert
            // loader instead of loading an advert.
            this.sendEvent(new MainEvent.SetMap(null));
            this.showError(R.string.map_not_found_message);
            this.adPresenter.reset();
        }

        if (map != null) {
            mapName = map.getMapName();
        } else {
            mapName = null;
        }

        this.preferences.setMap(mapName != null ? mapName : "");
    }

    public final int getSelectedIndex() {

        List<IndoorMap> list = this.mapListLiveData.getValue();
        if (list == null)
            list = Collections.emptyList();

        List<String> names = new ArrayList<>(list.size());

        for (IndoorMap item : list) {
            names.add(item.getMapName());
        }


        String name = null;
        IndoorMap selected = this.selectedMapLiveData.getValue();

        if (selected != null) {
            name = selected.getMapName();
        }


        // Matches by name rather than by object, giving the list position or -1 when no listed
        // name equals the current map's name. For example, names A, B, C with B current give 1.
        return names.indexOf(name);
    }

    public final LiveData<IndoorMap> currentMap() {
        return this.selectedMapLiveData;
    }

    public final void deleteMap(IndoorMap map) {
        MapFiles.deleteFile(map.getPath());
        this.refreshMaps();
    }

    public MainViewModel(MapStore preferences) {
        super();
        this.preferences = preferences;
        this.selectedMap = new MutableLiveData<>();
        // Each public view forwards a new value only when it differs by equals from the last one,
        // so setting the same map or list again notifies no observer.
        this.selectedMapLiveData = Transformations.distinctUntilChanged(this.selectedMap);
        this.mapList = new MutableLiveData<>();
        this.mapListLiveData = Transformations.distinctUntilChanged(this.mapList);

        this.adPresenter = new MapImageLoader();

        this.adListener = new MapImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, PolygonRegion.AnimationType animationStyle) {
                MainViewModel.this.sendEvent(new MainEvent.ShowAd(bitmap, animationStyle));
            }

            @Override
            public void onAnimationRequested(PolygonRegion.AnimationType animationStyle) {
                MainViewModel.this.sendEvent(new MainEvent.HideAd(animationStyle));
            }
        };
        this.mapClickListener = new MainActivity.OnMapSelectedListener() {
            @Override
            public void onMapSelected(IndoorMap map) {
                // Unlike selectMap, this path sets the current map directly and emits only Empty,
                // leaving advert loading and the saved name untouched.
                if (map.getVersion() == 3) {
                    MainViewModel.this.selectedMap.setValue(map);
                    MainViewModel.this.sendEvent(MainEvent.Empty.INSTANCE);
                } else {
                    MainViewModel.this.showError(R.string.error_unsupported_map);
                }
            }

        };
    }

}
