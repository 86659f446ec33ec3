/*
 * Adapts a list of AdapterItem rows to a ListView, inflating one row_simple view per item and
 * setting its title text. Subclasses change only the shown text, by overriding titleOf. setItems
 * swaps in a new list and tells the view to redraw.
 */
package lt.talrevio.readerFree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.readerFree.R;

/**
 * Lists AdapterItems as simple title rows.
 */
public class TitleListAdapter extends BaseAdapter {
	private List<AdapterItem> items = new ArrayList<AdapterItem>();
	private LayoutInflater mInflater;

	public TitleListAdapter(Context ctx) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<AdapterItem> newItems) {
		// The given list is kept, not copied, so later changes to it reach the view only after a
		// notifyDataSetChanged call.
		items = newItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids follow order and change when setItems changes the
		// list.
		return position;
	}

	/** The title shown for an item. */
	protected String titleOf(AdapterItem item) {
		return item.title;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only its title text is replaced.
		if (convertView == null) convertView = mInflater.inflate(R.layout.row_simple, null);
		((TextView) convertView.findViewById(R.id.title)).setText(titleOf(items.get(position)));
		return convertView;
	}
}
