package com.philips.indoorpositioning.ipcommonui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.philips.minizip.Minizip;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a region's image from the map archive when a position enters that region
 */
public class MapImageLoader {
	public interface ImageCallback {
		void onImageLoaded(Bitmap image, PolygonRegion.AnimationType type);
		void onAnimationRequested(PolygonRegion.AnimationType type);
	}

	private ImageCallback listener = null;
	private String zipPath;
	private List<PolygonRegion> zones = new ArrayList<>();

	public MapImageLoader() {
	}

	public void reset() {
		zipPath = null;
		// After reset, onPosition does nothing until load is called again.
		zones = null;
		listener = null;
	}

	public void onPosition(PointF position, FloorInfo floor) {
		if (zones == null) {
			return;
		}

		for (PolygonRegion zone : zones) {
			// Zones on other floors are not updated and keep their last state.
			if (zone.floor.equals(floor)) {
				// Only the entering transition loads, so one image per entry.
				if (zone.updateContainment(position) > 0) {
					// The archive entry has the zone's name.
					byte[] buf = Minizip.zippedFileToByteArray(zipPath, zone.name);
					// An image that the archive does not hold (or no longer holds) shows nothing.
					if (buf == null) continue;
					Bitmap image = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					listener.onImageLoaded(image, zone.type);
				}
			}
		}
	}

	public void load(IndoorMap map, ImageCallback listener) {
		zipPath = map.getPath();
		zones = map.getTriggers();
		this.listener = listener;
	}
}
