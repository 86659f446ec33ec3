/*
 * Feeds a list view with RowObject rows of three kinds (article, category and block), each
 * inflating its own layout and reusing views through a ViewHolder kept in the view's tag. getView
 * fills in the title, comment count, thumbnail and teaser, hiding the parts that the row or the
 * hideImages and hideTeasers flags exclude. A tap on a row's title carries the row position in the
 * title's tag; buttonClicked maps the view id to CLICK_GOTOARTICLE or CLICK_GOTOCOMMENTS and
 * forwards that code with the position to the listener given to setOnButtonClickListener. setItems
 * replaces the whole list and refreshes the view.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.RowObject;

public class CustomArticleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    OnButtonClickListener buttonClickListener = null;
    /**
     * Action codes passed to the listener as btnId, which differ from the view ids that
     * buttonClicked receives.
     */
    public static final int CLICK_GOTOARTICLE = 1;
    public static final int CLICK_GOTOCOMMENTS = 2;
    
    View.OnClickListener  btnClickListen = null; 
    DataStore ds = DataStore.getInstance();
    public boolean hideImages = false;
    public boolean hideTeasers = false;
    
    /**
     * Starts empty so the count is zero before setItems; setItems keeps the caller's list itself.
     */
    private List<RowObject> rows = new ArrayList<RowObject>();
    
    public CustomArticleAdapter( Context ctx ) {
      mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
      btnClickListen = new View.OnClickListener(){
			public void onClick(View v) {
				// The tag holds the row position set in getView, and the cast expects an Integer.
				buttonClicked(v.getId(), (Integer)v.getTag());
			}
		};
    }
    
    public void setItems(List<RowObject> newItems){
    	rows = newItems;
    	notifyDataSetChanged();
    }
    
    @Override
	public int getItemViewType(int position) {
    	// The row type is used directly as the view type, so it has to fall in 0..2 to fit the
    	// count of 3 below.
    	return rows.get(position).type;
    }

    @Override
	public int getViewTypeCount() {
        return 3;
    }

	/**
     * Returns the row count.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the row.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    public RowObject getItem(int position) {
        return rows.get(position);
    }

    /**
     * Returns the position.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setItems changes the row order.
        return position;
    }
    /**
     * Returns true.
     * 
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    public boolean areAllItemsEnabled() {
        return true;
    }
	public interface OnButtonClickListener{
		public void buttonClicked(int btnId, int btnTag);
	}
	public void setOnButtonClickListener(OnButtonClickListener listener){
		this.buttonClickListener = listener;
	}
	
	public void buttonClicked(int btnId, int btnTag){
		Log.v("mano", "btnclicked");
		// Any view id not listed here is ignored.
		switch(btnId){
			case R.id.title: buttonClickListener.buttonClicked(CLICK_GOTOARTICLE, btnTag); break;
			case R.id.img_wrap: buttonClickListener.buttonClicked(CLICK_GOTOARTICLE, btnTag); break;
			case R.id.subtitle: buttonClickListener.buttonClicked(CLICK_GOTOARTICLE, btnTag); break;
			case R.id.commentCount: buttonClickListener.buttonClicked(CLICK_GOTOCOMMENTS, btnTag); break; 	
		}
	
	}

  

    public static class ViewHolder {
    	public TextView comCount=null;
        public TextView title=null;
        public TextView subtitle=null;
        public ImageView image=null;
        public ViewGroup imgWrap=null;
    }

    /**
     * Returns the row view for the given position
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
    	int type = getItemViewType(position);
    	
    	RowObject r = rows.get(position);

    	// The list recycles views only within one view type, so a convertView already has the
    	// right layout and only new views are inflated by type.
    	if (convertView == null) {
            holder = new ViewHolder();            
            
            switch(type){
        		case RowObject.TYPE_ARTICLE: convertView = mInflater.inflate(R.layout.row_article_front_main, null);    			break;
        		case RowObject.TYPE_CATEGORY: convertView = mInflater.inflate(R.layout.row_category_front, null);    			break;
        		case RowObject.TYPE_BLOCK: convertView = mInflater.inflate(R.layout.row_block_front, null);    			break;
        	}
            
            
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.comCount = (TextView) convertView.findViewById(R.id.commentCount);
            
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imgWrap = (ViewGroup) convertView.findViewById(R.id.img_wrap);
            
            // The listener is attached once per inflated view, and the position tag below is
            // refreshed on each bind so that a recycled title reports its new row.
            holder.title.setOnClickListener(btnClickListen);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.title.setTag(position);
        
        switch(type){
        	case RowObject.TYPE_CATEGORY: {
        		// Category rows show the title upper-cased and leave the comment count untouched.
        		holder.title.setText(r.title.toUpperCase());
        	    break;
        	}
        	default:{
        		holder.title.setText(r.title);
        		// A count of zero hides the counter, while e.g. comCount 5 shows "5".
        		if (r.comCount !=0 && holder.comCount != null) {
        			holder.comCount.setVisibility(View.VISIBLE);
        			holder.comCount.setText(""+r.comCount);
        		}
        		else if (holder.comCount != null) holder.comCount.setVisibility(View.GONE);
        	}
        }
         
        if (r.image != null && holder.image != null && !hideImages) {
        	holder.imgWrap.setVisibility(View.VISIBLE);
        	holder.image.setTag(r.image.smallURL);      	
      	
			ds.imgLoader.DisplayImage(r.image.smallURL, null, holder.image);
			
        }else if (holder.imgWrap != null) holder.imgWrap.setVisibility(View.GONE);
        
        // The typeface is reset on each bind because a recycled view may still be bold from a
        // teaser row.
        holder.title.setTypeface(null, Typeface.NORMAL);
        
		// A teaser shows only when it is non-empty, the row allows it and teasers are not hidden
		// globally, and in that case the title turns bold.
		if (holder.subtitle != null && r.teaser.length()>0 && r.showTeaser && !hideTeasers){
			holder.subtitle.setText(r.teaser);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.title.setTypeface(null, Typeface.BOLD);
		}
		else if (holder.subtitle != null) holder.subtitle.setVisibility(View.GONE);
        

        return convertView;
    }

	
}
