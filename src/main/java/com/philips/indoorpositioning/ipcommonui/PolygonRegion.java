package com.philips.indoorpositioning.ipcommonui;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon region on a floor that tracks whether a position is inside it
 */
public class PolygonRegion {
	/**
	 * Geo coordinates kept parallel to points; addPoint needs floor and its transform set.
	 */
	private final List<PointD> geoPoints = new ArrayList<>();
	private boolean inside = false;

	public final String name;
	public final List<PointF> points = new ArrayList<>();
	public final AnimationType type;
	public FloorInfo floor;

    public enum AnimationType {
        POP_UP(0),
        SLIDE_IN(1);

        private final int _value;
        AnimationType(int value) {
            _value = value;
        }
        public int getValue() {
            return _value;
        }
        public static AnimationType fromValue(int value) {
            for(AnimationType type : AnimationType.values() ){
                if (type.getValue() == value) {
                    return type;
                }
            }
            // Any value other than 0 or 1 throws.
            throw new IllegalArgumentException();
        }
    }


	public PolygonRegion(String name, int type, FloorInfo floor) {
		this.name = name;
		this.type = AnimationType.fromValue(type);
		this.floor = floor;
	}

	public void addPoint(PointF point) {
		points.add(point);
		// Fails if floor is null.
		geoPoints.add(floor.transform.pixelToGeo(point));
	}

	/**
	 *
	 * @return true if inside region
	 */
	public boolean isInside() {
		return inside;
	}


	/**
	 * Updates containment based on position
	 *
	 * @param position position to check
	 * @return 1 if containment changed to 'inside', -1 if changed to 'outside'; 0 otherwise
	 */
	public int updateContainment(PointF position) {
		// Winding test: summing the signed angles at position between consecutive vertices gives
		// about 360 inside and 0 outside; a square around the point gives four 90-degree turns.
		double angle = 0;
		for (int i = 0, n = points.size(); i < n; i++) {
			PointF vtx1 = points.get(i);
			PointF vtx1e = new PointF(vtx1.x - position.x, vtx1.y - position.y);
			PointF vtx2 = points.get((i+1) % n);
			PointF vtx2e = new PointF(vtx2.x - position.x, vtx2.y - position.y);

			float dotProduct = vtx1e.x * vtx2e.x + vtx1e.y * vtx2e.y;
			float crossProductLength = vtx1e.x * vtx2e.y - vtx1e.y * vtx2e.x;

			angle += Math.toDegrees(Math.atan2(crossProductLength, dotProduct));
		}
		// Vertices listed in the opposite order sum to -360, which is inside too. An empty polygon
		// sums to 0.
		boolean currentInside = Math.abs(Math.round(angle)) == 360;

		// Reports transitions only; repeated calls while staying inside return 0.
		int containment = 0;
		if (currentInside && !inside) {
			containment = 1;
		} else if (!currentInside && inside) {
			containment = -1;
		}
		inside = currentInside;
		return containment;
	}
}
