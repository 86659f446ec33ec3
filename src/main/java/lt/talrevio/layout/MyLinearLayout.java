/*
 * LinearLayout that takes touch events away from its children once a gesture turns horizontal. It
 * does this on a horizontal scroll or on a horizontal fling of over 30 px at more than 300 px/s.
 * Vertical movement and taps stay with the children. The layout adds no drawing or measuring of
 * its own.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout
{
	private static final int SWIPE_MIN_DISTANCE = 30;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	View.OnTouchListener gestureListener;
	
	private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());

	public MyLinearLayout(Context context)
	{
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attribs)
	{
		super(context, attribs);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY)
		{
			try
			{
				// Reports true for mostly horizontal movement, e.g. distX 15 against distY 3; ties
				// and vertical drags return false.
				if (Math.abs(distY) < Math.abs(distX)) return true;
			}
			catch (Exception e)
			{
			}
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				// A fling must travel more than 30 px sideways at over 300 px/s horizontally to be
				// claimed; exceptions are swallowed as false.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) return true;
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) return true;
			}
			catch (Exception e)
			{
			}
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The base result is discarded; only the detector decides whether the gesture is
		// intercepted.
		super.onInterceptTouchEvent(ev);
		// Subsequent motion events will go to onTouchEvent.
		if(gestureDetector.onTouchEvent(ev)) return true;
		else return false;
	}

}
