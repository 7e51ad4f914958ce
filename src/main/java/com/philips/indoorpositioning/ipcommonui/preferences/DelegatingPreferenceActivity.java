package com.philips.indoorpositioning.ipcommonui.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.g;

/**
 * Sends action bar, menu inflater and content-view calls through a delegate so getSupportActionBar
 * works on a PreferenceActivity.
 */
abstract public class DelegatingPreferenceActivity extends PreferenceActivity {
    private g delegate;

    /**
     * Created on first use, whichever override runs first.
     */
    private g getDelegate() {
        if (delegate == null) {
            delegate = g.a(this, null);
        }
        return delegate;
    }

    public androidx.appcompat.app.a getSupportActionBar() {
        return getDelegate().d();
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        getDelegate().a(v, lp);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls come before super.onCreate; keep that order.
        getDelegate().e();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Teardown reaches the delegate after the framework's own handling.
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().h();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().j();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The setContentView overrides do not call super; only the delegate places content.
        getDelegate().c(layoutResID);
    }

    @Override
    public void setContentView(View v) {
        getDelegate().a(v);
    }


    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        getDelegate().b(v, lp);
    }
}
