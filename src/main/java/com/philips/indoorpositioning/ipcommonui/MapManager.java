/*
 * Lists the stored maps and lets the user pick one as the selected map or delete several at once.
 * A tap either picks the map and finishes the activity, or, once a long press has started
 * selection mode, toggles that item. The remove action appears in the menu only in selection mode.
 * Maps are reloaded from MapFiles on every resume and after each deletion. If the file of the map
 * selected in preferences is deleted, the selection moves to another map.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class MapManager extends PermissionActivity
        implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private MapListAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(UiResourceIds.map_manager);
        setContentView(LayoutRes.activity_map_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.adapter = new MapListAdapter(this);
        ListView listView = findViewById(Ids.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(this.adapter);
        listView.setEmptyView(findViewById(Ids.emptyView));
    }

    protected void onResume() {
        super.onResume();
        // The rotation lock from preferences is applied again on each resume, so a change made
        // elsewhere takes effect on return.
        setRequestedOrientation(this.preferences.isRotationLocked() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        reloadMaps();
    }

    public void onBackPressed() {
        // Back first leaves selection mode, rebuilding the menu to drop the remove action, and
        // closes the activity only when no selection is active.
        if (this.adapter.isSelectionMode()) {
            this.adapter.clearSelection();
            invalidateOptionsMenu();
            return;
        }
        super.onBackPressed();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter.isSelectionMode()) {
            this.adapter.toggleItem(position);
            return;
        }
        IndoorMap map = (IndoorMap) this.adapter.getItem(position);
        // Only version 3 maps can be selected; any other version shows an error and keeps the
        // activity open.
        if (map.getVersion() == 3) {
            this.preferences.setSelectedMap(map.getMapName());
            finish();
            return;
        }
        showUnsupportedError();
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press starts selection; invalidating the menu makes onCreateOptionsMenu run again
        // and add the remove action.
        this.adapter.selectItem(position);
        invalidateOptionsMenu();
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.adapter.isSelectionMode()) {
            getMenuInflater().inflate(Raw.maps, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it clears a selection before leaving.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == Ids.action_remove) {
            deleteSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showUnsupportedError() {
        ConfirmDialog.show(this,
                getString(UiResourceIds.error_unsupported_map), getString(UiResourceIds.error_title),
                null, getString(UiResourceIds.error_close), null);
    }

    private void deleteSelected() {
        // The active map's path is read before deleting, since the lookup by name may no longer
        // find it afterwards.
        IndoorMap activeMap = MapFiles.findMapByName(this.preferences.getSelectedMap());
        String activePath = activeMap == null ? null : activeMap.getPath();
        List<String> selectedPaths = this.adapter.getSelectedPaths();
        for (String path : selectedPaths) {
            MapFiles.deleteFile(path);
        }
        this.adapter.clearSelection();
        reloadMaps();
        // Example: with maps A, B and C and B active, deleting A and B leaves only C, so C's name
        // becomes the selection; deleting all three stores null.
        if (selectedPaths.contains(activePath)) {
            String newSelection;
            if (this.adapter.getCount() == 0) {
                newSelection = null;
            } else {
                newSelection = ((IndoorMap) this.adapter.getItem(0)).getMapName();
            }
            this.preferences.setSelectedMap(newSelection);
        }
        invalidateOptionsMenu();
        Toast.makeText(this, UiResourceIds.deleted, Toast.LENGTH_SHORT).show();
    }

    private void reloadMaps() {
        this.adapter.setMaps(MapFiles.listMaps());
    }
}
