/*
 * Draws a floor of an indoor map as a tile overlay with trigger outlines, focus regions and the
 * user's location dot on top, all placed through one matrix that maps floor image pixels to screen
 * pixels. Gestures from TouchGestureHandler pan, zoom and rotate that matrix, while setMap,
 * setLocation and setSelectedFloor feed in the map, position and floor. With interactionFlags at
 * FLAG_ALL the user moves the map freely; in the follow mode that isInteractionEnabled reports,
 * only zoom is allowed and each draw re-centers the matrix on the location and turns it to the
 * heading. A floor switch records the old framing in geographic coordinates (computeFitTransform),
 * reloads the floor (loadFloor), then rebuilds that framing on the new floor (centerOnLocation).
 * Floor and mode changes are reported through callbacks posted on mainHandler.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.philips.indoorpositioning.ipcommonui.tilecache.TileOverlay;
import com.philips.indoorpositioning.ipcommonui.tilecache.TileRenderer;
import com.philips.indoorpositioning.ipcommonui.tilecache.TileRenderer2;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple implementation of the map viewer behavior.
 */
public class SimpleMapView extends View implements TouchGestureHandler.GestureCallback {
    /**
     * Bit flags for interactionFlags; hasFlag needs all bits of its argument, and FLAG_ALL is 7,
     * so it holds only when pan, zoom and rotate are all allowed.
     */
    public static int FLAG_PAN = 1;
    public static int FLAG_ZOOM = 2;
    public static int FLAG_ROTATE = 4;
    public static int FLAG_ALL = FLAG_PAN | FLAG_ZOOM | FLAG_ROTATE;
    /**
     * The width of the view.
     */
    protected int viewWidth;
    /**
     * The height of the view.
     */
    protected int viewHeight;
    /**
     * Whether the trigger paths are drawn.
     */
    protected boolean pathsVisible = false;
    /**
     * Path construction buffer.
     */
    private Path pathBuffer = new Path();
    /**
     * Tmp point for conversions.
     */
    float[] tmpPoint = new float[2];
    float[] firstPoint = new float[tmpPoint.length];
    float[] tmpScreenPoint = new float[tmpPoint.length];
    /**
     * Pivot of the last scale gesture in screen pixels; NaN until onScaleBegin runs, so onRotate
     * turns nothing before that.
     */
    private float pivotX = Float.NaN, pivotY = Float.NaN;
    /**
     * Maps floor image pixels to screen pixels; gestures, loadFloor and drawMapTiles change it in
     * place, and every overlay is drawn through it.
     */
    protected Matrix matrix = new Matrix();
    /**
     * Rotations in degrees, where 360 acts as zero; userRotation holds what rotate gestures added
     * since its last reset.
     */
    protected float mapRotation = 360;
    protected float userRotation = 360;
    /**
     * View interaction type.
     */
    protected int interactionFlags = FLAG_ALL;
    /**
     * Zoom bounds set by loadFloor: minScale fits the whole image and maxScale comes from
     * computeFloorScale; onScale keeps currentScale strictly between them.
     */
    private float minScale;
    private float maxScale;
    /**
     * Scale saved by computeFitTransform and restored by centerOnLocation across a floor switch.
     */
    private float fitScale;
    /**
     * Marker image to draw on pin locations.
     */
    protected Bitmap markerBitmap;
    /**
     * Replaced on every floor load by switchImageLoader, which stops the old one first.
     */
    private TileOverlay imageLoader = new TileRenderer();

    protected final float[] originSrc = new float[]{0, 0};
    /**
     * View center in screen pixels, but computeFitTransform overwrites it with image coordinates,
     * so loadFloor must run after it to restore the center.
     */
    protected float[] centerPoint = new float[2];
    protected final float[] locationSrc = new float[]{0, 0};
    protected float[] locationScreen = new float[locationSrc.length];
    private double initialAngle;
    /**
     * Location in the image pixels of currentFloor, set by setLocation.
     */
    protected PointF currentLocation = null;
    /**
     * Geographic positions of the view center and the view's top-left corner on the old floor,
     * recorded by computeFitTransform for centerOnLocation.
     */
    private PointD originPoint;
    private PointD targetPoint;
    protected Paint accuracyPaint;
    /**
     * Floor of the last fix, or null; it can differ from selectedFloor, the floor on display, and
     * the marker is drawn only when they match.
     */
    protected Integer currentFloor = null;
    private Paint strokePaint;
    private Paint textPaint;
    protected boolean drawAccuracy = true;
    /**
     * Accuracy in floor image pixels, that is accuracy times the transform scale; NaN hides the
     * accuracy circle.
     */
    protected float accuracyRadius = Float.NaN;
    protected float heading = Float.NaN;
    protected float headingArc = 30;

