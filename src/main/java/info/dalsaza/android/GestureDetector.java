/*
 * Recognizes pinches and two-finger taps itself from pointer-down, move and pointer-up events,
 * while double taps come from the platform detector, which sees every event. startDistance doubles
 * as the mark of a tracked two-finger gesture: it is set when the second finger goes down and
 * cleared to 0 when one of the pair lifts.
 */
package info.dalsaza.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into the double taps, two-finger taps and pinches of a GestureListener, the
 * context it is made with.
 */
public class GestureDetector {

	private GestureListener listener;
	private android.view.GestureDetector doubleTapDetector;
	private int touchSlop;

	// The pinch or two-finger tap going on: its start, the fingers' first distance, and whether
	// they moved far enough apart or together to make it a pinch.
	private long startTime;
	private float startDistance;
	private float scaleFactor;
	private boolean scaling;

	public GestureDetector(Context context) {

		// The context must implement GestureListener, or this cast throws ClassCastException.
		listener = (GestureListener) context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		doubleTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent event) {

				return listener.onDoubleTap(event);
			}
		});
	}

	// Returns whether one of the listener's calls took the event.
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		switch (event.getActionMasked()) {

			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts tracking; a third one leaves the state alone.
				if (event.getPointerCount() == 2) {
					startTime = event.getEventTime();
					startDistance = getDistance(event);
					scaleFactor = 1;
					scaling = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Ignored unless a two-finger gesture is tracked and the fingers started apart,
				// which also keeps the division below from dividing by zero.
				if (event.getPointerCount() == 2 && startDistance > 0) {
					float distance = getDistance(event);
					// Becomes a pinch once the distance has changed by more than touch slop, and
					// stays one. Example: fingers 100 apart that move to 200 give a factor of 2.0.
					if (scaling || Math.abs(distance - startDistance) > touchSlop) {
						scaling = true;
						scaleFactor = distance / startDistance;
						result = listener.onScale(event, scaleFactor);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The lifting finger is still counted, so a count of 2 means the pair is breaking
				// up.
				if (event.getPointerCount() == 2 && startDistance > 0) {
					if (scaling) {
						listener.onScaleEnd(event, scaleFactor);
						result = true;
					}
					else if (event.getEventTime() - startTime < ViewConfiguration.getLongPressTimeout()) {
						result = listener.onTwoFingerTap(event);
					}
					// Ends tracking, so moves of a remaining pair are ignored until a new second
					// finger goes down.
					startDistance = 0;
				}
				break;
		}

		// The platform detector is the left operand, so it is called for every event, even one
		// already taken above.
		return doubleTapDetector.onTouchEvent(event) || result;
	}

	private static float getDistance(MotionEvent event) {

		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
