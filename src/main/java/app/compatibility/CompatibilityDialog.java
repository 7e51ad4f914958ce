package app.compatibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.ids.ViewIds;
import app.camera.compat.CameraCapabilities;

import com.philips.indoorpositioning.yellowdot.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Shows a dialog listing which sensor and camera capabilities the device supports.
 */
public final class CompatibilityDialog {

	private final Context context;
	/**
	 * Capabilities are read on the first call to show or isCompatible, then reused for the
	 * lifetime of this dialog object.
	 */
	private final Lazy stateLazy;

	public CompatibilityDialog(final Context context) {
			this.context = context;
			stateLazy = LazyKt.lazy(new Function0<CameraCapabilities>() {
			@Override
			public CameraCapabilities invoke() {
					return new CameraCapabilities(context);
			}
	});
	}

	private int checkIcon(final boolean isAvailable) {
			// Maps true to the check icon and false to the close icon.
			return isAvailable ? R.drawable.ic_check : R.drawable.ic_close;
	}

	private final CameraCapabilities getState() {
			return (CameraCapabilities) stateLazy.getValue();
	}

	public final void show(DialogInterface.OnClickListener onClickListener) {
			final CameraCapabilities state = getState();
			// Inflated with a null parent because the AlertDialog supplies the container through
			// setView.
			final View contentView = LayoutInflater.from(context)
					.inflate(R.layout.compatibility_dialog, null);
			((AppCompatImageView) contentView.findViewById(ViewIds.accelerometerCheck)).setImageResource(
					checkIcon(state.getHasAccelerometer()));
			((AppCompatImageView) contentView.findViewById(ViewIds.gyroCheck)).setImageResource(
					checkIcon(state.getHasGyroscope()));
			((AppCompatImageView) contentView.findViewById(ViewIds.exposureTimeFrontCheck)).setImageResource(
					checkIcon(state.getBackHasExposureTime()));
			((AppCompatImageView) contentView.findViewById(ViewIds.sensitivityFrontCheck)).setImageResource(
					checkIcon(state.getBackHasSensitivityRange()));
			((AppCompatImageView) contentView.findViewById(ViewIds.aeControlFrontCheck)).setImageResource(
					checkIcon(state.getBackHasAeModes()));
			// The second group of rows is made visible only when a front camera exists. Otherwise
			// they keep the visibility set in the layout.
			if (state.getHasFrontCamera()) {
					LinearLayout exposureTimeBackLayout = (LinearLayout) contentView.findViewById(ViewIds.exposureTimeBackLayout);
					exposureTimeBackLayout.setVisibility(View.VISIBLE);
					LinearLayout sensitivityBackLayout = (LinearLayout) contentView.findViewById(ViewIds.sensitivityBackLayout);
					sensitivityBackLayout.setVisibility(View.VISIBLE);
					LinearLayout aeControlBackLayout = (LinearLayout) contentView.findViewById(ViewIds.aeControlBackLayout);
					aeControlBackLayout.setVisibility(View.VISIBLE);
					((AppCompatImageView) contentView.findViewById(ViewIds.exposureTimeBackCheck)).setImageResource(
							checkIcon(state.getFrontHasExposureTime()));
					((AppCompatImageView) contentView.findViewById(ViewIds.sensitivityBackCheck)).setImageResource(
							checkIcon(state.getFrontHasSensitivityRange()));
					((AppCompatImageView) contentView.findViewById(ViewIds.aeControlBackCheck)).setImageResource(
							checkIcon(state.getFrontHasAeModes()));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAppDialog);
			builder.setView(contentView);
			// The title depends only on the accelerometer and the gyroscope; the camera results do
			// not change it.
			builder.setTitle(
					state.getHasAccelerometer() && state.getHasGyroscope() ? R.string.bt_only_device
							: R.string.incompatible_device);
			// This is the only button, and the dialog is not kept, so the caller's listener is the
			// only hook for closing.
			builder.setNegativeButton(R.string.close, onClickListener);
			AlertDialog dialog = builder.create();
			dialog.show();
	}

	public final boolean isCompatible() {
			// Uses supportsManualControl alone, independent of the sensor rows shown in the
			// dialog.
			return getState().supportsManualControl();
	}
}
