/*
 * Gives a platform PreferenceActivity the AppCompat action bar and theming by routing its
 * lifecycle, content and menu calls through an AppCompatDelegate. The delegate is created on first
 * use and kept for the activity's life. Every override forwards to it, some before the platform's
 * own handling and some after. Subclasses call getSupportActionBar and setContentView as they
 * would in an AppCompatActivity.
 */
package com.philips.indoorpositioning.ipcommonui.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

abstract public class DelegatingPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback means the delegate reports no action-mode events back to this
            // activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public androidx.appcompat.app.ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        // Content goes through the delegate so it sits inside the AppCompat decor together with
        // its action bar.
        getDelegate().addContentView(v, lp);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate, because the delegate's view factory
        // has to be in place before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View v) {
        getDelegate().setContentView(v);
    }


    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        getDelegate().setContentView(v, lp);
    }
}
