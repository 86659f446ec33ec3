package lt.talrevio.readerFree.adapters;

import android.content.Context;

/**
 * Lists the categories a widget can show, by title.
 */
public class CategoryListAdapter extends TitleListAdapter {
	public CategoryListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected String titleOf(AdapterItem item) {
		// Shows the category's title; the item's own title is ignored.
		return item.cat.title;
	}
}
