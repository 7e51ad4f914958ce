/*
 * Base activity that installs the custom fonts and preferences on creation and drives a permission
 * request for subclasses. requestPermissions reports back through onPermissionResult. A grant
 * calls the onPermissionGranted hook. A denial shows a dialog that either closes the activity or
 * opens the app settings. Returning from settings with request code 1 checks again, then continues
 * or finishes.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.codedlightcommon.PermissionRequest;
import com.philips.indoorpositioning.ipcommonui.preferences.AppPreferences;

public class PermissionActivity extends AppCompatActivity implements PermissionRequest.Callback {
    /**
     * Order must match FontInjector: regular, bold, extra bold, light.
     */
    public static final String[] FONT_FILES = {"CentraleSans-Regular.otf", "CentraleSans-Bold.otf", "CentraleSans-Xbold.otf", "CentraleSans-Light.otf"};

    protected AppPreferences preferences;
    private PermissionRequest permissionRequest;

    protected void requestPermissions(String[] permissions) {
        this.permissionRequest = new PermissionRequest(getApplicationContext(), permissions, this);
        this.permissionRequest.request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the one openAppSettings uses. The null check covers a return when no request
        // was made.
        if (requestCode == 1 && this.permissionRequest != null) {
            if (this.permissionRequest.permissionsGranted())
                onPermissionGranted();
            else
                finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any layout is inflated, so subclasses need to call super.onCreate before
        // setContentView.
        FontInjector.install(this, getFontFiles());

        this.preferences = new AppPreferences(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            onPermissionGranted();
        } else {
            // The settings button opens app settings, and close finishes the activity.
            ConfirmDialog.show(
                this,
                getString(UiResourceIds.app_needs_sdcard_access),
                getString(UiResourceIds.app_name),
                getString(UiResourceIds.settings),
                getString(UiResourceIds.close),
                new ConfirmDialog.Listener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onOk() {
                        openAppSettings();
                    }
                });
        }
    }

    /**
     * No-op hook that subclasses override to start work once permissions are granted.
     */
    protected void onPermissionGranted() {
    }

    /**
     * Opens this package's details page, and its result returns to onActivityResult with code 1.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivityForResult(intent, 1);
    }

    public String[] getFontFiles() {
        return FONT_FILES;
    }
}
