/*
 * Callbacks of a GestureDetector: each boolean answer says whether the event was handled, and
 * onScaleEnd repeats the last factor given to onScale.
 */
package info.dalsaza.android;

import android.view.MotionEvent;

/**
 * Receives the gestures that a GestureDetector recognizes.
 */
public interface GestureListener {

	boolean onTwoFingerTap(MotionEvent event);

	boolean onDoubleTap(MotionEvent event);

	// scaleFactor counts from the start of the pinch.
	boolean onScale(MotionEvent event, float scaleFactor);

	void onScaleEnd(MotionEvent event, float scaleFactor);
}
