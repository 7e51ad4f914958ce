/*
 * Declares what a tiled floor-image overlay offers its view: attach and stop, loading a floor,
 * refreshing view bounds, reporting image size and drawing with a screen matrix.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.philips.indoorpositioning.ipcommonui.IndoorMap;

import java.io.IOException;

public interface TileOverlay {
    void attach(View view, String cacheDir);
    void stop();
    void loadFloor(IndoorMap map, int floorLevel) throws IOException;
    void updateViewBounds();
    int getImageWidth();
    int getImageHeight();
    void draw(float scale, Matrix screenMatrix, Canvas canvas);
}
