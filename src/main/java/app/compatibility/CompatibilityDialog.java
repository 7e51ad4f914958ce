/*
 * Builds and shows an alert dialog of check or cross icons for the device's motion sensors and
 * camera manual-control capabilities. The values come from a CameraCapabilities object that is
 * created lazily from the stored context. show inflates the layout, fills each row through
 * checkIcon, adds a second set of camera rows only when a front camera exists, and picks the title
 * from the sensor results. isCompatible answers from the same cached capabilities without building
 * any view.
 */
package app.compatibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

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
	private final Lazy capabilitiesLazy;

	public CompatibilityDialog(final Context context) {
			this.context = context;
			capabilitiesLazy = LazyKt.lazy(new Function0<CameraCapabilities>() {
			@Override
			public CameraCapabilities invoke() {
					return new CameraCapabilities(context);
			}
	});
	}

	private int checkIcon(final boolean isAvailable) {
			return isAvailable ? R.drawable.ic_check : R.drawable.ic_close;
	}

	private final CameraCapabilities getCapabilities() {
			return (CameraCapabilities) capabilitiesLazy.getValue();
	}

	public final void show(DialogInterface.OnClickListener onClickListener) {
			final CameraCapabilities capabilities = getCapabilities();
			// Inflated with a null parent, so the layout's root gets no parent layout params;
			// setView on the builder later attaches it to the dialog.
			final View contentView = LayoutInflater.from(context)
					.inflate(R.layout.compatibility_dialog, null);
			((AppCompatImageView) contentView.findViewById(ViewIds.accelerometerCheck)).setImageResource(
					checkIcon(capabilities.getHasAccelerometer()));
			((AppCompatImageView) contentView.findViewById(ViewIds.gyroCheck)).setImageResource(
					checkIcon(capabilities.getHasGyroscope()));
			((AppCompatImageView) contentView.findViewById(ViewIds.exposureTimeFrontCheck)).setImageResource(
					checkIcon(capabilities.getBackHasExposureTime()));
			((AppCompatImageView) contentView.findViewById(ViewIds.sensitivityFrontCheck)).setImageResource(
					checkIcon(capabilities.getBackHasSensitivityRange()));
			((AppCompatImageView) contentView.findViewById(ViewIds.aeControlFrontCheck)).setImageResource(
					checkIcon(capabilities.getBackHasAeModes()));
			// The three second-set rows are switched to VISIBLE and filled only here; on a device
			// without a front camera they keep whatever visibility the layout gives them.
			if (capabilities.getHasFrontCamera()) {
					contentView.findViewById(ViewIds.exposureTimeBackLayout).setVisibility(View.VISIBLE);
					contentView.findViewById(ViewIds.sensitivityBackLayout).setVisibility(View.VISIBLE);
					contentView.findViewById(ViewIds.aeControlBackLayout).setVisibility(View.VISIBLE);
					((AppCompatImageView) contentView.findViewById(ViewIds.exposureTimeBackCheck)).setImageResource(
							checkIcon(capabilities.getFrontHasExposureTime()));
					((AppCompatImageView) contentView.findViewById(ViewIds.sensitivityBackCheck)).setImageResource(
							checkIcon(capabilities.getFrontHasSensitivityRange()));
					((AppCompatImageView) contentView.findViewById(ViewIds.aeControlBackCheck)).setImageResource(
							checkIcon(capabilities.getFrontHasAeModes()));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAppDialog);
			builder.setView(contentView);
			// The title depends on the two sensors only: with both accelerometer and gyroscope it
			// is bt_only_device, otherwise incompatible_device. The camera results never affect
			// it.
			builder.setTitle(
					capabilities.getHasAccelerometer() && capabilities.getHasGyroscope() ? R.string.bt_only_device
							: R.string.incompatible_device);
			// The dialog's single button is this negative Close button, and the caller's listener
			// receives its click.
			builder.setNegativeButton(R.string.close, onClickListener);
			builder.create().show();
	}

	/**
	 * Delegates to supportsManualControl on the cached capabilities; unlike show, it inflates
	 * nothing and needs no window.
	 */
	public final boolean isCompatible() {
			return getCapabilities().supportsManualControl();
	}
}
