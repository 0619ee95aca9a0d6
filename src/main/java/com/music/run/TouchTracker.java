/*
 * Follows a single finger: the first pointer down is stored with its start point, and later moves
 * of that pointer set a scaled offset from the start, which getDelta returns. Events from other
 * fingers do not change the tracked pointer; they only recompute the delta from where the tracked
 * finger now is. Lifting the tracked finger or a cancel sets the id back to -1 and the delta to
 * zero, so the next down starts a new track.
 */
package com.music.run;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchTracker {

	private int pointerId = -1;
	private PointF downPoint;
	private PointF delta;
	private float scale;

	public TouchTracker() {
		downPoint = new PointF();
		delta = new PointF();
		setScale(1);
	}

	private void computeDelta(float x, float y)
	{
		// With scale 0.5, a finger that went down at x 100 and is now at 140 gives a delta x of
		// 20.
		delta.x = (x - downPoint.x) * scale;
		delta.y = (y - downPoint.y) * scale;
	}

	private void onPointerDown(MotionEvent event)
	{
		int index = event.getActionIndex();

		pointerId = event.getPointerId(index);
		downPoint.set(event.getX(index), event.getY(index));
	}

	private void onPointerMove(MotionEvent event)
	{
		int moveIndex = 0;

		boolean found = false;

		// A pointer's index can change from one event to the next, so the tracked finger is found
		// by its id each time.
		for(int i=0;i<event.getPointerCount();i++) {
			if(event.getPointerId(i) == pointerId) {
				moveIndex = i;
				found = true;
				break;
			}
		}

		//If our pointer is not part of this event then exit early
		if(!found)	{
			return;
		}

		computeDelta(event.getX(moveIndex), event.getY(moveIndex));
	}

	public PointF getDelta()
	{
		return delta;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	//Pass in all touch events here
	@SuppressLint("NewApi")
	public void onTouchEvent(MotionEvent event)		
	{
		int action;
		try {
			action = event.getActionMasked();
		}
		catch(Throwable t){ 
			action = event.getAction();
		}

		switch(action) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if(pointerId == -1) {
				onPointerDown(event);
			}
			else {
				onPointerMove(event);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if(event.getPointerId(event.getActionIndex()) == pointerId) {
				pointerId = -1;
				delta.set(0, 0);
			}
			else {
				onPointerMove(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			onPointerMove(event);
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture sends no up, so tracking ends here.
			pointerId = -1;
			delta.set(0, 0);
			break;

		default:
			break;
		}
	}

	public int getPointerId() {
		return pointerId;
	}


}
