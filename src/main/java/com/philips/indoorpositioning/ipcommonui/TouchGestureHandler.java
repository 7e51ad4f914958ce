/*
 * Turns raw touch events into scroll, pinch-zoom and two-finger rotation callbacks. Each event
 * goes to an Android GestureDetector for scrolling, a ScaleGestureDetector for pinches and this
 * handler's own rotation tracker. All three report to the one GestureCallback given at
 * construction. The rotation tracker keeps the ids of the pointers now down, in the order they
 * touched, and a start line through the first two. Each move is measured against that line.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class TouchGestureHandler {
    private GestureCallback listener;
    /**
     * Latest angle of the current line against the start line, in degrees within [-180, 180].
     */
    private float rotationAngle;
    /**
     * Where the first and second tracked pointers were when the current start line was taken. Set
     * when a second pointer lands, or when a pointer lifts and two or more remain.
     */
    private float firstPointerX;
    private float firstPointerY;
    private float secondPointerX;
    private float secondPointerY;
    /**
     * Angle reported at the last move, so only the change is passed on; reset to zero whenever a
     * new start line is taken.
     */
    private float previousAngle;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return listener.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
        }
    };

    /**
     * Ids of the pointers now down, oldest first; only the first two define the rotation line.
     */
    private List<Integer> pointerIds = new ArrayList<>();

    public interface GestureCallback {
        boolean onScaleBegin(float focusX, float focusY);

        boolean onScale(float scaleFactor, float focusX, float focusY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onRotate(float relativeAngle);
    }

    /**
     * The detectors call back into the listener field, so it must be non-null before any event
     * arrives.
     */
    public TouchGestureHandler(Context context, GestureCallback listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    // Signed angle in degrees between the start line and the current line, normalized to [-180, 180]
    private float computeAngle(float startX0, float startY0, float startX1, float startY1, float x0, float y0, float x1, float y1) {
        // Example: a start line at 0 degrees and a current line at 90 degrees give -90.
        float angle1 = (float) Math.atan2(startY0 - startY1, startX0 - startX1);
        float angle2 = (float) Math.atan2(y0 - y1, x0 - x1);
        // Java's % keeps the sign, so the value lies in (-360, 360) and the two checks fold it:
        // 340 becomes -20 and -340 becomes 20.
        float angle = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    // Tracks the first two pointers and reports rotation deltas to the listener
    public boolean handleRotation(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerIds.add(motionEvent.getPointerId(motionEvent.getActionIndex()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerIds.size() >= 2) {
                    float x0 = motionEvent.getX(motionEvent.findPointerIndex(pointerIds.get(0)));
                    float y0 = motionEvent.getY(motionEvent.findPointerIndex(pointerIds.get(0)));
                    float x1 = motionEvent.getX(motionEvent.findPointerIndex(pointerIds.get(1)));
                    float y1 = motionEvent.getY(motionEvent.findPointerIndex(pointerIds.get(1)));

                    // The second pointer is passed first in both lines, so each line points from
                    // the first pointer to the second.
                    rotationAngle = computeAngle(secondPointerX, secondPointerY, firstPointerX, firstPointerY, x1, y1, x0, y0);

                    // Reports the change since the last move, not the running angle; a 5-degree
                    // twist over two moves arrives as two deltas. The change is folded into
                    // [-180, 180] like the angle, so crossing 180 gives no 360-degree jump.
                    float delta = rotationAngle - previousAngle;
                    // Example: a previous angle of 178 and a current one of -178 give -356, folded
                    // to 4.
                    if (delta < -180.f) delta += 360.0f;
                    if (delta > 180.f) delta -= 360.0f;
                    listener.onRotate(delta);
                    previousAngle = rotationAngle;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerIds.clear();
                previousAngle = 0;
                break;

            // When this makes exactly two pointers, execution falls through into the next case to
            // record the start line; with any other count it stops here.
            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerIds.add(motionEvent.getPointerId(motionEvent.getActionIndex()));

                if (pointerIds.size() != 2)
                    break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Skipped on fall-through from ACTION_POINTER_DOWN, so only a real lift removes an
                // id.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());

                    if (pointerIds.size() >= 2) {
                        // When the oldest tracked pointer lifts, its start point is replaced by
                        // the second pointer's start point.
                        if (pointerIds.get(0) == pointerId) {
                            firstPointerX = secondPointerX;
                            firstPointerY = secondPointerY;
                        }
                        previousAngle = 0;
                    }

                    // indexOf yields an int, so remove(int) drops by position rather than by
                    // Integer value.
                    pointerIds.remove(pointerIds.indexOf(pointerId));

                    // With fewer than two pointers left there is no line, and rotation waits for
                    // another pointer to land.
                    if (pointerIds.size() < 2) {
                        break;
                    }
                }

                // A fresh start line from the current positions of the first two tracked pointers,
                // so rotation resumes from zero without a jump.
                firstPointerX = motionEvent.getX(motionEvent.findPointerIndex(pointerIds.get(0)));
                firstPointerY = motionEvent.getY(motionEvent.findPointerIndex(pointerIds.get(0)));
                secondPointerX = motionEvent.getX(motionEvent.findPointerIndex(pointerIds.get(1)));
                secondPointerY = motionEvent.getY(motionEvent.findPointerIndex(pointerIds.get(1)));

                break;
            }
        }

        return true;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The non-short-circuit | makes every event reach both detectors and the rotation tracker
        // even when an earlier one handled it. Skipping events would leave their pointer state out
        // of step.
        boolean gestureHandled = gestureDetector.onTouchEvent(motionEvent) |  scaleDetector.onTouchEvent(motionEvent)  ;
        return handleRotation(motionEvent) | gestureHandled;
    }
}
