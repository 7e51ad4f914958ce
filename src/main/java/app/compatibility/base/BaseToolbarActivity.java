package app.compatibility.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.philips.indoorpositioning.yellowdot.R;

/**
 * Base class for activities that contain a toolbar.
 *
 * This abstract class extends `AppCompatActivity` and provides functionality for activities
 * with a toolbar at the top. It sets up the toolbar as the action bar and configures it.
 *
 * @property layout The layout resource ID for the activity.
 * @property toolbarId The ID of the toolbar view inside the layout. Default is `R.id.toolbar`.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {
    private final int toolbarId;

    public BaseToolbarActivity(final int layout, final int toolbarId) {
        super(layout);
        this.toolbarId = toolbarId;
    }

    /**
     * Uses the default toolbar id `R.id.toolbar`.
     */
    public BaseToolbarActivity(final int layout) {
        // Convenience constructor that uses R.id.toolbar as the toolbar id.
        this(layout, R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is looked up after super.onCreate has run.
        setupToolbar();
    }

    protected final void setupToolbar() {
        // The cast throws if the view found under toolbarId is not a Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        // A layout with no view under toolbarId is tolerated: nothing is configured.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
