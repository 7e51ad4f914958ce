/*
 * Shows the maps as RecyclerView rows, each with a name and a selection indicator, and tracks
 * which row is selected. selectedIndex is shared state: bind reads it to mark a row as selected,
 * and a row click moves it, refreshes the old and new rows, then passes the clicked map to the
 * listener. setMaps swaps in a new list and selection and redraws every row.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ViewIds;

import com.philips.indoorpositioning.ipcommonui.IndoorMap;
import com.philips.indoorpositioning.yellowdot.R;

import java.util.List;

/**
 * An adapter to display maps
 */
public final class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.MapViewHolder> {
    private List<? extends IndoorMap> maps;

    /**
     * Position of the selected row. A value that matches no position, such as -1, leaves every row
     * unselected.
     */
    private int selectedIndex;

    private final MainActivity.OnMapSelectedListener listener;

    @Override
    public int getItemCount() {
        return this.maps.size();
    }

    @Override
    public void onBindViewHolder(MapListAdapter.MapViewHolder holder, int position) {
        holder.bind(this.maps.get(position), position);
    }

    public final void setMaps(List<IndoorMap> maps, int selectedIndex) {
        this.maps = maps;
        this.selectedIndex = selectedIndex;
        // Needed because the whole list may change; without it, rows keep showing the old maps.
        this.notifyDataSetChanged();
    }

    @Override
    public MapListAdapter.MapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_map, parent, false);
        return new MapViewHolder(view);
    }

    public final IndoorMap getMap(int index) {
        return this.maps.get(index);
    }

    public MapListAdapter(List<? extends IndoorMap> maps, MainActivity.OnMapSelectedListener listener, int selectedIndex) {
        super();
        this.maps = maps;
        this.listener = listener;
        this.selectedIndex = selectedIndex;

    }



    /**
     * A holder to bind map info to view
     */
    public final class MapViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final void bind(final IndoorMap map, final int position) {
            View root = this.view;
            TextView label = root.findViewById(ViewIds.mapLabel);
            label.setText(map.getMapName());
            // The selected flag is set first because the indicator below is derived from it.
            root.setSelected(selectedIndex == position);
            ImageView indicator = root.findViewById(ViewIds.mapSelectedIndicator);

            // GONE hides the indicator and frees its space, while VISIBLE shows it, following the
            // row's selected state.
            indicator.setVisibility(!root.isSelected() ? View.GONE : View.VISIBLE);

            // A new listener is attached on each bind, so it captures the map now shown in this
            // recycled row.
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // notifyItemChanged receives the previous index before selectedIndex is reassigned and the new
                    // one after. Swapping these steps loses the old index.
                    MapListAdapter.this.notifyItemChanged(selectedIndex);
                    // Uses the holder's current adapter position rather than the bound position,
                    // which can be out of date after list changes.
                    selectedIndex = MapViewHolder.this.getAdapterPosition();
                    MapListAdapter.this.notifyItemChanged(selectedIndex);
                    listener.onMapSelected(map);
                }
            });
        }

        public MapViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
