/*
 * ScrollView that hides its scroll bars and fading edges and reports horizontal swipes to an
 * OnCustomFlingListener. Children keep touch events until the gesture detector sees a vertical
 * scroll or a fling. onTouchEvent tracks each down/up pair to decide whether the finger moved
 * mostly sideways.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ArticleScrollView extends ScrollView
{
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	View.OnTouchListener gestureListener;
	OnCustomFlingListener flingListener = null;
	/**
	 * -1 means no gesture is being tracked; ACTION_DOWN sets real coordinates and ACTION_UP resets
	 * both to -1.
	 */
	float startX = -1;
	float startY = -1;

	private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());

	public ArticleScrollView(Context context, AttributeSet attribs)
	{
		super(context, attribs);
		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY)
		{
			try
			{
				// Reports true only for mostly vertical movement, e.g. distY 12 against distX 4;
				// any exception is swallowed and treated as false.
				if (Math.abs(distY) > Math.abs(distX)) return true;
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
				// True for a horizontal travel of more than 5 px in either direction at over 300
				// px/s horizontally; vertical speed is ignored.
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

	public interface OnCustomFlingListener
	{
		void onCustomFling(int direction);
	}
	
	public void setOnCustomFlingListener(OnCustomFlingListener listener)
	{
		flingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
      switch(ev.getAction())
	  {
		
			case MotionEvent.ACTION_DOWN:
			{
				startX = ev.getX();
				startY = ev.getY();
				break;
			} case MotionEvent.ACTION_UP:
			{
				if(startX!=-1)
				{
					float distX = ev.getX() - startX;
					float distY = ev.getY() - startY;
					
					// Example: a 60 px move right and 20 px down gives ratio 3, which passes and
					// reports direction 1. If both distances are 0 the ratio is NaN and nothing
					// fires.
					float ratio = Math.abs(distX) / Math.abs(distY);
					//A user is swiping
					if(ratio>2f)
					{
						if(flingListener!=null)
						{
							//Swipe was to the right
							if(distX>10) flingListener.onCustomFling(1);
							
							// Swipe was to the left
							else if(distX<-10) flingListener.onCustomFling(-1);
						}
					}
					
					startX = -1;
					startY = -1;
				}
			} 
	  }
      return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// super runs on every event so ScrollView keeps its own drag tracking current, even when
		// its answer is then discarded.
		boolean result = super.onInterceptTouchEvent(ev);
		// Only intercept when the detector reports a vertical scroll or a fling
		if (gestureDetector.onTouchEvent(ev)) return result;
		return false;

	}

}
