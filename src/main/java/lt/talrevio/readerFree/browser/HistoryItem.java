package lt.talrevio.readerFree.browser;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A visited page of the site; the id is its url, so one row is kept per url.
 */
@DatabaseTable(tableName = "history")
public class HistoryItem {
	/**
	 * Primary key, so a visit to a known url maps to its existing row.
	 */
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String url;
	@DatabaseField
	public long lastTime;
}
