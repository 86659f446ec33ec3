/*
 * Feeds a ListView with mixed rows from a list of RowObject: article rows, category headers, block
 * headers and ad rows. Each row type is inflated from its own layout and recycled through a
 * ViewHolder kept in the view's tag. getView picks the layout by the row's type, fills only the
 * widgets that type has, and loads thumbnails through the shared DataStore image loader. Clicks on
 * title, image wrapper, subtitle or comment count become CLICK_GOTOARTICLE or CLICK_GOTOCOMMENTS
 * and go, with the view's Integer tag, to the listener set by setOnButtonClickListener.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.RowObject;

public class CustomMainArticleListAdapter extends BaseAdapter {

	/**
	 * Action codes handed to OnButtonClickListener: the article-opening widgets map to 1, the
	 * comment counter to 2.
	 */
	public static final int CLICK_GOTOARTICLE = 1, CLICK_GOTOCOMMENTS = 2;
	final String adUrlString = "http://img.news-portal.example/mobile_app/phone_300x250_vertical.html";

	Context ctx;

	OnButtonClickListener buttonClickListener = null;
	View.OnClickListener btnClickListen = null;
	DataStore ds = DataStore.getInstance();
	public boolean hideImages = false;
	public boolean hideTeasers = false;
	private List<RowObject> rows = new ArrayList<RowObject>();
	private LayoutInflater mInflater = null;

	public CustomMainArticleListAdapter(Context ctx) {
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
		// One listener shared by row widgets; it casts the widget's tag to Integer, so any view it
		// is attached to must carry an Integer tag or the cast fails.
		btnClickListen = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked(v.getId(), (Integer) v.getTag());
			}
		};
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, then tells the list view to
	 * redraw.
	 */
	public void setItems(List<RowObject> newItems) {
		rows = newItems;
		notifyDataSetChanged();
	}
	
	public int getItemViewType(int position) {
		return rows.get(position).type;
	}

	/**
	 * ListView needs every value returned by getItemViewType to lie between 0 and this count minus
	 * one, so the four row type codes must fit that range.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	public int getCount() {
		return rows.size();
	}

	public RowObject getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		buttonClickListener = listener;
	}

	/**
	 * buttonClickListener is used without a null check, so setOnButtonClickListener must be called
	 * before any click arrives; ids other than the four listed are ignored.
	 */
	public void buttonClicked(int btnId, int btnTag) {
		Log.v("mano", "btnclicked");
		switch (btnId) {
		case R.id.title:
		case R.id.img_wrap:
		case R.id.subtitle:
			buttonClickListener.buttonClicked(CLICK_GOTOARTICLE, btnTag);
			break;
		case R.id.commentCount:
			buttonClickListener.buttonClicked(CLICK_GOTOCOMMENTS, btnTag);
		}

	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Any exception while building the row is logged, and the view built so far, or the
		// recycled one, is returned instead.
		try {
			ViewHolder holder;
			RowObject r = rows.get(position);
			int type = getItemViewType(position);

			if (convertView == null) {
				holder = new ViewHolder();
				// ListView recycles views per view type, so a non-null convertView already has the
				// layout that matches this row's type.
				switch (type) {
				case RowObject.TYPE_ARTICLE:
					vi = mInflater.inflate(R.layout.row_article_front_main, null);
					break;
				case RowObject.TYPE_CATEGORY:
					vi = mInflater.inflate(R.layout.row_category_front, null);
					break;
				case RowObject.TYPE_BLOCK:
					vi = mInflater.inflate(R.layout.row_block_front, null);
					break;
				case RowObject.TYPE_AD:
					vi = mInflater.inflate(R.layout.row_ad, null);
					break;
				}
				
				// Ids missing from the chosen layout leave the matching holder field null; the
				// branches below rely on which widgets each row type's layout provides.
				holder.image = (ImageView) vi.findViewById(R.id.image);
				holder.ind = (ImageView) vi.findViewById(R.id.ind);
				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.comCount = (TextView) vi.findViewById(R.id.commentCount);
				holder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
				holder.imgWrap = (ViewGroup) vi.findViewById(R.id.img_wrap);
				holder.comWrap = (ViewGroup) vi.findViewById(R.id.com_wrap);
				holder.ad = (WebView) vi.findViewById(R.id.web);
				holder.date = (TextView) vi.findViewById(R.id.date);

				// The ad page loads only when an ad row is first inflated; a recycled ad row keeps
				// the page it already shows.
				if (r.type == RowObject.TYPE_AD && holder.ad != null) {
					holder.ad.getSettings().setJavaScriptEnabled(true);
					holder.ad.getSettings().setSupportZoom(false);
					holder.ad.loadUrl(adUrlString);
				}
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (type != RowObject.TYPE_AD) {
				if (type == RowObject.TYPE_CATEGORY || type == RowObject.TYPE_BLOCK) {
					// Category and block headers show the title upper-cased; only block rows have
					// the fold indicator.
					holder.title.setText(r.title.toUpperCase());
					
					if ( RowObject.TYPE_BLOCK == type) {
						if ( r.foldable ) {
							holder.ind.setVisibility(View.VISIBLE);
							
							// An unfolded block shows the up arrow and a folded one the down
							// arrow.
							if ( r.cat.folded == false ) 
								holder.ind.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ind_up));
							else
								holder.ind.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ind_down));	
						} else {
							holder.ind.setVisibility(View.GONE);
						}
					}
					
				} else {
	
					holder.title.setText(r.art.title);
					holder.date.setText(r.art.date);
					
					// The counter wrapper is hidden for zero comments or when the layout has no
					// counter; an article with 0 comments shows no com_wrap at all.
					if (r.art.commentCount == 0 || holder.comCount == null){
						holder.comWrap.setVisibility(View.GONE);
					} else {
						holder.comWrap.setVisibility(View.VISIBLE);
						holder.comCount.setText("" + r.art.commentCount);
					}
					
					// The thumbnail is skipped when the article has no icon or no small URL, or
					// when hideImages is set; the wrapper may be absent from the layout, hence the
					// null check.
					if (r.art.icon == null || r.art.icon.smallURL == null || hideImages == true){
						if (holder.imgWrap != null)
							holder.imgWrap.setVisibility(View.GONE);
					} else {
						holder.imgWrap.setVisibility(View.VISIBLE);
						// The URL is stored as the image view's tag before the loader is asked to
						// draw into it.
						holder.image.setTag(r.art.icon.smallURL);
						ds.imgLoader.DisplayImage(r.art.icon.smallURL, null, holder.image);
					}
				}
			}
		} catch (Exception e) {
			Log.e("mano", "exept", e);
		}
		return vi;
	}

	/**
	 * Cached child views of one row; a field stays null when that row's layout lacks the id.
	 */
	public static class ViewHolder {
		public TextView title = null;
		public TextView comCount = null;
		public TextView subtitle = null;
		public TextView date = null;
		public ImageView image = null;
		public ImageView ind = null;
		public ViewGroup imgWrap = null;
		public ViewGroup comWrap = null;
		public WebView ad = null;
	}

	public interface OnButtonClickListener {
		public void buttonClicked(int btnId, int btnTag);
	}
}
