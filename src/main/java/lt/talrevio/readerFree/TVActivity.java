/*
 * Shows TV listings in one of two modes chosen by the "tag" extra. With no tag it lists, for each
 * station in the DataStore's station order, a header row followed by that station's current shows;
 * with a tag it lists one station's header and its shows for the tag's date. loadActivityData
 * fetches the data and posts updateActivity to the UI thread, which rebuilds the rows for
 * TVFullListAdapter. Header rows and the station-list popup open an options popup whose buttons
 * reopen this screen through gotoTV with a tag holding the selected station and a yyyyMMdd date
 * for today, tomorrow or the day after.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.data.objects.TVItem;
import lt.talrevio.data.objects.TVStation;
import lt.talrevio.layout.ModalPopup;

public class TVActivity extends CoreActivity {
	
	/**
	 * sdf formats the subtitle date; tvdf produces and parses the yyyyMMdd strings used as tag
	 * dates and as keys of a station's shows map.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	static final SimpleDateFormat tvdf = new SimpleDateFormat("yyyyMMdd");
	
	ModalPopup mp = null;
	ModalPopup spop = null;
	
	ListView listView;
	List<RowObject> rows;
	List<RowObject> stationrows;
	TVFullListAdapter adapt;
	/**
	 * After onCreate it points two days ahead of now, since it is advanced to compute nextday and
	 * nextnextday.
	 */
	public Calendar calendar;
	
	String today;
	String nextday;
	String nextnextday;
	String[] weekDays;
	
	HashMap<String, TVStation> stations;
	
	// single station
	TVStation station = null;
	/**
	 * Id of the station whose options popup is open; read by popupButtonClicked and cleared by
	 * hidePopup and by a background click.
	 */
	String selectedStation = null;
	
	// TV dienos programa
	ArticleTag tag = null;
	List<TVItem> tvItems;
	boolean tvToday = true; // todel toliau pozymis naudojamas
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);
		
		calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		
		// Each add moves one calendar day and rolls over month and year ends, so the three strings
		// are today, tomorrow and the day after in yyyyMMdd form.
		today = tvdf.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		nextday = tvdf.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		nextnextday = tvdf.format(calendar.getTime());
		
		weekDays = getResources().getStringArray(R.array.week_days);
		
		super.setMaintitle(ArticleTag.TYPE_TV);

		tag = getIntent().getParcelableExtra("tag");
		
		// No tag means the current-shows mode; a tag switches to one station's daily program.
		if (tag == null) {
			super.setSubtitle("TV DABAR");
		} else {
			tvToday = false;
			// Shown until updateActivity replaces it with the station title and the formatted
			// date.
			super.setSubtitle(tag.stationId);
		}
		
		adapt = new TVFullListAdapter();		
		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(adapt);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPopup(position);
			}
		});
		
		findViewById(R.id.button_tv_stations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStationListPopup();
			}
		});
		
		super.startLoadingThread();
	}
	
	
	/**
	 * Kanalų sąrašo popup
	 */
	public void showStationListPopup() {
		// Builds a popup listing every station from ds.stationList; stationrows is kept as a field
		// because the item click listener maps the clicked position back to its station id.
		spop = new ModalPopup(this);
		spop.setContentView(R.layout.popup_tv_stations);
		spop.setTitle("Kanalų sąrašas");
		
		spop.setOnBackgroundClickListener(new ModalPopup.OnBackgroundClickListener() {
			@Override
			public void backgroundClick() {
				spop.hide();
			}
		});
		
		// sudeti tv stotis i popup
		stationrows = new ArrayList<RowObject>();
		List<TVStation> catList = ds.stationList;
		int count = catList.size();
		
		for (int i = 0; i < count; i++) {
			RowObject r = new RowObject();
			r.title = catList.get(i).title;
			r.sid = catList.get(i).id;
			r.teaser = "";
			stationrows.add(r);
		}
		
		spop.setOnListItemClickListener(new ModalPopup.OnListItemClickListener() {
			@Override
			public void itemClick(int pos) {
				RowObject r = stationrows.get(pos);
				// Opens the options popup on top of this one; the station list popup stays open
				// until a day button hides both.
				showPopupForTV(ds.tvStations.get(r.sid));
			}
		});
		
		spop.setRows(stationrows);
		super.showPopup(spop);
	}
	
	/**
	 * Paspaudimas ant tv programos eilutės
	 */
	public void showPopup(int pos) {
		RowObject r = rows.get(pos);
		// Type 1 rows are station headers and open the station options. Show rows react only in
		// the current-shows mode, where they open that station's program for today; in the
		// single-station mode a show row does nothing.
		if (r.type == 1) {
			// jei cia pavadinimas
			TVStation tv = ds.tvStations.get(r.sid);
			showPopupForTV(tv);
		} else if (tvToday) {
			// pozymys kad dabar yra TV, tag = null
			ArticleTag tagToGo = new ArticleTag();
			tagToGo.date = today;
			tagToGo.stationId = r.sid;
			// hidePopup runs after the tag is filled because it also clears selectedStation; mp
			// may still be null here, which hidePopup accepts.
			hidePopup(mp);
			super.gotoTV(tagToGo);
		}
	}
	
	/**
	 * Fills the options popup with the station's title, its type as subtitle when longer than two
	 * characters, and its icon when there is one. selectedStation is set here so the day buttons
	 * know which station to open.
	 */
	public void showPopupForTV(TVStation tv) {
		mp = new ModalPopup(this);
		mp.setContentView(R.layout.popup_tv_station_options);
		
		mp.setOnBackgroundClickListener(new ModalPopup.OnBackgroundClickListener() {
			@Override
			public void backgroundClick() {
				mp.hide();
				selectedStation = null;
			}
		});
		mp.setOnButtonClickListener(new ModalPopup.OnButtonClickListener() {
            public void buttonClick(int buttonId) {
                popupButtonClicked(buttonId);
            }
        });
        
        // paruosti ViewHolder objekta "mp" popup'ui
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView)mp.findViewById(R.id.image);
        holder.title = (TextView)mp.findViewById(R.id.title);
        holder.subtitle = (TextView)mp.findViewById(R.id.subtitle);
        
        selectedStation = tv.id;
    	holder.title.setText(tv.title);
    	if (tv.type.length() > 2) holder.subtitle.setText(tv.type);
    	if (tv.icon != null && holder.image != null) {
    		holder.image.setVisibility(View.VISIBLE);
    		holder.image.setTag(tv.icon);
    		ds.imgLoader.DisplayImage(tv.icon, null, holder.image);
    	} else {
    		if (holder.image != null) holder.image.setVisibility(View.GONE);
    	}
	
	    // Execute show logic
		super.showPopup(mp);
	}
	
	/**
	 * Each day button builds a tag with the matching date string from onCreate. stationId is
	 * copied before hidePopup runs because hidePopup sets selectedStation to null; both popups are
	 * hidden, and spop may be null when the options popup came from a list row. Other button ids
	 * do nothing.
	 */
	private void popupButtonClicked(int viewId) {
		ArticleTag tagToGo = new ArticleTag();
        
		switch (viewId) {
        	case R.id.button_tv_today:
        		tagToGo.date = today;
        		tagToGo.stationId = selectedStation;
        		hidePopup(mp);
        		hidePopup(spop);
        		super.gotoTV(tagToGo);
        		break;
        	case R.id.button_tv_nextday:
        		tagToGo.date = nextday;
        		tagToGo.stationId = selectedStation;
        		hidePopup(mp);
        		hidePopup(spop);
        		super.gotoTV(tagToGo);
        		break;
        	case R.id.button_tv_nextnextday:
        		tagToGo.date = nextnextday;
        		tagToGo.stationId = selectedStation;
        		hidePopup(mp);
        		hidePopup(spop);
        		super.gotoTV(tagToGo);
        		break;
        	default:
        		break;
        }
    }
	
	/**
	 * Accepts null popups so callers need not know which popups were opened; selectedStation is
	 * cleared in every case.
	 */
	public void hidePopup(ModalPopup pop) {
		if (pop != null) pop.hide();
		selectedStation = null;
	}
	
	@Override
	protected void loadActivityData() {
		// Exceptions from any fetch are only logged, and updateActivity is still posted so the
		// screen shows whatever rows can be built.
		try {
			ds.getTVStations();
			ds.getTVNow();
			
			stations = ds.getTVStations();
			if (!tvToday) {
				// The station is fetched with its shows for the tag date, and that same date
				// string is the key into its shows map.
				station = ds.getTvStationWithShows(tag.stationId, tag.date);
				tvItems = station.shows.get(tag.date);
			}
			
		} catch (Exception e) {
			Log.e("mano", "Klaida: ", e);
		}
		
		// updateActivity touches views, so it is posted to the UI thread; it runs even after a
		// failed load.
		runOnUiThread(updateActivity);
	}
	
	@Override
	protected void updateActivity() {
		super.updateActivity();
		// Rows are rebuilt from scratch on each update and handed to the adapter as a new list.
		rows = new ArrayList<RowObject>();
		
		// patikrinti - kas siuo metu TV
		if (tvToday) {
			List<TVStation> list = ds.stationList;
			// If the station list is not loaded yet, getTVStations is called and the list is read
			// again.
			if (list == null) {
				stations = ds.getTVStations();
				list = ds.stationList;
			}
			
			try {
				int tvsc = list.size();
				for (int j = 0; j < tvsc; j++) {
					TVStation tvs = stations.get(list.get(j).id);
					// Stations with no current shows get no header either. Example: station A with
					// two current shows and station B with none give three rows, A's header and
					// its two shows.
					if (tvs.now == null) continue;
					
					
					int c = tvs.now.size();
					RowObject row = new RowObject();
					row.type = 1;
					row.title = tvs.title;
					row.teaser = tvs.type;
					row.icon = tvs.icon;
					row.sid = tvs.id;
					rows.add(row);
					
					for (int i = 0; i < c; i++) {
						TVItem item = tvs.now.get(i);
						
						// sukurti eilutes
						RowObject row1 = new RowObject();
						row1.type = 0;
						row1.title = item.title;
						row1.time = item.time;
						row1.teaser = item.type;
						// Show rows carry their station id so a tap can open that station's
						// program.
						row1.sid = tvs.id;
						rows.add(row1);
					}
				}
				
			} catch (Exception e) {
				Log.e("mano", "tvactivity error", e);
				super.toastThis("Nepavyko užkrauti duomenų");
			}
			
		// jei reikia vienos stoties dienos programos
		} else {
			try {
				// The yyyyMMdd tag date is parsed and shown as yyyy-MM-dd after the station title.
				Date dateObj = tvdf.parse(tag.date);
				String newDateStr = sdf.format(dateObj);
				super.setSubtitle(station.title + ", " + newDateStr);
				
				RowObject row = new RowObject();
				row.type = 1;
				row.title = station.title;
				row.teaser = station.type;
				row.icon = station.icon;
				row.sid = station.id;
				rows.add(row);
				
				int c = tvItems.size();
				for (int i = 0; i < c; i++) {
					TVItem item = tvItems.get(i);
					
					// sukurti eilutes
					RowObject row1 = new RowObject();
					row1.type = 0;
					row1.title = item.title;
					row1.time = item.time;
					row1.teaser = item.type;
					row1.sid = station.id;
					rows.add(row1);
				}
				
				
			} catch (Exception e) {
				Log.e("mano", "error", e);
			}
		}
		
        // Runs after either branch, even when an exception stopped row building partway, so the
        // list shows the rows added before it.
        adapt.setItems(rows);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Holds the views of a list row or of the options popup; a field stays null when the layout
	 * has no view with that id, which is why time and image are checked before use.
	 */
	public static class ViewHolder {
		public TextView title = null;
		public TextView subtitle = null;
		public TextView time = null;
		public ImageView image = null;
	}
	
	/**
	 * -----------------------------------------------------------------------------
	 * List adapter for station header rows and show rows
	 * -----------------------------------------------------------------------------
	 */
	private class TVFullListAdapter extends BaseAdapter {

	    private List<RowObject> rows = new ArrayList<RowObject>();
	    private LayoutInflater mInflater;

	    public TVFullListAdapter() {
	        mInflater = (LayoutInflater)TVActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    /**
	     * Keeps the given list itself rather than a copy, then tells the ListView to redraw.
	     */
	    public void setItems(List<RowObject> newItems) {
	        rows = newItems;
	        notifyDataSetChanged();
	    }

	    @Override
	    public int getItemViewType(int position) {
	        RowObject r = rows.get(position);
	        return r.type;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Must be greater than every type value returned; the rows built here use 0 and 1.
	        return 3;
	    }

	    @Override
	    public int getCount() {
	        return rows.size();
	    }

	    @Override
	    public RowObject getItem(int position) {
	        return rows.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public boolean areAllItemsEnabled() {
	        return true;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	try{
		        RowObject r = rows.get(position);
		        int type = getItemViewType(position);
		        
		        ViewHolder holder;
		        if (convertView == null) {
		            holder = new ViewHolder();
		            switch (type) {
		                case 0:
		                    convertView = mInflater.inflate(R.layout.row_tv_item, null);
		                    break;
		                case 1:
		                    convertView = mInflater.inflate(R.layout.row_tv_category, null);
		                    break;
		            }
		            holder.image = (ImageView)convertView.findViewById(R.id.image);
		            holder.title = (TextView)convertView.findViewById(R.id.title);
		            holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
		            holder.time = (TextView)convertView.findViewById(R.id.time);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder)convertView.getTag();
		        }
		
		        holder.title.setText(r.title);
		        if (holder.time != null) {
		        	holder.time.setText(r.time);
		        }
		        // Short teasers clear the subtitle, so a recycled row shows no earlier row's text.
		        holder.subtitle.setText(r.teaser.length() > 2 ? r.teaser : "");
		        if (type == 1 && r.icon != null && holder.image != null) {
		        	holder.image.setVisibility(View.VISIBLE);
		        	holder.image.setTag(r.icon);
		        	ds.imgLoader.DisplayImage(r.icon, null, holder.image);
		        } else {
		        	if (holder.image != null) holder.image.setVisibility(View.GONE);
		        }
		
		        return convertView;
	    	} catch (Exception e) {
	    		Log.e("mano", "exept", e);
	    	}
	    	return convertView;
	    }
	}

}
