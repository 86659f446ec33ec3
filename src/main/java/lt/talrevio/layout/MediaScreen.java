/*
 * Horizontal pager that shows one Image per full-width page and snaps to whole pages. redraw
 * builds a page per item from setItems; activeFeature holds the current page index. Fling and
 * release gestures move activeFeature and scroll to activeFeature times the width. Layout passes
 * restore that scroll and load the active page's large image through the shared DataStore loader.
 * A release that moved less than 5 px counts as a tap and goes to the OnScreenItemClickListener.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Image;
import lt.talrevio.readerFree.R;

public class MediaScreen extends HorizontalScrollView
{
	private float posX;
	/**
	 * Index of the page on screen; gestures, onSizeChanged and onLayout all derive the scroll
	 * offset from it.
	 */
	public int activeFeature = 0;
	private List<Image> items = null;
	LinearLayout internalWrapper;
	OnScreenItemClickListener itemClickListener = null;
	public boolean showPages = true;
	DataStore ds = DataStore.getInstance();
	public boolean fullScreen = false;
	public boolean onlyFirst = false;
	
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * Page width used by redraw and onLayout; it stays 300 until the first onSizeChanged, so
	 * redraw after layout gets the real width.
	 */
	public int width = 300;
	
	public MediaScreen(Context context)
	{
		super(context);
		items = new ArrayList<Image>();
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.setFadingEdgeLength(0);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setBackgroundColor(Color.parseColor("#444444"));
		
		internalWrapper = new LinearLayout(context);
		this.internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(new OnTouchListener() 
		{
            public boolean onTouch(View v, MotionEvent event) 
            {
            	boolean result = false;
            	
            	// A detected fling has already moved activeFeature by one page, so the snapping
            	// branch below is skipped for it.
            	if (gestureDetector.onTouchEvent(event)) 
	            {
	            	result = true;
	            }
            	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
            	{	
            		result = true;
            		// Finger moved under 5 px either way, so this counts as a tap on the current
            		// page.
            		if( Math.abs(posX - event.getX()) < 5
            			&& MotionEvent.ACTION_UP == event.getAction()
            			&& itemClickListener!=null)
         		    {
         		   	  	ArticleTag tag = new ArticleTag(0, activeFeature);
         		   	  	itemClickListener.onClick(tag);
         		    }
            		 
            		 // Rounds to the nearest page: scrollX 450 with width 300 gives (450 + 150) /
            		 // 300 = 2, and the view snaps to 600.
            		 int scrollX = getScrollX();
            		 int featureWidth = getMeasuredWidth();
            		 activeFeature = ((scrollX + (featureWidth/2))/featureWidth);
            		 
            		 int scrollTo = activeFeature*featureWidth;
            		 smoothScrollTo(scrollTo, 0);
            	}
            	else if(event.getAction() == MotionEvent.ACTION_DOWN) posX = event.getX();
            	
            	return result;
            }
        });
	}
	
	private void updateImage()
	{
		// Guards against an empty list or an activeFeature past the end, for example after
		// setItems with fewer images.
		if(items!=null && items.size()>0 && items.size() > activeFeature)
		{
			Image img = items.get(activeFeature);
			// The ImageView is found through the largeURL tag set in redraw, so only the active
			// page's large image is loaded; if two items share a url, the first matching view gets
			// it.
			ImageView imgv = (ImageView)findViewWithTag(img.largeURL);
			if(imgv!= null)
			{
				ds.imgLoader.DisplayImage(img.largeURL, null, imgv);
			}
		}
	}
	
	public interface OnScreenItemClickListener
	{
		public void onClick(ArticleTag tags);
	}
	
	public void setOnScreenItemClickListener(OnScreenItemClickListener listener)
	{
		itemClickListener = listener;
	}
	
	
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
	      	
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, 
	            float velocityX, float velocityY) 
	        {
	            try 
	            {
	                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	                {
	                        // The index is clamped to the last item; with 3 items and
	                        // activeFeature at 2, a further left fling stays on page 2.
	                        activeFeature = (activeFeature < (items.size() - 1))? activeFeature + 1:items.size() -1;
	                        smoothScrollTo(activeFeature*getMeasuredWidth(), 0);
	                        updateImage();
	                        return true;
	                }  
	                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	                {
	                        activeFeature = (activeFeature > 0)? activeFeature - 1:0;
	                        smoothScrollTo(activeFeature*getMeasuredWidth(), 0);
	                        updateImage();
	                        return true;
	                }  
	            } 
	            catch (Exception e) 
	            {
	                    // nothing
	            }
	            return false;
	        }
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
	    super.onSizeChanged(w, h, oldw, oldh);
	    // The new width is stored before scrolling so the active page stays aligned after a
	    // rotation or resize.
	    this.width = w;
	    int scrollTo = activeFeature*this.width;
		scrollTo(scrollTo, 0);
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
	    super.onLayout(changed, l, t, r, b);
	    // Re-applied after every layout pass because rebuilding children resets the scroll; it
	    // also loads the active image once its view exists.
	    int scrollTo = activeFeature*this.width;
		scrollTo(scrollTo, 0);
		updateImage();
	}
	
	
	public boolean redraw()
	{
		
		 internalWrapper.removeAllViews();
		 if(items!=null)
		 {
			 int size = items.size();
			 int c = size;
			 // With onlyFirst, at most one page is built, whatever the list size.
			 if(onlyFirst) c = Math.min(1, size);
			 for(int i = 0;i<c; i++)
			 {
				RelativeLayout featureLayout = (RelativeLayout)RelativeLayout.inflate(getContext(), R.layout.media_item, null);
				featureLayout.setLayoutParams(new FrameLayout.LayoutParams(this.width, LayoutParams.MATCH_PARENT));							 
				
				LinearLayout infoWrap = (LinearLayout)featureLayout.findViewById(R.id.media_info_back);
				TextView header = (TextView)featureLayout.findViewById(R.id.media_item_info);
				
				ImageView imageView = (ImageView)featureLayout.findViewById(R.id.media_item_image);
				
				Image img = items.get(i);
				if(img.info!=null && img.info.length() > 0)
				{
					header.setText(img.info);
					infoWrap.setVisibility(View.VISIBLE);
					if(fullScreen) header.setTextSize(12);
				}
				else
				{
					infoWrap.setVisibility(View.GONE);
				}
				
				TextView pages = (TextView)featureLayout.findViewById(R.id.media_item_count);
				// The counter shows "1/3", "2/3", "3/3" for three items; in onlyFirst mode it is
				// replaced by a label holding the total count.
				if(showPages && size>1)
				{
					pages.setText((i+1) +"/"+size);
					pages.setVisibility(View.VISIBLE);
					if(onlyFirst) pages.setText("Galerija (" + items.size() +")");
				}
				else pages.setVisibility(View.GONE);
				
				// A single page, or the onlyFirst preview, reports every tap as an ArticleTag
				// built from (0, 0).
				if(onlyFirst || size == 1)
				{
					featureLayout.setOnClickListener(new OnClickListener()
					{
			            @Override
			            public void onClick(View view) 
			            {
			        		ArticleTag tag = new ArticleTag(0, 0);
			        		itemClickListener.onClick(tag);
			            }
			        });
				}
				
				// This tag is what updateImage later searches for to attach the large image.
				imageView.setTag(img.largeURL);
				
				internalWrapper.addView(featureLayout);
				
				
			 }
			 
			 internalWrapper.postInvalidate();
		 }
		
		return true;
	}
	
	
	/**
	 * Only stores the list; pages appear after redraw is called.
	 */
	public void setItems(List<Image> images)
	{
		items = images;
	}
	
	public void clear()
	{
		internalWrapper.removeAllViews();
		items = new ArrayList<Image>();
	}

}
