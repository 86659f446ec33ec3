/*
 * Shows history entries with TitleListAdapter's plain title rows, since it overrides nothing.
 */
package lt.talrevio.readerFree.browser;

import android.content.Context;

import lt.talrevio.readerFree.adapters.TitleListAdapter;

/** The history popup's list. */
public class HistoryListAdapter extends TitleListAdapter {
	public HistoryListAdapter(Context ctx) {
		super(ctx);
	}
}
