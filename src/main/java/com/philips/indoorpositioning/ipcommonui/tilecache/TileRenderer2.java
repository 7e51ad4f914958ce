/*
 * Draws a floor-plan image as a quadtree of square tiles, using cached bitmaps where it has them
 * and decoding the rest in the background. loadFloor builds the tree for the floor's zoom range.
 * attach starts the worker thread, and updateViewBounds sets the viewport and the bitmap cache;
 * draw relies on both. draw maps the view back into image coordinates, picks a tree level from the
 * display scale and asks for each visible tile. A missing tile is queued for decoding on the
 * worker, which caches the result and triggers a redraw. Until then the area is filled from a
 * cached ancestor or cached descendants.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.philips.indoorpositioning.ipcommonui.FloorInfo;
import com.philips.indoorpositioning.ipcommonui.IndoorMap;
import com.philips.indoorpositioning.ipcommonui.tilecache.QuadTree.QuadNode;

import java.util.Locale;

public class TileRenderer2 implements TileOverlay {
    private QuadTree tiles = new QuadTree();
    private int floorLevel;
    private int zoom;

    private Matrix inverseMatrix = new Matrix();
    private RectF visibleRect = new RectF();
    private RectF viewport;

    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    private BitmapCache cache;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private IndoorMap map;

    private int lastZoom = -1;

    /**
     * Runs on the worker thread. Fetches the encoded image for the tile's level, row and column,
     * using the floor's first tag as the version, and decodes it. On IllegalArgumentException it
     * returns null, so nothing is cached and a later draw requests the tile again.
     */
    private Bitmap decodeTile(QuadNode t) {
        decodeOptions.inSampleSize = 1 << (zoom - t.level);
        // Clamps the tile rectangle to the image. For example, column 2 with size 256 on a
        // 600-wide image gives left 512 and right 600.
        tileRect.set(min(t.column * t.size, getImageWidth()),
                     min(t.row * t.size, getImageHeight()),
                     min((t.column + 1) * t.size, getImageWidth()),
                     min((t.row + 1) * t.size, getImageHeight()));

        try {
            FloorInfo floor = map.getFloor(floorLevel);
            String version = floor.tags[0];
            byte[] image = map.getFloorImage(floorLevel, version, t.level, t.row, t.column);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IllegalArgumentException e) {
            Log.e("ZZZ", "" + tileRect);
        }

        return null;
    }

    /**
     * Base-2 logarithm: 0.25 gives -2 and 2 gives 1.
     */
    static double log2(double x) {
        return Math.log(x) / Math.log(2.0);
    }

    private View view;

    /**
     * Checks the cache first because draw posts a new task on every frame while a tile is missing,
     * so several tasks for one tile can be queued and only the first one decodes. postInvalidate
     * is used because this runs off the UI thread.
     */
    private class TileDecodeTask implements Runnable {
        private QuadNode tile;

        public TileDecodeTask(QuadNode tile) {
            this.tile = tile;
        }

        @Override
        public void run() {
            String key = cacheKey(tile);
            Bitmap bitmap = cache.getBitmap(key);
            if (bitmap == null) {
                bitmap = decodeTile(tile);
                if (bitmap != null) {
                    cache.putBitmap(key, bitmap);
                    view.postInvalidate();
                }
            }
        }
    }

    /**
     * Fills a tile's area from cached descendants only and never requests a decode. A child with
     * no bitmap is replaced by its own children while nchildren is above zero, so draw's value of
     * 3 searches up to four levels down.
     */
    private void drawChildren(Canvas canvas, QuadNode tile, int nchildren) {
        Rect quadSrc = new Rect();
        for (QuadNode t : tile.children) {
            Bitmap bitmap = getCachedTile(t);
            if (bitmap != null) {
                quadSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, quadSrc, t.bounds, null);
            } else if (nchildren > 0) {
                drawChildren(canvas, t, nchildren - 1);
            }
        }
    }

    /**
     * Returns the cached bitmap or null. When the requested level differs from the last one, every
     * queued decode is dropped first, so tiles from an old zoom don't hold up the new ones.
     */
    private Bitmap requestTile(QuadNode t) {
        Bitmap tile = getCachedTile(t);
        if (tile == null) {
            if (lastZoom != t.level) {
                lastZoom = t.level;
                workerHandler.removeCallbacksAndMessages(null);
            }
            workerHandler.post(new TileDecodeTask(t));
        }

        return tile;
    }

    // Draws the matching part of the nearest cached ancestor tile in place of the given tile.
    private boolean drawFromAncestor(Canvas canvas, QuadNode tile, int nancestors) {
        QuadNode ancestor = tile;
        while (nancestors-- > 0) {
            ancestor = ancestor.parent;
            if (ancestor == null) return false;

            Bitmap bitmap = getCachedTile(ancestor);
            if (bitmap != null) {
                // Crops the ancestor bitmap to the tile's share of it, treating the bitmap as 256
                // pixels wide. For example, two levels up the scale is 4, so the crop is 64
                // pixels; a tile 512 units right of the ancestor, with size 256, has x = 2 and
                // takes source pixels 128 to 192.
                float scale = ancestor.bounds.width() / tile.bounds.width();
                int size = (int)(256.0f / scale);
                int x = (int)((tile.bounds.left - ancestor.bounds.left) / tile.size);
                int y = (int)((tile.bounds.top - ancestor.bounds.top) / tile.size);
                Rect quadSrc = new Rect(x * size, y * size, (x + 1) * size, (y + 1) * size);
                canvas.drawBitmap(bitmap, quadSrc, tile.bounds, null);
                return true;
            }
        }

        return false;
    }

    private Bitmap getCachedTile(QuadNode tile) {
        return cache.getBitmap(cacheKey(tile));
    }

    private int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Key is floor/level/column_row.png; floor 2, level 3, column 1, row 4 gives "2/3/1_4.png".
     * Locale.US keeps the digits ASCII.
     */
    private String cacheKey(QuadNode tile) {
        return String.format(Locale.US, "%d/%d/%d_%d.png", floorLevel,
                tile.level, tile.column, tile.row);
    }

    @Override
    public int getImageWidth() {
        // Returns 0 for an unknown floor, so the clamps in draw and loadFloor collapse.
        FloorInfo floor = map.getFloor(floorLevel);
        return floor != null ? floor.width : 0;
    }

    @Override
    public int getImageHeight() {
        FloorInfo floor = map.getFloor(floorLevel);
        return floor != null ? floor.height : 0;
    }

    @Override
    public void draw(float scaleValue, Matrix matrix, Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Tile bounds are in image units, so the canvas takes the matrix, and its inverse maps the
        // view's pixel rectangle into image coordinates.
        matrix.invert(inverseMatrix);
        viewport.set(0, 0, this.view.getMeasuredWidth(), this.view.getMeasuredHeight());
        inverseMatrix.mapRect(visibleRect, viewport);

        // The display scale picks the tree level. Example: zoom 5 and scale 0.25 give level 3 and
        // step 256 * 2^2 = 1024 map units.
        int level = zoom + (int)Math.round(log2(scaleValue));
        final int step = (int)(256 * Math.pow(2.0, zoom - level));
        // Snaps edges down to a multiple of step and clamps them to the image. With step 1024,
        // visible left 1500 and right 3000 give 1024 and 2048; the inclusive loops then cover 1024
        // to 3072.
        int xfrom = Math.max((int)(visibleRect.left / step - 0) * step, 0);
        int xto = min((int)(visibleRect.right / step + 0) * step, getImageWidth());
        int yfrom = Math.max((int)(visibleRect.top / step - 0) * step, 0);
        int yto = min((int)(visibleRect.bottom / step + 0) * step, getImageHeight());

        for (float qx = xfrom; qx <= xto; qx += step) {
            for (float qy = yfrom; qy <= yto; qy += step) {
                // The last column and row are cut at the image edge, so findNode receives the same
                // clipped bounds that loadFloor inserted.
                QuadNode tile = tiles.findNode(new RectF(qx, qy, Math.min(qx + step, getImageWidth()), Math.min(qy + step, getImageHeight())));
                Bitmap bitmap = requestTile(tile);

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), tile.bounds, null);
                } else if (!drawFromAncestor(canvas, tile, 3)) {
                    drawChildren(canvas, tile, 3);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void attach(View view, String cacheDir) {
        this.view = view;
        workerThread = new HandlerThread("decode-worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void loadFloor(IndoorMap map, int floorLevel) {
        this.map = map;
        this.floorLevel = floorLevel;
        FloorInfo floor = map.getFloor(floorLevel);
        zoom = floor.maxZoomLevel;
        int minLevel = floor.minZoomLevel;
        // Root size is 256 * 2^(zoom - minLevel - 1), e.g. zoom 5 and minLevel 2 give 1024.
        tiles.initRoot(minLevel, (int)(256 * Math.pow(2.0, zoom - minLevel - 1)));

        for (int level = minLevel + 1; level <= floor.maxZoomLevel; ++level) {
            int step = (int)(256 * Math.pow(2.0, zoom - level));
            // Inclusive loops add a clipped edge tile. For a 600-wide image at step 256, x takes
            // 0, 256 and 512, giving widths 256, 256 and 88; row and column are y and x divided by
            // step.
            for (float x = 0; x <= getImageWidth(); x += step) {
                for (float y = 0; y <= getImageHeight(); y += step) {
                    RectF bounds = new RectF(x, y, Math.min(x + step, getImageWidth()), Math.min(y + step, getImageHeight()));
                    tiles.insert(bounds, level, step, (int)(y / step), (int)(x / step));
                }
            }
        }
    }

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options() {{
        // RGB_565 uses two bytes per pixel and has no alpha.
        inPreferredConfig = Bitmap.Config.RGB_565;
    }};
    private Rect tileRect = new Rect();

    @Override
    public void updateViewBounds() {
        // Skipped until the view has been laid out; until this succeeds, viewport and cache stay
        // null and draw can't run.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return;

        viewport = new RectF(0, 0, this.view.getMeasuredWidth(), this.view.getMeasuredHeight());

        if (cache == null) {
            // Capacity is 32 times the view's pixel area, taken from the first laid-out size;
            // later calls clear the cache without resizing it, so every tile is decoded again.
            cache = new BitmapCache((int)(4 * viewport.height() * viewport.width() * 8));
        } else {
            cache.clear();
        }
    }

    @Override
    public void stop() {
        // quit drops decode tasks still queued, and join waits for the running one to finish; an
        // interrupt while waiting is ignored.
        try {
            workerThread.quit();
            workerThread.join();
        } catch (InterruptedException e) {
        }
    }

    private Paint mainPaint = new Paint();
}
