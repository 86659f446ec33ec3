package lt.talrevio.readerFree.browser;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An article page of the site saved for reading without a connection.
 */
@DatabaseTable(tableName = "browsed_articles")
public class BrowsedArticle {
	/**
	 * Primary key: an article stored again with the same id maps to the same row.
	 */
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String url;
	@DatabaseField
	public String date;
	@DatabaseField
	public String body;
	@DatabaseField
	public long savedTime;
}
