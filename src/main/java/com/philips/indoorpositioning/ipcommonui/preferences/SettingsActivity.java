/*
 * Shows the map preference screen from an XML resource and stores its values in the same private
 * "appprefs" file that AppPreferences reads. The up arrow acts as Back. On every resume it clears
 * the list padding and applies the rotation-lock setting.
 */
package com.philips.indoorpositioning.ipcommonui.preferences;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.philips.indoorpositioning.ipcommonui.FontInjector;
import com.philips.indoorpositioning.ipcommonui.MapPreferenceIds;
import com.philips.indoorpositioning.ipcommonui.PermissionActivity;

/**
 * A class managing preferences
 */
public class SettingsActivity extends DelegatingPreferenceActivity {
	private AppPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FontInjector.install(this, PermissionActivity.FONT_FILES);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		PreferenceManager manager = getPreferenceManager();
		// The name and mode must be set before addPreferencesFromResource, so the inflated
		// preferences bind to "appprefs" and not to the default file.
		manager.setSharedPreferencesName("appprefs");
		manager.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(MapPreferenceIds.preferences_map);
		preferences = new AppPreferences(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This step fails if there is no list view or its parent is not a ViewGroup. Any exception
		// is swallowed and the screen keeps its default padding.
		try {
			// no padding
			getListView().setPadding(0, 0, 0, 0);
			((ViewGroup)getListView().getParent()).setPadding(0,0,0,0);
		} catch (Exception e) {
		}

		// rotation lock
		setRequestedOrientation( preferences.isRotationLocked() ?
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
	}
}