    protected float[] tmpSrc = new float[2], tmpScreen = new float[tmpSrc.length];
    protected float[] tmpDelta = new float[tmpSrc.length];
    protected float currentScale;
    private Set<Region> focusAreas = new HashSet<>();
    private InteractiveCallback interactiveCallback;
    private Paint dotPaint = new Paint();
    private int dotSizePx;
    private int dotRadius;
    private RadialGradient headingGradient;
    private RectF arcBounds;
    protected IndoorMap mapModel;
    protected boolean headingVisible = true;
    protected int selectedFloor = 0;
    private Handler mainHandler = new Handler();
    private TouchGestureHandler gestureHandler;
    private Matrix scratchMatrix = new Matrix();
    /**
     * Scale handed to the tile overlay; -1 until a floor has been loaded.
     */
    private float displayScale = -1;
    private HandlerThread animationThread;
    private Handler animationHandler;

    public SimpleMapView(Context context) {
        super(context);
        initPaints(context);
    }

    public SimpleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private TileOverlay switchImageLoader(IndoorMap model) {
        imageLoader.stop();
        // Read-only models get TileRenderer2, others TileRenderer; each call creates a fresh
        // overlay.
        imageLoader = (model.isReadOnly() ? new TileRenderer2() : new TileRenderer());
        imageLoader.attach(this, getContext().getCacheDir().getAbsolutePath());
        imageLoader.updateViewBounds();
        return imageLoader;
    }

    private void drawFocusAreas(Canvas canvas) {
        float xsum = 0, ysum = 0;
        int count = 0;
        for (Region trigger : focusAreas) {
            // Region ids are matched against the selected floor index; other regions are skipped.
            if (trigger.id != selectedFloor) continue;
            pathBuffer.reset();
            int i = 0;
            for (PointF p : trigger.points) {
                tmpPoint[0] = p.x;
                tmpPoint[1] = p.y;
                matrix.mapPoints(tmpScreenPoint, tmpPoint);
                if (i == 0) {
                    firstPoint[0] = tmpScreenPoint[0];
                    firstPoint[1] = tmpScreenPoint[1];
                    pathBuffer.moveTo(tmpScreenPoint[0], tmpScreenPoint[1]);
                } else {
                    pathBuffer.lineTo(tmpScreenPoint[0], tmpScreenPoint[1]);
                }
                i++;
                // The sums run over the vertices of every drawn region, so one marker goes at the
                // average of all those vertices, not one per region.
                xsum += p.x;
                ysum += p.y;
                count++;
            }
            // Closing back to the first vertex completes the polygon before it is filled.
            pathBuffer.lineTo(firstPoint[0], firstPoint[1]);
            strokePaint.setStrokeWidth(5);
            strokePaint.setPathEffect(null);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(getThemeColor(Colors.trigger));
            canvas.drawPath(pathBuffer, strokePaint);
        }
        // draw location
        if (count > 0) {
            tmpPoint[0] = xsum / count;
            tmpPoint[1] = ysum / count;
            matrix.mapPoints(tmpScreenPoint, tmpPoint);
            // The marker's bottom center sits on the point: left edge half a width to the left,
            // top a full height above.
            canvas.drawBitmap(markerBitmap,
                    tmpScreenPoint[0] - markerBitmap.getWidth() / 2f,
                    tmpScreenPoint[1] - markerBitmap.getHeight(),
                    null);
        }
    }

    private void applyMap(IndoorMap map) {
        scratchMatrix.reset();
        if (map != null) {
            // The default level is read from mapModel, which setMap has already assigned, and
            // replaces the selected floor.
            selectedFloor = mapModel != null ? mapModel.getDefaultLevel() : 0;
            loadFloor(selectedFloor);
            notifyFloorChanged(selectedFloor);
        }
        postInvalidate();
    }

