package lt.talrevio.readerFree.adapters;

import lt.talrevio.data.objects.Category;
import lt.talrevio.readerFree.browser.BrowsedArticle;
import lt.talrevio.readerFree.browser.HistoryItem;

/**
 * One row of a simple list: a title and whichever object the row stands for.
 */
public class AdapterItem {
	public String title;
	public HistoryItem hi;
	public BrowsedArticle ba;
	/**
	 * CategoryListAdapter shows cat.title, so its items need cat set.
	 */
	public Category cat;
}
