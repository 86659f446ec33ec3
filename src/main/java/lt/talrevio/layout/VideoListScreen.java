/*
 * Pages a horizontal row of child views one screen width at a time, driven by touch gestures. A
 * LinearLayout added in the constructor holds the pages. Both onInterceptTouchEvent and the touch
 * listener feed the fling detector, which moves activeFeature by one and smooth-scrolls to
 * activeFeature times the measured width. A fling past either end is reported through
 * OnCustomFlingListener with 1 or -1 instead. Single taps are passed to the inner row and then
 * followed by a cancel, while other events fall through to the scroll view's own handling.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;

public class VideoListScreen extends HorizontalScrollView {
    /**
     * Index of the page in view; each scroll in the fling handler targets this index times the
     * measured width.
     */
    private int activeFeature = 0;
    private List<Article> items = null;
    /**
     * Upper bound for forward flings: activeFeature advances only while it is below totalPages -
     * 1.
     */
    private int totalPages = 0;
    DataStore ds = DataStore.getInstance();
    /* Horizontal scroll */
    LinearLayout internalWrapper;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * A fling needs more than 5 px of horizontal travel and a horizontal speed above 300 px per
     * second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    /* End horizontal scroll */

    OnVideoListItemClickedListener clickListener = null;
    OnCustomFlingListener catFlingListener = null;





    private GestureDetector tapDetector;
    private GestureDetector scrollDetector;
    /**
     * Consumes only single-tap-up events, passing each one straight to the inner row so its
     * children receive the tap.
     */
    class TapDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapUp(MotionEvent e) {
            internalWrapper.dispatchTouchEvent(e);
            return true;
        }
    }
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }


    public VideoListScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        internalWrapper = new LinearLayout(context);
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(internalWrapper);
        tapDetector = new GestureDetector(new TapDetector());
        scrollDetector = new GestureDetector(new YScrollDetector());
        gestureDetector = new GestureDetector(new MyGestureDetector());

        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Fling detection runs first; if it recognises a fling, the page change is already
                // made and the event is just consumed.
                if (gestureDetector.onTouchEvent(event)) {
                    // let the myscrollview do the gesture detection
                }
                else if (tapDetector.onTouchEvent(event)) {
                    // The same event object is turned into a cancel and sent back through this
                    // view. It re-enters this listener and falls to the third branch, so the inner
                    // row sees the tap followed by a cancel that closes the gesture.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchTouchEvent(event);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    internalWrapper.dispatchTouchEvent(event);
                }
                else {
                    // Anything else returns false, so the HorizontalScrollView's own onTouchEvent
                    // handles it and ordinary dragging keeps working.
                    return false;
                }

                return true;
            }
        });



    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the event stream from the children only when a fling is recognised, so taps and
        // plain moves still reach the pages first.
        return gestureDetector.onTouchEvent(ev);
    }

    public interface OnVideoListItemClickedListener {
        void onClick(int position);
    }
    public void setOnVideoListItemClickedListener (OnVideoListItemClickedListener listener) {
        clickListener = listener;
    }

    public interface OnCustomFlingListener {
        void onFling(int direction);
    }
    public void setOnCustomFlingListener (OnCustomFlingListener listener) {
        catFlingListener = listener;
    }


    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // e1 is the down event and e2 the current one, so a positive e1.x - e2.x is a
                // swipe to the left, which moves to the next page. Example: width 480,
                // activeFeature 1 and totalPages 3 give activeFeature 2 and a scroll to 960.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (activeFeature < (totalPages - 1)){
                        activeFeature++;
                        smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
                    } else {
                        // At the last page the edge is handed to the listener. If none is set, the
                        // NullPointerException is swallowed by the catch below and false is
                        // returned.
                        catFlingListener.onFling(1);
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (activeFeature > 0) {
                        activeFeature--;
                        smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
                    } else {
                        catFlingListener.onFling(-1);
                    }
                    return true;
                }
            } catch (Exception e) {}
            return false;
        }
    }

    public void clear(){
        // Resets items to an empty list and removes all pages; activeFeature and the scroll offset
        // keep their values.
        items = new ArrayList<Article>();
        internalWrapper.removeAllViews();
    }

    public void setItems(List<Article> videos) {
    }



}