    private void drawLocationDot(Canvas canvas) {
        // Sizes are computed on the first draw and cached: at density 2, 32dp is 64px, dotRadius
        // is 21 by integer division, and the gradient and arc bounds reach 84px.
        if (dotSizePx == 0) {
            dotSizePx = dpToPx(32);
            dotRadius = dotSizePx / 3;
            headingGradient = new RadialGradient(0, 0, dotRadius * 4, getThemeColor(Colors.heading_dot), Color.TRANSPARENT, Shader.TileMode.CLAMP);
            arcBounds = new RectF(dotRadius * -4, dotRadius * -4, dotRadius * 4, dotRadius * 4);
        }
        dotPaint.setShader(headingGradient);
        if (headingVisible && !Float.isNaN(heading)) {
            // The canvas is already moved to the dot; angle -90 points up, so with headingArc 30
            // the wedge spans -120 to -60 degrees.
            canvas.drawArc(arcBounds, -90 - headingArc, headingArc * 2, true, dotPaint);
        }
        dotPaint.setShader(null);
        dotPaint.setColor(Color.WHITE);
        // A white disc under a colored disc of 70% radius gives the dot a white ring.
        canvas.drawCircle(0, 0, dotRadius, dotPaint);
        dotPaint.setColor(getThemeColor(Colors.user_location_dot));
        canvas.drawCircle(0, 0, (int) (dotRadius * 0.7), dotPaint);
    }

