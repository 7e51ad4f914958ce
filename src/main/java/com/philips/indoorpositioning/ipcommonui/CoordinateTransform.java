/*
 * Converts between pixel positions on a floor image and longitude/latitude, using two anchors that
 * each pair a pixel with a geographic position. The constructor converts degrees to local meters
 * at the first anchor's latitude. It then fits a rotation plus uniform scale that carries the
 * anchors' meter offset onto their pixel offset, and stores that as a matrix over degree offsets
 * together with its inverse. geoToPixel and pixelToGeo measure offsets from the first anchor and
 * apply the matrix or its inverse.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.graphics.PointF;

public class CoordinateTransform {
    /**
     * A pixel on the floor image tied to a geographic position in degrees.
     */
    public static class Anchor {
        public Anchor(float pixelX, float pixelY, double longitude, double latitude) {
            this.pixelX = pixelX;
            this.pixelY = pixelY;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public float pixelX;
        public float pixelY;
        public double longitude;
        public double latitude;
    }

    private static class MetersPerDegree {
        double latMeters;
        double lonMeters;
    }

    /**
     * Pixels per meter: the anchors' pixel distance divided by their ground distance.
     */
    public final double scale;

    private Anchor reference;
    private double[][] matrix = new double[2][2];
    private double[][] inverseMatrix = new double[2][2];

    public CoordinateTransform(Anchor reference1, Anchor reference2) {
        reference = reference1;

        MetersPerDegree mpd = metersPerDegree(reference.latitude);
        matrix[0][0] = mpd.lonMeters;
        matrix[0][1] = 0;
        matrix[1][0] = 0;
        matrix[1][1] = mpd.latMeters;

        inverseMatrix[0][0] = 1.0 / mpd.lonMeters;
        inverseMatrix[0][1] = 0;
        inverseMatrix[1][0] = 0;
        inverseMatrix[1][1] = 1.0 / mpd.latMeters;

        double pixelDeltaX = reference2.pixelX - reference1.pixelX;
        double pixelDeltaY = reference2.pixelY - reference1.pixelY;

        double pixelDelta[] = new double[] { pixelDeltaX, pixelDeltaY };
        double pixelDeltaPerp[] = new double[] { -pixelDeltaY, pixelDeltaX };

        double geoDeltaX = mpd.lonMeters * (reference2.longitude - reference1.longitude);
        // North is negated so that the meter offset grows downward, like image y.
        double geoDeltaY = -mpd.latMeters * (reference2.latitude - reference1.latitude);

        double geoDelta[] = new double[] { geoDeltaX, geoDeltaY };
        double geoDeltaPerp[] = new double[] { -geoDeltaY, geoDeltaX };

        // With g the meter offset and p the pixel offset, the similarity taking g to p is [[α,
        // -β], [β, α]], where α = p·g/|g|² and β = p·g⊥/|g|². These four lines fold the
        // degree-to-meter factors into it. Example: anchors 100 m apart due east and 200 px apart
        // along +x give α = 2 and β = 0, so matrix[0][0] = 2·lonMeters pixels per degree. If both
        // anchors share one geographic position, |g|² is 0 and the entries become NaN or infinite.
        matrix[0][0] = mpd.lonMeters * (1.0 / dot(geoDelta, geoDelta)) * dot(pixelDelta, geoDelta);
        matrix[0][1] = -mpd.latMeters * (1.0 / dot(geoDelta, geoDelta)) * dot(geoDelta, pixelDeltaPerp);
        matrix[1][0] = mpd.lonMeters * (1.0 / dot(geoDelta, geoDelta)) * dot(pixelDelta, geoDeltaPerp);
        matrix[1][1] = -mpd.latMeters * (1.0 / dot(geoDelta, geoDelta)) * dot(pixelDeltaPerp, geoDeltaPerp);

        invert(inverseMatrix, matrix);

        scale = Math.sqrt(dot(pixelDelta, pixelDelta)) / Math.sqrt(dot(geoDelta, geoDelta));
    }

    public PointF geoToPixel(double longitude, double latitude) {
        // Wrapping keeps points near the ±180 meridian close to the anchor: an anchor at 179.9 and
        // a point at -179.9 give -359.8, which wraps to 0.2.
        double deltaLongitude = normalizeLongitude(longitude - reference.longitude);
        double deltaLatitude = latitude - reference.latitude;
        return new PointF((float) (reference.pixelX + matrix[0][0] * deltaLongitude + matrix[0][1] * deltaLatitude), (float) (reference.pixelY + matrix[1][0] * deltaLongitude + matrix[1][1] * deltaLatitude));
    }

    /**
     * The result holds latitude in x and longitude in y.
     */
    public PointD pixelToGeo(PointF point) {
        double dX = (double) point.x - reference.pixelX;
        double dY = (double) point.y - reference.pixelY;
        return new PointD(reference.latitude + inverseMatrix[1][0] * dX + inverseMatrix[1][1] * dY, reference.longitude + inverseMatrix[0][0] * dX + inverseMatrix[0][1] * dY);
    }

    /**
     * Shifts by at most 360 degrees in each direction, so 190 becomes -170 and -200 becomes 160.
     */
    public static double normalizeLongitude(double longitude) {
        if (longitude >= 180) {
            longitude -= 360;
        }
        if (longitude <= -180) {
            longitude += 360;
        }
        return longitude;
    }

    /**
     * Reads only the first two elements of each array.
     */
    public static double dot(double[] v1, double[] v2) {
        return v1[0] * v2[0] + v1[1] * v2[1];
    }

    // Meters per degree of longitude and latitude on the WGS84 ellipsoid at the given latitude
    public static MetersPerDegree metersPerDegree(double latitude) {
        double latitudeRad = latitude * 0.017453292519943295;
        double g = Math.sin(latitudeRad);
        double e = 0.00669437999014; // WGS84 first eccentricity squared
        double re = 1 - e * g * g;

        double sqrtRe = Math.sqrt(re);

        MetersPerDegree result = new MetersPerDegree();
        // At latitude 0, re is 1, which gives latMeters 110574.28 and lonMeters 111319.49. At 60
        // degrees the cosine drops lonMeters to about 55800.
        result.latMeters = 110574.2758215945 / (re * sqrtRe);
        result.lonMeters = 111319.49079327357 * Math.cos(latitudeRad) / sqrtRe;

        return result;
    }

    /**
     * Writes the adjugate divided by the determinant into inversedMatrix. A zero determinant, as
     * when both anchors share a pixel, yields infinite or NaN entries.
     */
    public static void invert(double[][] inversedMatrix, double[][] source) {
        double a = source[0][0];
        double b = source[0][1];
        double c = source[1][0];
        double d = source[1][1];

        double det = (a * d - b * c);
        inversedMatrix[0][0] = d / det;
        inversedMatrix[0][1] = -b / det;
        inversedMatrix[1][0] = -c / det;
        inversedMatrix[1][1] = a / det;
    }
}
