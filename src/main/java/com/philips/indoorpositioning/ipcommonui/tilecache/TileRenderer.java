/*
 * Shows a floor image of an indoor map as a pyramid of tiles decoded on demand. loadFloor opens a
 * region decoder on the encoded floor image and fills a quad tree with every tile rectangle, from
 * level 0 with the largest regions down to maxLevel with 256-pixel full-resolution regions. draw
 * maps the view into image coordinates, picks a level from the zoom and draws each visible tile
 * from the cache. A missing tile is queued for decoding on the thread that attach starts, and
 * until it arrives a cached ancestor or cached descendants stand in for it.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.philips.indoorpositioning.ipcommonui.FloorInfo;
import com.philips.indoorpositioning.ipcommonui.IndoorMap;

import java.io.IOException;
import java.util.Locale;

public final class TileRenderer implements TileOverlay {
    /**
     * Full-resolution level, whose regions are 256 pixels; loadFloor replaces this default from
     * the image size.
     */
    private int maxLevel = 15;
    private int floorLevel;
    private FloorInfo floor;
    /**
     * A change of this level makes requestTile drop every queued decode.
     */
    private int lastRequestedLevel = -1;
    private int tileSize;
    private HandlerThread decodeThread;
    private Handler handler;
    private BitmapRegionDecoder decoder;
    private BitmapCache bitmapCache;
    private View view;
    private IndoorMap map;
    private RectF viewBounds;
    /**
     * inverseMatrix and visibleRect are reused by each draw; regionRect and decodeOptions are
     * changed only by decodeRegion, which runs on the one decode thread.
     */
    private final Matrix inverseMatrix = new Matrix();
    private final RectF visibleRect = new RectF();
    private final Rect regionRect = new Rect();
    private final QuadTree quadTree = new QuadTree();
    private final BitmapFactory.Options decodeOptions = new RgbBitmapOptions();

    // Supporting Methods //

    private double log2(Number num) {
        return Math.log(num.doubleValue()) / Math.log(2);
    }

    // Nested Types //

    private final class TileLoadTask implements Runnable {

        private final QuadTree.QuadNode node;

        public TileLoadTask(QuadTree.QuadNode node) {
            this.node = node;
        }

        @Override
        public void run() {
            // draw can post the same missing tile on several frames, so a tile already cached by
            // an earlier task is not decoded again.
            String key = buildKey(node);
            Bitmap bitmap = bitmapCache != null ? bitmapCache.getBitmap(key) : null;
            if(bitmap != null)
                return;
            bitmap = decodeRegion(node);
            if(bitmap != null) {
                if(bitmapCache != null)
                    bitmapCache.putBitmap(key, bitmap);
                view.postInvalidate();
            }
        }
    }

    public TileRenderer() {}

    private Bitmap decodeRegion(QuadTree.QuadNode node) {
        Bitmap bitmap = null;
        // inSampleSize 2^(maxLevel - level) shrinks a region to about 256 pixels a side: with
        // maxLevel 1, the level-0 node at row 1, column 1 of a 1000x700 image reads
        // (512,512,1000,700) at half scale, giving about 244x94.
        decodeOptions.inSampleSize = 1 << (maxLevel - node.level);
        regionRect.set(
                Math.min(node.column * node.size, getImageWidth()),
                Math.min(node.row * node.size, getImageHeight()),
                Math.min((node.column + 1) * node.size, getImageWidth()),
                Math.min((node.row + 1) * node.size, getImageHeight()));
        // A region the decoder rejects is logged and gives null, so nothing is cached for it.
        try {
            bitmap = decoder.decodeRegion(regionRect, decodeOptions);
        }catch(IllegalArgumentException e) {
            Log.e("ZZZ", "" + regionRect);
        }
        return bitmap;
    }

    /**
     * With maxDepth 3 this reaches four levels down, recursing only under children that have no
     * cached bitmap.
     */
    private void drawChildren(Canvas canvas, QuadTree.QuadNode node, int maxDepth) {
        for(QuadTree.QuadNode child : node.children) {
            Bitmap bitmap = getCachedBitmap(child);
            if(bitmap != null)
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), child.bounds, null);
            else if(maxDepth > 0)
                drawChildren(canvas, child, maxDepth - 1);
        }
    }

    /**
     * Climbs at most maxDepth ancestors and draws the part of the first cached one that lies over
     * node. Size is 256 over the width ratio: a 256-wide node lying 256 pixels right of its
     * 512-wide parent's left edge takes source x 128 to 256.
     */
    private boolean drawParentTile(Canvas canvas, QuadTree.QuadNode node, int maxDepth) {
        QuadTree.QuadNode parent = node;

        while(maxDepth-- > 0) {
            if(parent != null)
                parent = parent.parent;
            if(parent != null) {

                Bitmap bitmap = getCachedBitmap(parent);
                if(bitmap != null) {
                    int size = (int)(256.0 / (parent.bounds.width() / node.bounds.width()));
                    float rx = node.bounds.left - parent.bounds.left;
                    float ry = node.bounds.top - parent.bounds.top;
                    int col = (int)(rx / node.size);
                    int row = (int)(ry / node.size);

                    canvas.drawBitmap(bitmap, new Rect(col * size, row * size, col * size + size, row * size + size), node.bounds, null);
                    return true;
                }
            }
        }
        return false;
    }

    private Bitmap getCachedBitmap(QuadTree.QuadNode node) {
        return bitmapCache != null ? bitmapCache.getBitmap(buildKey(node)) : null;
    }

    /**
     * Returns the cached tile, or null after queueing a decode; a new level first clears the
     * queue, so zooming drops stale decodes of the previous level.
     */
    private Bitmap requestTile(QuadTree.QuadNode node) {
        String key = buildKey(node);
        Bitmap bitmap = bitmapCache != null ? bitmapCache.getBitmap(key) : null;
        if(bitmap == null) {
            if(lastRequestedLevel != node.level) {
                lastRequestedLevel = node.level;
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
            }
            if(handler != null)
                handler.post(new TileLoadTask(node));
        }
        return bitmap;
    }

    private String buildKey(QuadTree.QuadNode node) {
        return String.format(Locale.US, "%d/%d/%d_%d.png", floorLevel, node.level, node.column, node.row);
    }

    // TileOverlay //

    @Override
    public void attach(View view, String cacheDir) {
        // Decodes posted to this thread's looper run one at a time, off the UI thread.
        HandlerThread decodeThread = new HandlerThread("decode-worker");
        this.view = view;
        decodeThread.start();
        handler = new Handler(decodeThread.getLooper());
        this.decodeThread = decodeThread;
    }

    @Override
    public void stop() {
        // quit discards queued decodes and join waits for one in progress; later posts to handler
        // fail.
        try {
            HandlerThread decodeThread = this.decodeThread;
            if (decodeThread != null) {
                decodeThread.quit();
                decodeThread.join();
            }
        } catch (InterruptedException e) {
            Log.d("ZZ", e.getMessage(), e);
        }
    }

    @Override
    public void loadFloor(IndoorMap map, int floorLevel) throws IOException {
        this.map = map;
        this.floorLevel = floorLevel;
        FloorInfo floorInfo = map.getFloor(floorLevel);
        if (floorInfo != null) {
            byte[] tile = map.getFloorImage(floorLevel, null, 0, 0, 0);
            if(tile != null) {
                // Keys name no map, so the tiles of the floor shown before are dropped, queued or
                // cached, and its decoder is released.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                if (bitmapCache != null)
                    bitmapCache.clear();
                if (decoder != null)
                    decoder.recycle();
                decoder = BitmapRegionDecoder.newInstance(tile, 0, tile.length, true);
                floorInfo.width = decoder.getWidth();
                floorInfo.height = decoder.getHeight();
                floor = floorInfo;
                int side = (int)Math.max(floorInfo.width, floorInfo.height);
                // log2 is truncated: a 1000x700 image gives log2(3.9) = 1.96, so maxLevel is 1 and
                // tileSize is 512.
                maxLevel = (int)log2(side / 256.0);
                tileSize = (int)(256 * Math.pow(2, maxLevel));
                quadTree.initRoot(0, tileSize);

                // Coarse levels go in first so each region finds its enclosing region already in
                // the tree; for a 1000x700 image, level 0 has 2x2 regions of 512 and level 1 has 4
                // columns by 3 rows of 256.
                for(int level = 0; level <= maxLevel; level++) {
                    int regionSize = (int)(256 * Math.pow(2, maxLevel - level));
                for(int col = 0, x = 0; x <= getImageWidth(); col++, x += regionSize) {
                    for(int row = 0, y = 0; y <= getImageHeight(); row++, y += regionSize) {
                        RectF rect = new RectF(x, y, Math.min(x + regionSize, getImageWidth()), Math.min(y + regionSize, getImageHeight()));
                        quadTree.insert(rect, level, regionSize, row, col);
                    }
                }
                }

            }else throw new IOException("Failed to load floor " + floorLevel + " of the map " + map.getMapName());
        } else floor = null;
    }

    @Override
    public void updateViewBounds() {
        if(view.getWidth() <= 0 || view.getHeight() <= 0)
            return;
        viewBounds = new RectF(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Note, we assume here that when the view bounds change, the bitmap cache should be flushed.
        if(bitmapCache == null) {
            final int bytesPerPixel = 4;
            // About eight screenfuls of 4-byte pixels, which is 66355200 bytes for a 1080x1920
            // view; the budget is fixed on the first call.
            int cacheSize = (int)(bytesPerPixel * viewBounds.width() * viewBounds.height() * 8);
            bitmapCache = new BitmapCache(cacheSize);
        }else
            bitmapCache.clear();
    }

    /**
     * Needs attach, loadFloor and updateViewBounds to have run, because it reads view, the floor
     * size and viewBounds.
     */
    @Override
    public void draw(float zoom, Matrix screenMatrix, Canvas canvas) {

        canvas.save();

        canvas.concat(screenMatrix);

        screenMatrix.invert(inverseMatrix);

        viewBounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Transform the current view bounds to map coordinates
        inverseMatrix.mapRect(visibleRect, viewBounds);

        // Zoom 1 selects maxLevel and each halving goes one level coarser, so zoom 0.25 gives step
        // 1024; zoom 2 gives step 128, and findNode then returns the enclosing full-resolution
        // node.
        int level = maxLevel + (int)Math.round(log2(zoom));
        int step = (int)(Math.pow(2, maxLevel - level) * 256);
        // Edges snap down to multiples of step and are clamped to the image; the loops include
        // right and bottom, so step 256 over a visible span of 300 to 900 draws tiles at 256, 512
        // and 768.
        float left = Math.max((int)(visibleRect.left / step) * step, 0);
        float right = Math.min((int)(visibleRect.right / step) * step, getImageWidth());
        float top = Math.max((int)(visibleRect.top / step) * step, 0);
        float bottom = Math.min((int)(visibleRect.bottom / step) * step, getImageHeight());

        for(float x = left; x <= right; x += step) {
            for (float y = top; y <= bottom; y += step) {
                float xMin = x;
                float xMax = Math.min(xMin + step, getImageWidth());
                float yMin = y;
                float yMax = Math.min(yMin + step, getImageHeight());
                RectF rect = new RectF(xMin, yMin, xMax, yMax);
                QuadTree.QuadNode node = quadTree.findNode(rect);
                Bitmap bitmap = requestTile(node);
                if (bitmap != null)
                    canvas.drawBitmap(
                            bitmap,
                            new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            node.bounds,
                            null); // paint
                else {
                    if (!drawParentTile(canvas, node, 3))
                        drawChildren(canvas, node, 3);
                }
            }
        }

        canvas.restore();
    }

    /**
     * Re-reads the floor from map while none is held, and reports 0 if the map has no such floor.
     */
    @Override public int getImageWidth() {
        if (floor == null) {
            floor = map.getFloor(floorLevel);
        }
        return floor != null ? floor.width : 0;
    }

    @Override public int getImageHeight() {
        if (floor == null) {
            floor = map.getFloor(floorLevel);
        }
        return floor != null ? floor.height : 0;
    }

    // Companion //

    public static final class Companion {
        private Companion() {}
    }
}
