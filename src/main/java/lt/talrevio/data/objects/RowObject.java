/*
 * Holds the data for one list row; type marks it as an article, category, block or ad row and
 * defaults to article.
 */
package lt.talrevio.data.objects;

public class RowObject {
	
	public Image image = null;
	public String title = null;
	public String teaser = null;
	
	public String time;
	
	public String  icon;
	
	public int type = TYPE_ARTICLE;
	
	public Category cat = null;
	public Article art = null;

	public int comCount = 0;
	
	/**
	 * The indexes start at -1, which is not a valid list position, while the ids start at 0 or
	 * null.
	 */
	public int categoryIndex = -1;
	public int articleIndex = -1;
	
	public int blockIndex = -1;
	public int blockId = 0;
	
	public int categoryId = 0;
	public String articleId = null;
	
	public boolean foldable = true;
	public boolean folded = false;
	public boolean showTeaser = false;
	
	public String sid;
	
	/**
	 * Allowed values for type.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_CATEGORY = 1;
	public static final int TYPE_BLOCK = 2;
	public static final int TYPE_AD = 3;
}
