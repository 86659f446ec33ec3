/*
 * Shows the photo news as a grid of thumbnails and opens the image gallery at the tapped position.
 * Loading runs through CoreActivity's loading thread: loadActivityData fetches the list from
 * DataStore and hands it to the UI thread, where updateActivity passes it to the adapter. canClick
 * lets a tap open the gallery only once and is re-armed on resume and after each data update. In
 * landscape the main title bar is hidden.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Image;

public class FotoListActivity extends CoreActivity {

	FotoListAdapter adapt;
	GridView grid;
	List<Image> images = null;
	boolean canClick = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_foto_list);

		grid = (GridView) findViewById(R.id.gridview);
		adapt = new FotoListAdapter(this);
		grid.setAdapter(adapt);
		// TYPE_FOTODAY is the same type passed to showImageGallery and tested by
		// PhotoGalleryActivity.
		super.setMaintitle(ArticleTag.TYPE_FOTODAY);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            // The grid position goes straight to the gallery as the index of the first image
	            // to show.
	            gotoFoto(position);
	            
	        }
	    });
		
		// Loading starts only after the adapter and click listener exist, so the result has
		// somewhere to go.
		super.startLoadingThread();
		super.showAd(false);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		toggleMaintitle();
		// Re-arms taps when the user comes back from the gallery.
		canClick = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("mano", "destroy foto activity");
		// Drops the image loader's soft cache for this activity as it goes away.
		ds.imgLoader.clearSoftCache(this);
	}
	
	private void gotoFoto(int pos) {
		// Ignores further taps until resume or reload, so a quick double tap starts only one
		// gallery.
		if ( !canClick ) return;
		canClick = false;
		super.showImageGallery(ArticleTag.TYPE_FOTODAY, pos);
	}
	
	protected void loadActivityData() {
		// The result reaches the UI through runOnUiThread; on failure the failure runnable is
		// posted and the loading thread is ended.
		try {
			images = ds.getFotoNews();
			runOnUiThread(updateActivity);
		} catch (Exception e) {
			Log.e("mano", "foto", e);
			runOnUiThread(failedToLoad);
			super.endLoadingThread();
		}
	}
	
	protected void updateActivity() {
		super.updateActivity();
		canClick = true;
		// The adapter keeps the same list object as images.
		adapt.setItems(images);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggleMaintitle();
	}
	
	/**
	 * Reads the current configuration rather than a passed one, so the same check serves both
	 * onResume and rotation.
	 */
	private void toggleMaintitle() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			super.hideMaintitle();
		} else{
			super.showMaintitle();
		}
	}
	
	/**
	 * Grid adapter over the Image list; each cell is one ImageView that the shared image loader
	 * fills from the image's small URL.
	 */
	public class FotoListAdapter extends BaseAdapter {
        
		public static final int ACTIVITY_CREATE = 10;
		
		Context mContext;
		
		List<Image> list;
		
        public FotoListAdapter(Context c) {
            mContext = c;
            list = new ArrayList<Image>();
        }

        public void setItems(List<Image> newList) {
        	list = newList;
        	notifyDataSetChanged();
        }
        
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;

            Image img = list.get(position);
            
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = getLayoutInflater().inflate(R.layout.grid_item_image, null);
                holder.image = (ImageView) rowView.findViewById(R.id.image);


                rowView.setTag(holder);

            } else {
            	holder = (ViewHolder) rowView.getTag();
            }
            
            
			// The URL is set as the tag before the loader draws into a possibly recycled cell.
			holder.image.setTag(img.smallURL);
            ds.imgLoader.DisplayImage(img.smallURL, null, holder.image);
            return rowView;
        }

    }
	
	public static class ViewHolder {
		public ImageView image = null;
	}
}
