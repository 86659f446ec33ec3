/*
 * Keeps one shared, lazily created settings object whose public string fields hold feed and image
 * URL templates for the feed handlers. The first six URLs are fixed at construction, the fields
 * from top6_url on start null until something assigns them, and loaded starts false.
 * getSingletonObject is synchronized, so concurrent first calls still create one instance, and
 * clone throws so no copy appears.
 */
package lt.talrevio.common;

public class AppSettings {
	private static AppSettings singletonObject;

	/** A private Constructor prevents any other class from instantiating. */
	private AppSettings() {
		
	}

	/** Static 'instance' method */
	public static synchronized AppSettings getSingletonObject() {
		if (singletonObject == null) {
			singletonObject = new AppSettings();
		}
		return singletonObject;
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public String top_news_url	= "http://www.news-portal.example/_ixml/xml/skiltis9999.xml";
	public String foto_news		= "http://www.news-portal.example/_ixml/xml/fotonews.xml"; 
	public String tv_now		= "http://www.news-portal.example/_ixml/tv_dabar.asp";
	public String tv_url		= "http://www.news-portal.example/_ixml/tv_period.asp";
	public String tv_stations	= "http://www.news-portal.example/_ixml/tv_stations.asp"; //list of all tv stations
	public String weather_for_city = "http://www1.news-portal.example/_ixml/cache_orai_xml.asp";
	
	/**
	 * ArticleHandler calls replace on news_photo_url while reading images, so that field must be
	 * assigned before such a parse.
	 */
	public String top6_url;
	public String news_artiles_by_topic_url;
	public String daily_photo_url;
	public String news_photo_url;
	public String video_photo_url;
	public String lr_first_page_img_url;
	public String daily_articles;
	public String last_daily_url;
	public String news_article_by_id;
	public String str_list_by_tema;
	public String daily_article_by_id;
	public String lr_comments_url;
	public String news_comments_url;
	public String video_comments_url;
	public String video_list;
	
	public boolean loaded = false;
}
