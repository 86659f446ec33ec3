/*
 * Full-screen overlay on a semi-transparent black background. It hosts one inflated content layout
 * and forwards its clicks to three listener interfaces. setContentView wires plain Buttons to the
 * button listener. It also wires an optional list_view to an internal adapter and an optional
 * button_close to the same callback as a background tap. Listeners are read at click time, so they
 * may be set before or after setContentView. setRows has effect only after setContentView has
 * created the adapter.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.RowObject;
import lt.talrevio.readerFree.R;

public class ModalPopup extends RelativeLayout
{
	Context context;
	OnBackgroundClickListener				backClick						= null;
	OnButtonClickListener					buttonClick						= null;
	OnListItemClickListener					listItemClick					= null;
	ViewGroup		  contentView						= null;
	ListView		  list								= null;
	ListAdapter		  adapt								= null;
	List<RowObject>	  rows								= null;
	/**
	 * Caches a row's title TextView in the view's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder
	{
		public TextView		title					= null;
	}
	
	
	
	public ModalPopup(Context context)
	{
		super(context);
		this.context = context;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setPadding(20, 20, 20, 20);
		// ARGB colour: alpha 0x60 over black, so the screen behind stays visible but dimmed.
		setBackgroundColor(Color.parseColor("#60000000"));
		
		this.setOnClickListener(new OnClickListener()
		{
            @Override
            public void onClick(View view) 
            {
        		if(backClick!=null) backClick.backgroundClick();
            }
        });
	}
	
	public void setContentView(int cid)
	{
		// An earlier content view is removed, so a second call replaces the layout.
		if(contentView!=null)
		{
			removeAllViews();
			contentView = null;
		}
		
		// Inflated without a parent and given wrap-content params centred vertically; taps outside
		// it reach the overlay's background listener.
		contentView = (ViewGroup)ViewGroup.inflate(context, cid, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		contentView.setLayoutParams(lp);
		
		List<View> touchables = contentView.getTouchables();
		for(View v: touchables)
		{
			// Only views whose class is exactly Button are wired; Button subclasses are skipped
			// and keep their own listeners.
			Class c = v.getClass();
			if(c == Button.class)
			{
				v.setOnClickListener(new View.OnClickListener()
				{
		            @Override
		            public void onClick(View view) 
		            {
		            	contentButtonClicked(view);
		            }
		        });
			}
		}
		
		this.addView(contentView);
		// The list and close button are optional ids in the inflated layout; if either is absent,
		// that wiring is skipped.
		list = (ListView)findViewById(R.id.list_view);
		if(list!=null)
		{
			adapt = new ListAdapter();
			list.setAdapter(adapt);
			list.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if(listItemClick!=null) listItemClick.itemClick(position);
				}
			});
		}
		
		Button close = (Button) findViewById(R.id.button_close);
		if(close!=null)
		{
			close.setOnClickListener(new View.OnClickListener()
			{
	            @Override
	            public void onClick(View view) 
	            {
	            	if(backClick!=null) backClick.backgroundClick();
	            }
	        });
		}
	}
	
	/**
	 * Detaches the overlay from whatever parent it was added to; with no parent it does nothing.
	 */
	public void hide()
	{
		ViewGroup vg = (ViewGroup)getParent();
		if(vg!=null) vg.removeView(this);
	}
	
	public void setTitle(String str)
	{
		TextView tv = (TextView)findViewById(R.id.popup_title);
		if(tv!=null) tv.setText(str);
	}
	
	/**
	 * Before setContentView the adapter does not exist, so the rows are only stored and never
	 * reach the list; call this afterwards.
	 */
	public void setRows(List<RowObject> newList)
	{
		rows = newList;
		if(adapt != null) adapt.setItems(rows);
	}
	
	
	/**
	 * Passes the clicked view's id so one listener can tell several content buttons apart.
	 */
	protected void contentButtonClicked(View v)
	{
		if(buttonClick!=null)
		{
			this.buttonClick.buttonClick(v.getId());
		}
	}
	
	//custom listeners
	public void setOnListItemClickListener(OnListItemClickListener listener)
	{
		listItemClick = listener;
	}
	
	public void setOnBackgroundClickListener(OnBackgroundClickListener listener)
	{
		backClick = listener;
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		buttonClick = listener;
	}
	
	public interface OnBackgroundClickListener
	{
		public void backgroundClick();
	}
	
	public interface OnButtonClickListener
	{
		public void buttonClick(int buttonId);
	}
	
	public interface OnListItemClickListener
	{
		public void itemClick(int position);
	}
	
	private class ListAdapter extends BaseAdapter 
	{
		
        private static final int TYPE_SIMPLE_ITEM = 0;
        private static final int TYPE_MAIN_ITEM = 1;
        
        private List<RowObject> rows = new ArrayList<RowObject>();
        private LayoutInflater mInflater;
        
        public boolean hideImages = false;

        
        public ListAdapter() 
        {
        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public void setItems(List<RowObject> newItems)
        {
        	this.rows = newItems;
        	this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) 
        {
                // The RowObject type is returned as the view type; with getViewTypeCount at 3, it
                // must lie in 0 to 2.
                RowObject r = rows.get(position);   
                return r.type;
        }

        @Override
        public int getViewTypeCount() 
        {
                return 3;
        }

        @Override
        public int getCount() 
        {
                return rows.size();
        }

        @Override
        public RowObject getItem(int position) 
        {
                return rows.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
                return position;
        }
        
        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {

        	// The type is fixed at TYPE_SIMPLE_ITEM, so every row inflates row_simple whatever
        	// RowObject.type says.
        	int type = TYPE_SIMPLE_ITEM; 
			ViewHolder holder = null;
			RowObject r = rows.get(position);
			
			// A new row view and holder are built only when nothing is recycled; otherwise the
			// cached holder is reused and just the title is reset.
			if (convertView == null) 
			{
				holder = new ViewHolder();
								
				switch (type) 
				{
					case TYPE_SIMPLE_ITEM:
					{
						convertView = mInflater.inflate(R.layout.row_simple, null);
						break;
					}
					
				}
				
				holder.title = (TextView) convertView.findViewById(R.id.title);

				
				convertView.setTag(holder);
			}
			else holder = (ViewHolder) convertView.getTag();

			holder.title.setText(r.title);

			return convertView;
        }
	}
}
