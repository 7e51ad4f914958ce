/*
 * Backs a list of IndoorMap rows with checkbox multi-selection. Checks are keyed by map path.
 * selectItem enters selection mode and clearSelection leaves it, while setMaps replaces the list
 * and clears checks but keeps the mode. getView shows each map's name and shows its checkbox only
 * in selection mode.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IndoorMap> maps = new ArrayList<>();
    /**
     * Keyed by path, so maps sharing a path share one check, and a missing key reads as unchecked.
     */
    private Map<String, Boolean> selection = new HashMap<>();
    private boolean selectionMode = false;

    public MapListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    private boolean isChecked(String path) {
        if (selection.containsKey(path))
            return selection.get(path);
        else
            return false;
    }

    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<String>();
        for (IndoorMap map : maps) {
            String path = map.getPath();
            if (isChecked(path)) paths.add(path);
        }
        return paths;
    }

    /**
     * Sets the check rather than toggling it, and turns selection mode on.
     */
    public void selectItem(int index) {
        selectionMode = true;
        selection.put(maps.get(index).getPath(), true);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself.
     */
    public void setMaps(List<IndoorMap> maps) {
        this.maps = maps;
        selection.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not change selectionMode.
     */
    public void toggleItem(int index) {
        String path = maps.get(index).getPath();
        selection.put(path, !isChecked(path));
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void clearSelection() {
        selectionMode = false;
        selection.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) { return maps.get(position); }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry a previous map's state, so every field is reset below.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.simple_list_item_multiple_choice_ex, parent, false);
        }

        String name = maps.get(position).getMapName();
        String path = maps.get(position).getPath();
        ((TextView)convertView.findViewById(Ids.text)).setText(name);
        ((CheckBox)convertView.findViewById(Ids.check)).setChecked(isChecked(path));
        // INVISIBLE keeps the checkbox's space, so names don't shift when the mode changes.
        convertView.findViewById(Ids.check).setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }
}
