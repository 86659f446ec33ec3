/*
 * Shows a row of pages that snaps to whole screen widths and reports taps as ArticleTag clicks.
 * The touch listener feeds every event to a fling detector first, which steps activeFeature by one
 * within the bounds of items. Otherwise, a release snaps to the nearest page, and if the finger
 * barely moved since ACTION_DOWN it also reports a click on the current page. onSizeChanged keeps
 * the same page in view after a resize. setItems or clear must run before redraw, because items
 * starts null.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.graphics.Color;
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
import lt.talrevio.data.objects.ArticleTag;

public class VideoScreen extends HorizontalScrollView {
    private int activeFeature = 0;
    private List<Article> items = null;
    DataStore ds = DataStore.getInstance();
    /**
     * Last width passed to onSizeChanged; it holds 300 until the first size change.
     */
    public int width = 300;
    /* Horizontal scroll */
    LinearLayout internalWrapper;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * A fling needs more than 10 px of horizontal travel and a horizontal speed above 300 px per
     * second.
     */
    private static final int SWIPE_MIN_DISTANCE = 10;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    /* End horizontal scroll */

    OnScreenItemClickListener itemClickListener = null;


    public VideoScreen(Context context) {
        // Delegates with null attributes, so both constructors share one setup.
        this(context, null);
    }

    /**
     * Builds the row and the detector for both constructors, so a view inflated from XML can be
     * cleared, flung and redrawn too.
     */
    public VideoScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.parseColor("#000000"));
        internalWrapper = new LinearLayout(context);
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(internalWrapper);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        this.setOnTouchListener(new OnTouchListener() {
            // X of the last ACTION_DOWN, compared with the release position to tell a tap from a
            // drag.
            private float posX;
            public boolean onTouch(View v, MotionEvent event) {
                // A recognised fling has already scrolled, so the event is consumed and no snap or
                // click follows.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // a release close to the touch-down point counts as a click; a cancel does not
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(posX - event.getX()) < 5 && itemClickListener != null) {
                        // Uses activeFeature as it stood before the snap below recalculates it, so
                        // the tag names the page that was current before this release.
                        ArticleTag tag = new ArticleTag(0, activeFeature);
                        itemClickListener.onClick(tag);
                    }
                    int scrollPos = getScrollX();
                    int featureWidth = getMeasuredWidth();
                    // Rounds to the nearest page: width 300 and scrollX 420 give (420 + 150) / 300
                    // = 1, so the view settles at 300. This needs a measured width above 0,
                    // because integer division by 0 throws.
                    activeFeature = ((scrollPos + (featureWidth/2)) / featureWidth);
                    int scrollTo = activeFeature*featureWidth;
                    smoothScrollTo(scrollTo, 0);
                    // Returning true keeps the scroll view's own release handling from running, so
                    // this snap decides the final position.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    posX = event.getX();
                }
                // ACTION_DOWN and moves return false, so the HorizontalScrollView still handles
                // dragging itself.
                return false;
            }
        });
    }

    public interface OnScreenItemClickListener {
        void onClick(ArticleTag articleTag);
    }
    public void setOnScreenItemClickListener (OnScreenItemClickListener listener) {
        itemClickListener = listener;
    }

    public void clear(){
        internalWrapper.removeAllViews();
        items = new ArrayList<Article>();
    }


    public void clearAll(){
        clear();
        // Also empties the cache of the shared DataStore's imgLoader.
        ds.imgLoader.clearCache();
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A swipe to the left, where the down X is greater than the current X, moves
                // forward. With items still null, size() throws, and the catch makes the method
                // return false.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Clamps to the last index, and to 0 with an empty list.
                    activeFeature = (activeFeature < (items.size() - 1)) ? activeFeature + 1:Math.max(items.size() -1, 0);
                    smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    activeFeature = (activeFeature > 0)? activeFeature - 1:0;
                    smoothScrollTo(activeFeature * getMeasuredWidth(), 0);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Jumps without animation to the same page at the new width: activeFeature 2 and w 480
        // give 960.
        int scrollTo = activeFeature * width;
        scrollTo(scrollTo, 0);
    }

    public void redraw(){
        // Throws if neither setItems nor clear has run, because items starts null and size() is
        // read.
        internalWrapper.removeAllViews();
        int itemsCount = items.size();
        for(int i = 0; i < itemsCount; i++) {

        }
    }


    public void setItems(List<Article> articles) {
        // Stores the caller's list itself, so later changes to that list alter the fling bounds.
        items = articles;
    }



}
