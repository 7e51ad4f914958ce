/*
 * Plain holder of an id and a point list, neither of them initialized.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.graphics.PointF;

import java.util.List;

public class Region {
    public int id;
    public List<PointF> points;
}
