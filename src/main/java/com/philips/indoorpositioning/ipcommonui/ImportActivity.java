/*
 * Imports a map file passed to the activity as intent data once the user confirms and the storage
 * write permission is granted. onCreate reads the URI and shows a confirmation dialog, and onOk
 * asks for the permission. onPermissionGranted then copies the map in, selects it and restarts the
 * app. Cancelling a dialog finishes the activity.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

public class ImportActivity extends PermissionActivity implements ConfirmDialog.Listener {

    private Uri mapUri;
    private String mapName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapUri = getIntent().getData();
        if (mapUri != null) {
            // Cleared after reading, so a later onCreate given this same Intent finds no data and
            // does not prompt again.
            getIntent().setData(null);
            mapName = MapFiles.getFileName(this, mapUri);
            ConfirmDialog.show(this,
                    String.format(getString(UiResourceIds.map_import_message), mapName),
                    getString(UiResourceIds.map_import_title),
                    getString(UiResourceIds.map_import),
                    getString(android.R.string.cancel),
                    this);
        }
    }

    @Override
    public void onOk() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    protected void onPermissionGranted() {
        Exception err;
        Intent intent;
        try {
            MapFiles.importMap(this, mapUri);
            // Fallback name: "office.ipm" becomes "office"; if the map's own name cannot be read,
            // this value is kept.
            String mn = mapName.replace(".ipm", "");
            try {
                mn = new IndoorMap(mapName).getMapName();
            } catch (Exception e) {}
            preferences.setSelectedMap(mn);
            intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext()
                    .getPackageName());
            // Clearing the task restarts the app from its launch activity, so it starts over with
            // the newly selected map.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        } catch (IOException e) {
            err = e;
        }
        // Reached only on IOException; the error text is shown with only a cancel label, and
        // onCancel then finishes the activity.
        ConfirmDialog.show(this,
                err.toString(),
                getString(UiResourceIds.map_import_failed),
                null,
                getString(android.R.string.cancel),
                this);
    }

}
