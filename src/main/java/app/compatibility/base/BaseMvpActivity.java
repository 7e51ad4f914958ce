/*
 * Base activity that wires a subclass's BaseViewModel to the screen and runs a storage-permission
 * flow. onCreate subscribes to the view model's state, error and event streams. It forwards state
 * and events to the abstract onState and onEvent, and turns Error states into a single dialog
 * whose dismissal clears the error. requestPermission asks for WRITE_EXTERNAL_STORAGE, and a grant
 * calls the overridable onPermissionGranted. A denial offers to close the activity or visit the
 * app settings, after which onActivityResult re-checks and either grants or finishes.
 */
package app.compatibility.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import app.compatibility.CommonState;
import app.compatibility.ErrorState;

import com.philips.codedlightcommon.PermissionRequest;
import com.philips.indoorpositioning.ipcommonui.ConfirmDialog;
import com.philips.indoorpositioning.yellowdot.R;

/**
 * Abstract base class for activities backed by a [BaseViewModel], with support for state, errors, and events.
 *
 * This class observes the ViewModel's state, error state and events. It also handles permissions
 * and displays error messages through dialogs.
 *
 * @param State The type of state managed by the ViewModel.
 * @param Event The type of event handled by the ViewModel.
 *
 * @param layout The layout resource ID for the activity.
 */
public abstract class BaseMvpActivity<State, Event> extends AppCompatActivity {
    private PermissionRequest permissionRequest;
    /**
     * Holds the last error dialog so showMessage can tell whether one is still on screen.
     */
    private ConfirmDialog errorDialog;
    /**
     * Created once per activity. On denial, onOk ("Close") finishes the activity and onCancel
     * ("Settings") opens the app settings; the return from settings is handled in onActivityResult.
     */
    private PermissionRequest.Callback permissionCallback = new PermissionRequest.Callback() {
        @Override
        public void onPermissionResult(boolean granted) {
            if (granted) {
                BaseMvpActivity.this.onPermissionGranted();
            } else {
                Activity activity = BaseMvpActivity.this;
                ConfirmDialog.show(activity,
                        activity.getString(R.string.app_needs_sdcard_access), BaseMvpActivity.this.getString(R.string.app_name),
                        BaseMvpActivity.this.getString(R.string.close), BaseMvpActivity.this.getString(R.string.settings),
                        new ConfirmDialog.Listener() {
                    @Override
                    public void onOk() {
                        BaseMvpActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        BaseMvpActivity.this.openAppSettings();
                    }
                });
            }
        }
    };

    static {
        new Companion();
    }

    public BaseMvpActivity(int layout) {
        super(layout);
    }

    /**
     * Only ErrorState.Error produces output: its int is looked up with getString and shown. The
     * Default state that clearError sets is ignored, so clearing never opens a dialog.
     */
    private final void dispatchError(CommonState state) {
        if (state.getErrorState() instanceof ErrorState.Error) {
            String message = getString(((ErrorState.Error) state.getErrorState()).getMessage());
            showMessage(message);
        }
    }

    public abstract void onEvent(Event event);

    protected final void showMessage(String message) {
        Dialog errorDialog = this.errorDialog;
        // At most one error dialog is shown at a time; an error arriving while the previous dialog
        // is still open is dropped, not queued.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        this.errorDialog = ConfirmDialog.show(this, message, getString(R.string.app_name), null,
                getString(R.string.cancel), new ConfirmDialog.Listener() {
            @Override
            public void onOk() {
                // Both buttons reset the view model's error to Default. Because LiveData hands its
                // latest value to each new observer, an uncleared Error would reopen the dialog
                // when the activity is recreated and observes again.
                BaseViewModel<State, Event> viewModel = BaseMvpActivity.this.getViewModel();
                if (viewModel != null) {
                    viewModel.clearError();
                }
            }

            @Override
            public void onCancel() {
                BaseViewModel<State, Event> viewModel = BaseMvpActivity.this.getViewModel();
                if (viewModel != null) {
                    viewModel.clearError();
                }
            }
        });
    }

    public abstract void onState(State state);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen opened by openAppSettings().
        if (requestCode == 1) {
            // Checks through the stored PermissionRequest, so a permission still missing after the
            // settings screen closes this activity.
            if (hasPermission()) {
                onPermissionGranted();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which inflates the layout passed to the
        // constructor.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Subscriptions are bound to this activity's lifecycle; a subclass returning null here
        // gets no state, error or event callbacks.
        BaseViewModel<State, Event> viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.getState().observe(this, new Observer<State>() {
                @Override
                public final void onChanged(State state) {
                    BaseMvpActivity.this.onState(state);
                }
            });
            viewModel.getError().observe(this, new Observer<CommonState>() {
                @Override
                public final void onChanged(CommonState state) {
                    BaseMvpActivity.this.dispatchError(state);
                }
            });
            viewModel.getEvents().observe(this, new Observer<Event>() {
                @Override
                public final void onChanged(Event event) {
                    BaseMvpActivity.this.onEvent(event);
                }
            });
        }
    }

    protected final boolean hasPermission() {
        PermissionRequest request = this.permissionRequest;
        // False until requestPermission has created a request, whatever the actual grant state is.
        return request != null && request.permissionsGranted();
    }

    protected void onPermissionGranted() {
    }

    public abstract BaseViewModel<State, Event> getViewModel();

    protected void requestPermission() {
        PermissionRequest request = new PermissionRequest(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        request.request();
        this.permissionRequest = request;
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Request code 1 is the value onActivityResult matches to recognise the return from this
        // settings screen.
        startActivityForResult(intent, 1);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
