/*
 * Shows saved articles with TitleListAdapter's title rows unchanged, as it adds nothing of its
 * own.
 */
package lt.talrevio.readerFree.browser;

import android.content.Context;

import lt.talrevio.readerFree.adapters.TitleListAdapter;

/** The saved articles popup's list. */
public class SavedListAdapter extends TitleListAdapter {
	public SavedListAdapter(Context ctx) {
		super(ctx);
	}
}