    private void notifyInteractiveChanged(final boolean enabled) {
        // Callbacks are posted to the main thread, so they reach the callback there whichever
        // thread calls. They are skipped once the view is detached.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interactiveCallback != null && isAttachedToWindow()) interactiveCallback.onInteractiveChanged(enabled);
            }
        });
    }

    private int getThemeColor(int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    private void drawMapTiles(Canvas canvas) {
        // In follow mode the matrix is changed for good here, before the overlays draw, so they
        // use the re-centered matrix.
        if (isInteractionEnabled() && currentLocation != null) {
            // keep the current location at the view center, turned to the heading
            tmpSrc[0] = currentLocation.x;
            tmpSrc[1] = currentLocation.y;
            matrix.mapPoints(tmpScreen, tmpSrc);
            tmpDelta[0] = tmpScreen[0] - centerPoint[0];
            tmpDelta[1] = tmpScreen[1] - centerPoint[1];
            // Shifting by the location's offset from the view center puts the location at the
            // center.
            matrix.postTranslate(-tmpDelta[0], -tmpDelta[1]);
            if (!Float.isNaN(heading)) {
                // Turning by the change in heading keeps the heading up: with mapRotation -10
                // (heading 10) and a new heading 25 the map turns by -15 and mapRotation becomes
                // -25.
                matrix.postRotate(-(mapRotation + heading), centerPoint[0], centerPoint[1]);
                mapRotation = -heading;
            }
        }
        imageLoader.draw(displayScale, matrix, canvas);
    }

    private void startAnimationThread() {
        animationThread = new HandlerThread("animation-worker");
        animationThread.start();
        animationHandler = new Handler(animationThread.getLooper());
    }

    private void notifyFloorChanged(final int floor) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interactiveCallback != null && isAttachedToWindow()) interactiveCallback.onFloorChanged(floor);
            }
        });
    }

    private void drawPaths(Canvas canvas) {
        // draw paths
        if (pathsVisible) {
            for (PolygonRegion trigger : mapModel.getTriggers()) {
                // Triggers are matched to the selected floor by object identity; triggers without
                // points are skipped.
                if (trigger.floor != mapModel.getFloor(selectedFloor) || trigger.points.size() <= 0) continue;
                pathBuffer.reset();
                int i = 0;
                for (PointF p : trigger.points) {
                    tmpPoint[0] = p.x;
                    tmpPoint[1] = p.y;
                    matrix.mapPoints(tmpScreenPoint, tmpPoint);
                    if (i == 0) {
                        firstPoint[0] = tmpScreenPoint[0];
                        firstPoint[1] = tmpScreenPoint[1];
                        pathBuffer.moveTo(tmpScreenPoint[0], tmpScreenPoint[1]);
                    } else {
                        pathBuffer.lineTo(tmpScreenPoint[0], tmpScreenPoint[1]);
                    }
                    i++;
                }
                pathBuffer.lineTo(firstPoint[0], firstPoint[1]);
                // Triggers the user is inside are drawn solid at 5px, the others dashed at 3px.
                if (trigger.isInside()) {
                    strokePaint.setStrokeWidth(5);
                    strokePaint.setPathEffect(null);
                } else {
                    strokePaint.setStrokeWidth(3);
                    strokePaint.setPathEffect(new DashPathEffect(new float[]{3, 7, 9, 11}, 0));
                }
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(getThemeColor(Colors.trigger));
                canvas.drawPath(pathBuffer, strokePaint);
            }
        }
    }

    /**
     * Needs originPoint and targetPoint from computeFitTransform and the new floor from loadFloor;
     * it rebuilds the old framing at fitScale.
     */
    private void centerOnLocation() {
        // A floor that failed to load left no map to fit.
        if (mapModel == null) return;
        // method involves fitting 2 points rather than the whole image
        // screen center and provided location
        final PointF centerPixel = mapModel.getTransform(selectedFloor).geoToPixel(originPoint.y, originPoint.x);
        final PointF targetPixel = mapModel.getTransform(selectedFloor).geoToPixel(targetPoint.y, targetPoint.x);

        final float[] origin = new float[]{centerPixel.x, centerPixel.y};
        matrix.setScale(fitScale, fitScale);
        currentScale = fitScale;
        displayScale = currentScale;
        matrix.mapPoints(origin);
        // Moves the old center point to the view center.
        matrix.postTranslate((float) viewWidth / 2 - origin[0], (float) viewHeight / 2 - origin[1]);

        // now fix rotation horizontally
        locationScreen[0] = targetPixel.x;
        locationScreen[1] = targetPixel.y;
        matrix.mapPoints(locationScreen);
        // Angle from the view center to where the old top-left corner now lies; rotating by its
        // difference from initialAngle brings that corner back to the top-left direction, and
        // userRotation is reset because the rotation is set afresh here.
        final double matrixAngle = Math.atan2(locationScreen[1] - viewHeight / 2f,
                locationScreen[0] - viewWidth / 2f);
        mapRotation += (float) Math.toDegrees(initialAngle - matrixAngle);
        userRotation = 360;
        matrix.postRotate((float) Math.toDegrees(initialAngle - matrixAngle), viewWidth / 2, viewHeight / 2);
        postInvalidate();
    }

    private void loadFloor(int floor) {
        // Refreshing size and centerPoint here also undoes the overwrite made by
        // computeFitTransform.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerPoint[0] = viewWidth / 2f;
        centerPoint[1] = viewHeight / 2f;
        if (mapModel != null) {
            imageLoader.updateViewBounds();
            markerBitmap = BitmapFactory.decodeResource(getResources(),
                    headingVisible ? Drawables.light_marker : Drawables.beacon_marker);
            // Scales the marker to 32dp tall keeping its aspect ratio: at a 64px target a 100x200
            // bitmap becomes 32x64, with the width truncated by integer division.
            markerBitmap = Bitmap.createScaledBitmap(markerBitmap, markerBitmap.getWidth() * dpToPx(32) / markerBitmap.getHeight(), dpToPx(32), true);
            try {
                // first set scales
                imageLoader = switchImageLoader(mapModel);
                imageLoader.loadFloor(mapModel, floor);
                // Scales are computed after the new overlay loads the floor, so getInitialMinScale
                // reads that floor's image size.
                maxScale = computeFloorScale(floor);
                minScale = getInitialMinScale();
                displayScale = minScale;
                matrix.reset();
                // Starts from the floor's own rotation, negated, with the image centered in the
                // view.
                mapRotation = -mapModel.getRotation(floor);
                matrix.postTranslate(centerPoint[0] - (float) getImgWidth() / 2, centerPoint[1] - (float) getImgHeight() / 2);
                float zoomDistance = mapModel.getZoomDistance();
                if (!Float.isNaN(zoomDistance)) {
                    // zoomDistance sets how much the view width shows in units of transform.scale:
                    // viewWidth 1080, zoomDistance 20 and scale 10 give 5.4. Without it the image
                    // is fitted at minScale.
                    float scale = (float) (viewWidth / (zoomDistance * mapModel.getTransform(floor).scale));
                    matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                    currentScale = scale;
                    displayScale = currentScale;
                } else {
                    matrix.postScale(minScale, minScale, viewWidth / 2, viewHeight / 2);
                    currentScale = minScale;
                }
            } catch (Exception e) {
                // After a failure mapModel is null, so onDraw draws nothing and setLocation and
                // centerOnLocation return early until setMap is called again.
                Log.e("ZZ", "Map initialization failed: " + e.getMessage(), e);
                mapModel = null;
            }
        }
    }

    private void computeFitTransform() {
        // prepare transform for centering on new floor
        Matrix inv = new Matrix();
        // The inverse maps screen points back to image pixels of the floor still loaded.
        matrix.invert(inv);
        // rotate to final position
        locationScreen[1] = locationScreen[0] = 0;
        // The reference is the top-left corner (0,0); for a 1080x1920 view its angle from the
        // center is atan2(-960, -540), about -2.08 radians.
        initialAngle = Math.atan2((double) locationScreen[1] - viewHeight / 2,
                (double) locationScreen[0] - viewWidth / 2);
        // remember point locations before transform and after
        inv.mapPoints(centerPoint);
        // centerPoint is converted in place and holds image coordinates until loadFloor resets it.
        inv.mapPoints(locationScreen);
        // Uses selectedFloor, so callers must run this before changing it.
        originPoint = mapModel.getTransform(selectedFloor).pixelToGeo(new PointF(centerPoint[0], centerPoint[1]));
        targetPoint = mapModel.getTransform(selectedFloor).pixelToGeo(new PointF(locationScreen[0], locationScreen[1]));
        fitScale = currentScale;
    }

    private void stopAnimationThread() {
        // Anything still queued is dropped before the thread quits. join waits for any task
        // already running.
        animationHandler.removeCallbacksAndMessages(null);
        animationThread.quit();
        try {
            animationThread.join();
        } catch (Exception e) { /* ignore */ }
    }

    protected float computeFloorScale(int floor) {
        // Largest zoom: the view width then spans 0.4 units of transform.scale; viewWidth 1080 and
        // scale 10 give 270.
        return (float) ((float) viewWidth / (mapModel.getTransform(floor).scale * 0.4f));
    }

    public void setLocation(double latitude, double longitude, float accuracy, int floor) {
        // Fixes for an unknown map or floor are dropped.
        if (mapModel == null || mapModel.getFloor(floor) == null) return;
        // The map moves only in follow mode or when no callback is set; otherwise only
        // currentFloor changes and the map stays where the user left it.
        if (isInteractionEnabled() || !hasInteractiveCallback()) {
            // A first fix (currentFloor null) or a new floor transfers the framing: record on the
            // old floor, switch, rebuild.
            if (currentFloor == null || currentFloor != floor) {
                // move the map to the new floor
                computeFitTransform();
                selectedFloor = floor;
                currentFloor = floor;
                loadFloor(selectedFloor);
                centerOnLocation();
                // loadFloor clears mapModel on failure.
                if (mapModel == null) return;
            } else {
                currentFloor = floor;
            }
        } else {
            // just update floor but skip map movements
            currentFloor = floor;
        }
        // Location and accuracy are stored in the fix floor's image pixels and drawn only while
        // that floor is selected.
        currentLocation = mapModel.getTransform(floor).geoToPixel(longitude, latitude);
        accuracyRadius = accuracy * (float) mapModel.getTransform(floor).scale;
        postInvalidate();
    }

    protected void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(getThemeColor(Colors.trigger));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(35);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(35);
        accuracyPaint = new Paint();
        accuracyPaint.setColor(getThemeColor(Colors.horizontal_accuracy));
        accuracyPaint.setStrokeWidth(2);
        accuracyPaint.setDither(true);
        // The gesture handler reports back to this view through GestureCallback.
        gestureHandler = new TouchGestureHandler(context, this);
    }

    protected void drawLocationMarker(Canvas canvas) {
        if (currentLocation == null || currentFloor == null || currentFloor != selectedFloor) return;
        // estimation visualization
        locationSrc[0] = currentLocation.x;
        locationSrc[1] = currentLocation.y;
        matrix.mapPoints(locationScreen, locationSrc);
        float cx = locationScreen[0];
        float cy = locationScreen[1];
        if (drawAccuracy && !Float.isNaN(accuracyRadius)) {
            // The radius is found by mapping a point accuracyRadius to the right through the
            // matrix, so it follows zoom and rotation: accuracyRadius 50 at scale 2 gives a 100px
            // radius.
            locationSrc[0] = currentLocation.x + accuracyRadius;
            locationSrc[1] = currentLocation.y;
            matrix.mapPoints(locationScreen, locationSrc);
            float r = (float) Math.sqrt(Math.pow(locationScreen[0] - cx, 2) + Math.pow((locationScreen[1] - cy), 2));
            // The same paint is drawn filled, then stroked, giving a fill with an outline.
            accuracyPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, accuracyPaint);
            accuracyPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r, accuracyPaint);
        }
        // Location dot
        canvas.save();
        canvas.translate(cx, cy);
        // The dot turns only while rotation is allowed; in follow mode drawMapTiles has turned the
        // map instead, so the wedge points up.
        if (!Float.isNaN(heading) && hasFlag(FLAG_ROTATE)) {
            canvas.rotate((mapRotation + userRotation + heading) % 360f);
        }
        drawLocationDot(canvas);
        canvas.restore();
    }

    public void setInteractionEnabled(boolean enabled) {
        // Enabled means follow mode with only zoom allowed; disabled gives back every gesture.
        setInteraction(enabled ? FLAG_ZOOM : FLAG_ALL);
        if (currentLocation != null && currentFloor != null // have we got a pose
                && ((mapModel != null) && enabled && (currentFloor != null) &&
                (currentFloor != selectedFloor)) // new floor
        ) {
            // Entering follow mode with a fix on another floor jumps to that floor.
            selectedFloor = currentFloor;
            loadFloor(selectedFloor);
            notifyFloorChanged(selectedFloor);
        }
        notifyInteractiveChanged(enabled);
    }

    public boolean isInteractionEnabled() {
        // Any flag set other than FLAG_ALL counts as follow mode.
        return interactionFlags != FLAG_ALL;
    }

    @Override
    public boolean onRotate(float relRot) {
        // A turn over 5 degrees in follow mode with a callback leaves follow mode first, which
        // grants FLAG_ROTATE, so the same gesture already rotates the map.
        if (isInteractionEnabled() && hasInteractiveCallback() && Math.abs(relRot) > 5) toggleInteraction();
        // rotate the map only when rotation is allowed and a pivot is known
        if (hasFlag(FLAG_ROTATE) && !Float.isNaN(pivotX) && !Float.isNaN(pivotY)) {
            // Java's % keeps the dividend's sign, so userRotation can become negative.
            userRotation = (userRotation - relRot) % 360f;
            matrix.postRotate(-relRot, pivotX, pivotY);
            postInvalidate();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        pivotX = x;
        pivotY = y;
        return true;
    }

    @Override
    public boolean onScale(float scale, float x, float y) {
        // scale is a per-event factor applied to currentScale. Steps at or beyond either limit are
        // rejected whole, and displayScale keeps the scale the matrix has.
        float newScale = currentScale * scale;
        // With currentScale 2.9, maxScale 3 and a step of 1.1, the result 3.19 is rejected and the
        // zoom stays at 2.9, short of the limit.
        if (newScale > minScale && newScale < maxScale) {
            currentScale = newScale;
            displayScale = currentScale;
            scratchMatrix.reset();
            // Scales about the gesture point: move it to the origin, scale, move back, then apply
            // after the current matrix.
            scratchMatrix.postTranslate(-x, -y);
            scratchMatrix.postScale(scale, scale);
            scratchMatrix.postTranslate(x, y);
            matrix.postConcat(scratchMatrix);
            pivotX = x;
            pivotY = y;
            postInvalidate();
        }
        return true;
    }

    public int dpToPx(int dp) {
        // Truncates to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setHeadingArc(float heading, float arc) {
        // NaN is ignored, so only clearLocation clears the heading.
        if (!Float.isNaN(heading)) {
            this.heading = heading;
            this.headingArc = arc;
            postInvalidate();
        }
    }

    public void setShowPaths(boolean visible) {
        this.pathsVisible = visible;
        postInvalidate();
    }

    public boolean hasInteractiveCallback() {
        return interactiveCallback != null;
    }

    public void clearLocation() {
        currentLocation = null;
        currentFloor = null;
        accuracyRadius = Float.NaN;
        heading = Float.NaN;
        postInvalidate();
    }

    public boolean hasFlag(int flag) {
        return (interactionFlags & flag) == flag;
    }

    public void toggleInteraction() {
        setInteractionEnabled(!isInteractionEnabled());
    }

    public Integer getCurrentFloor() {
        return currentFloor;
    }

    public float getCurrentHeading() {
        // With no heading this is the map rotation; otherwise the negated heading, the value
        // drawMapTiles gives mapRotation.
        return Float.isNaN(heading) ? mapRotation : -heading;
    }

    public PointF getCurrentLocationPoint() {
        return currentLocation;
    }

    protected int getImgHeight() {
        return imageLoader.getImageHeight();
    }

    protected int getImgWidth() {
        return imageLoader.getImageWidth();
    }

    protected float getInitialMinScale() {
        int imgWidth = getImgWidth();
        int imgHeight = getImgHeight();
        // Fits the whole image: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) =
        // 0.54; zero when the image size is zero.
        return imgWidth == 0 || imgHeight == 0 ? 0 : Math.min((float) viewWidth / imgWidth, (float) viewHeight / imgHeight);
    }

    public float getMapRotation() {
        return mapRotation;
    }

    public int getSelectedFloor() {
        return selectedFloor;
    }

    public float getUserRotation() {
        return userRotation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageLoader.attach(this, getContext().getCacheDir().getAbsolutePath());
        startAnimationThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation thread stops before the loader.
        stopAnimationThread();
        imageLoader.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mapModel != null) {
            // Tiles come first because drawMapTiles can change the matrix the later overlays use.
            drawMapTiles(canvas);
            drawPaths(canvas);
            drawFocusAreas(canvas);
            drawLocationMarker(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Returns when both dimensions are unchanged, so the floor is reloaded when the width or the
        // height differs.
        if (viewWidth == getMeasuredWidth() && viewHeight == getMeasuredHeight()) return;
        scratchMatrix.reset();
        // The first measure also gets here, since viewWidth starts at 0.
        loadFloor(selectedFloor);
        postInvalidate();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
        // In follow mode with a callback, a drag over 30px on either axis leaves follow mode,
        // which grants FLAG_PAN, so the same scroll pans.
        if (isInteractionEnabled() && hasInteractiveCallback() && (Math.abs(dX) > 30 || Math.abs(dY) > 30))
            toggleInteraction();
        if (hasFlag(FLAG_PAN)) {
            // The scroll distances run opposite to the finger's motion, hence the negation.
            matrix.postTranslate(-dX, -dY);
            postInvalidate();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The gesture handler's result decides whether the event is consumed.
        return gestureHandler.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDrawAccuracy(boolean drawAccuracy) {
        this.drawAccuracy = drawAccuracy;
    }

    public void setFocusAreas(Set<Region> foci) {
        this.focusAreas.clear();
        // The elements are copied into this view's own set; no redraw is requested.
        this.focusAreas.addAll(foci);
    }

    public void setHeading(float heading) {
        if (!Float.isNaN(heading)) {
            this.heading = heading;
            postInvalidate();
        }
    }

    public void setInteraction(int flags) {
        this.interactionFlags = flags;
        // When rotation is taken away, the user's rotation is undone about the screen origin (0,0)
        // and userRotation returns to 360.
        if (!hasFlag(FLAG_ROTATE)) {
            matrix.postRotate(-userRotation);
            userRotation = 360;
        }
    }

    public void setInteractiveCallback(InteractiveCallback interactiveCallback) {
        this.interactiveCallback = interactiveCallback;
    }

    public void setMap(final IndoorMap map) {
        this.mapModel = map;
        // A new map starts in free mode with no location.
        interactionFlags = FLAG_ALL;
        clearLocation();
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            // Before the view has a size, applyMap waits for the first layout; the listener
            // removes itself so it runs once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    applyMap(map);
                }
            });
        } else {
            applyMap(map);
        }
    }

    public void setSelectedFloor(int floor) {
        if (isInteractionEnabled()) {
            // Picking a floor by hand leaves follow mode first.
            setInteractionEnabled(false);
        }
        if (selectedFloor != floor) {
            // computeFitTransform must run while selectedFloor still names the old floor, and
            // loadFloor before centerOnLocation.
            computeFitTransform();
            loadFloor(floor);
            selectedFloor = floor;
            centerOnLocation();
            notifyFloorChanged(floor);
        }
    }

    /**
     * The change runs later on the main thread, which draws the view, so onDraw never sees it half
     * done. A change still pending when the view is detached is dropped.
     */
    public void setSelectedFloorAsync(final int floor) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToWindow()) setSelectedFloor(floor);
            }
        });
    }

    /**
     * onFloorChanged follows floor switches made by applyMap, setInteractionEnabled and
     * setSelectedFloor, not those made by setLocation; onInteractiveChanged reports
     * setInteractionEnabled.
     */
    public interface InteractiveCallback {
        void onFloorChanged(int floor);

        void onInteractiveChanged(boolean enabled);
    }
}
