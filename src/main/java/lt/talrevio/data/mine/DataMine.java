/*
 * Fetches XML feeds over HTTP, or reads bundled raw XML resources, and turns them into app data
 * objects such as category trees, articles, comments, TV listings, weather and photo lists. Each
 * loader builds a URL, often from a field of the AppSettings singleton, creates a fresh SAX
 * parser, attaches a dedicated content handler, parses, and then reads the result the handler
 * collected. Network responses pass through getFixedSourceFromURL, which buffers and trims the
 * whole body before parsing. Errors are logged, and loaders then return null (or false) rather
 * than throwing, so callers have to check the result.
 */
package lt.talrevio.data.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.StreamToString;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Comment;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.TVItem;
import lt.talrevio.data.objects.TVStation;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.readerFree.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataMine
{
	/**
	 * Feed address used only by loadNewsSections; as a non-final instance field it can differ per
	 * DataMine object.
	 */
	private String URLSections="http://www.dailynews.example/_ixml/xml/skiltys.xml";
	
	/**
	 * Runs the settings parse at most once while AppSettings.loaded stays true; the flag is set
	 * only after parse returns, so a failed fetch leaves it false and the next call tries again.
	 * Returns false only when an exception was caught. The handler's output is not read here, so
	 * anything it keeps is its own side effect.
	 */
	@SuppressWarnings("unchecked")
	public boolean loadSettings()
	{
		boolean ok=true;
		
		try
		{
			AppSettings set=AppSettings.getSingletonObject();
			if (set.loaded==false)
			{
				URL url=new URL("http://www.dailynews.example/_ipad/settings.xml");
				
				SAXParserFactory spf=SAXParserFactory.newInstance();
				SAXParser sp=spf.newSAXParser();
				XMLReader xr=sp.getXMLReader();
				SettingsHandler xmlHandler=new SettingsHandler();
				xr.setContentHandler(xmlHandler);
				
				InputSource is = getFixedSourceFromURL(url);
				xr.parse(is);
				
				set.loaded=true;
			}
		}
		catch (Exception e)
		{
			// Every catch in this class logs the same tag and message, so only the stack trace
			// shows which loader failed.
			Log.e("mano","DATAMINE",e);
			ok=false;
		}
		
		return ok;
	}
	
	
	/**
	 * Builds the news menu's block list by parsing one feed twice, first for the blocks and then
	 * with a second handler for the categories under them. Returns null on any failure.
	 */
	@SuppressWarnings("unchecked")
	public List<Category> loadBlockList(Context ctx)
	{
		List<Category> res=null;
		
		try
		{
			// Holds each block's folded flag; a block with no saved key reads as unfolded.
			SharedPreferences sp=ctx.getSharedPreferences(DataStore.PREFS_NAME, 0);
			URL url=new URL("http://www.dailynews.example/_ipad/top6.asp");
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp2=spf.newSAXParser();
			XMLReader xr=sp2.getXMLReader();
			NewsBlockListHandler xmlHandler=new NewsBlockListHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);

			
			//the same document is parsed again for the categories of each block
			is = getFixedSourceFromURL(url);
			Top6Handler th=new Top6Handler();
			xr.setContentHandler(th);
			xr.parse(is);
			
			res=new ArrayList<Category>();
			Category topCat=new Category();
			topCat.title="Populiariausi";
			topCat.id=9999;
			topCat.topNews=true;
			
			// The first category from the second parse becomes the leading block; if that parse
			// found none, get(0) throws and the method returns null.
			Category top6Cat=th.cats.get(0);
			top6Cat.isBlock=true;
			top6Cat.cats=new ArrayList<Category>();
			// The synthetic top-news entry goes first, then the favourites entry, so top6Cat.cats
			// starts as [topCat, fav].
			top6Cat.cats.add(topCat);
			
			Category fav=new Category();
			fav.favorites=true;
			fav.id=1002;
			fav.title="Pažymėti straipsniai";
			top6Cat.cats.add(fav);
			
			Log.v("mano", "top cats:"+top6Cat.cats.size());
						
			// Inserted at index 0 so the leading block comes before every block from the first
			// parse.
			xmlHandler.cats.add(0, top6Cat);
			for(Category block:xmlHandler.cats)
			{
				block.folded=sp.getBoolean(block.getPrefFoldKey(), false);
				
				int blockId=block.id;
				
				// Every other block, top6Cat included unless its id is 1001, has its cats replaced
				// by the categories whose parentId equals its id, in feed order; for example, a
				// block with id 5 gets each category with parentId 5, or an empty list if none
				// match.
				if (blockId!=1001)//block 1001 keeps its own categories
				{
					List<Category> blockCats=new ArrayList<Category>();
					for(Category cat:th.cats)
					{
						if (cat.parentId==blockId)
							blockCats.add(cat);
					}
					
					block.cats=blockCats;
				}
				res.add(block);
			}
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
			res=null;
		}
		
		return res;
	}
	

	
	/**
	 * Parses the same feed as the second pass of loadBlockList and returns the handler's category
	 * list as is, or null on failure.
	 */
	@SuppressWarnings("unchecked")
	public List<Category> loadTop6()
	{
		List<Category> res=null;
		
		try
		{
			URL url=new URL("http://www.dailynews.example/_ipad/top6.asp");
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			Top6Handler xmlHandler=new Top6Handler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is=getFixedSourceFromURL(url);
			xr.parse(is);

			res=xmlHandler.cats;
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}

		return res;
	}
	
	
	/**
	 * cid is appended without URL encoding as the miestas parameter to the weather_for_city
	 * address; returns the handler's object or null.
	 */
	@SuppressWarnings("unchecked")
	public WeatherData loadWeatherData(String cid)
	{
		WeatherData res=null;
		
		try
		{
			AppSettings set=AppSettings.getSingletonObject();
			URL url=new URL(set.weather_for_city+"?miestas="+cid);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			WeatherHandler xmlHandler=new WeatherHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is=getFixedSourceFromURL(url);
			xr.parse(is);

			res=xmlHandler.wd;
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return res;
	}
	
	/**
	 * The bundled city list is parsed straight from the raw resource, without the trimming step
	 * used for network feeds.
	 */
	@SuppressWarnings("unchecked")
	public List<City> loadCityList(Resources res)
	{
		List<City> ret=null;
		
		try 
		{
			InputStream istream=res.openRawResource(R.raw.orai_miestai);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			LocationHandler xmlHandler=new LocationHandler();
			
			xr.setContentHandler(xmlHandler);
			
			InputSource is = new InputSource(istream);
			xr.parse(is);
			
			ret=xmlHandler.cities;
		}
		catch (Exception e) 
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return ret;
	}
	
	/**
	 * Uses the same LocationHandler as loadCityList, with readingCountries set before parsing, and
	 * reads countries instead of cities.
	 */
	@SuppressWarnings("unchecked")
	public List<Country> loadCountryList(Resources res)
	{
		List<Country> ret=null;
		
		try 
		{
			InputStream istream=res.openRawResource(R.raw.orai_salys);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			LocationHandler xmlHandler=new LocationHandler();
			xmlHandler.readingCountries=true;
			
			xr.setContentHandler(xmlHandler);
			
			InputSource is = new InputSource(istream);
			xr.parse(is);
			
			
			ret=xmlHandler.countries;
		}
		catch (Exception e) 
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return ret;
	}
	
	/**
	 * Parses the feed at AppSettings.daily_articles and returns the handler's paper, or null on
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	public PaperSection loadNewspaper()
	{
		PaperSection ret=null;
		
		try 
		{
			AppSettings set=AppSettings.getSingletonObject();
			URL url=new URL(set.daily_articles);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			NewspaperHandler xmlHandler=new NewspaperHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);
			
			ret=xmlHandler.getPaper();
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return ret;
	}
	
	/**
	 * Besides returning the handler's map, stores the handler's station list on the DataStore
	 * singleton; that store happens only when the parse succeeds.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,TVStation> loadTVStations()
	{
		HashMap<String,TVStation> ret=null;
		
		try
		{
			DataStore ds=DataStore.getInstance();
			AppSettings set=AppSettings.getSingletonObject();
			
			URL url=new URL(set.tv_stations);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			TVStationsHandler xmlHandler=new TVStationsHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);

			ds.stationList=xmlHandler.stationList;
			ret=xmlHandler.getItems();
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
	
		return ret;
	}
	
	/**
	 * Returns the tvStations map that TVNowHandler fills in its default mode.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, TVStation> loadTVNow()
	{
		Map<String, TVStation> ret=null;
		
		try
		{
			AppSettings set=AppSettings.getSingletonObject();
			
			URL url=new URL(set.tv_now);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			TVNowHandler xmlHandler=new TVNowHandler();
			xr.setContentHandler(xmlHandler);

			InputSource is=getFixedSourceFromURL(url);
			
			xr.parse(is);
			
			ret=xmlHandler.tvStations;
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return ret;
	}
	
	/**
	 * Reuses TVNowHandler with readTvNow switched off and takes its items list instead of
	 * tvStations. The same date goes into both the pr and galas parameters, and sid and date are
	 * concatenated without encoding.
	 */
	@SuppressWarnings("unchecked")
	public List<TVItem> loadTVShows(String sid,String date)
	{
		List<TVItem> items=null;
		
		try
		{
			String urlStr="http://www.dailynews.example/_ixml/tv_period.asp?id="+sid+"&pr="+date+"&galas="+date;
			Log.v("mano", "url:"+urlStr);
			URL url=new URL(urlStr);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			TVNowHandler xmlHandler=new TVNowHandler();
			xmlHandler.readTvNow=false;
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);

			items=xmlHandler.items;
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return items;
	}
	
	/**
	 * Reads the photo list from the AppSettings.foto_news address.
	 */
	@SuppressWarnings("unchecked")
	public List<Image> loadFotoNews()
	{
		List<Image> items=null;
		
		try
		{
			AppSettings set=AppSettings.getSingletonObject();
			URL url=new URL(set.foto_news);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			FotoNewsHandler xmlHandler=new FotoNewsHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);
			
			items=xmlHandler.getItems();
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return items;
	}
	
	/**
	 * Splits the video categories into two fixed blocks with ids 1 and 2 by each category's
	 * parentId; categories with any other parentId are dropped.
	 */
	@SuppressWarnings("unchecked")
	public List<Category> loadVideoNews()
	{
		List<Category> blocks=null;
		
		try
		{
			URL url=new URL("http://www.dailynews.example/_ipad/video_list.asp");
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			VideoBlockHandler xmlHandler=new VideoBlockHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);
			
			blocks=new ArrayList<Category>();
			
			Category zinios=new Category();
			zinios.title="Žinios";
			zinios.id=1;
			zinios.isBlock=true;
			zinios.cats=new ArrayList<Category>();
			
			Category laidos=new Category();
			laidos.title="Laidos";
			laidos.id=2;
			laidos.isBlock=true;
			laidos.cats=new ArrayList<Category>();
			
			//move items to blocks
			List<Category> cats=xmlHandler.catList;
			
			for(Category c:cats)
			{
				if (c.parentId==1)
				{
					zinios.cats.add(c);
				}
				else if (c.parentId==2)
				{
					laidos.cats.add(c);
				}
			}
			//add fav menu item
			Category fav=new Category();
			fav.favorites=true;
			fav.title="Pažymėti video";
			fav.parentId=1;
			fav.id=1002;
			// Index min(2, size) puts the entry third when a block has two or more categories (5
			// entries give index 2) and at the end when it has fewer (1 entry gives index 1).
			zinios.cats.add(Math.min(2, zinios.cats.size()), fav);
			// The same fav object sits in both blocks, so a change to it shows in both, and its
			// parentId stays 1 even inside laidos.
			laidos.cats.add(Math.min(2, laidos.cats.size()),fav);
			
			blocks.add(zinios);
			blocks.add(laidos);
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
			blocks=null;
		}
		
		return blocks;
	}
	
	/**
	 * Fetches the section list from URLSections and returns the handler's items, or null on
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	public List<Category> loadNewsSections()
	{
		List<Category> items=null;
		
		try
		{
			URL url=new URL(URLSections);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			CategoryListHandler xmlHandler=new CategoryListHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);

			items=xmlHandler.getItems();
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
		}
		
		return items;
	}
	
	/**
	 * mode picks the template: 1 for news_comments_url, 2 for lr_comments_url, 3 for
	 * video_comments_url. The #ID#, #NUO# and #IKI# placeholders take id, from and to; for
	 * example, from 0 and to 20 turn #NUO# into 0 and #IKI# into 20. Returns null only when an
	 * exception was caught.
	 */
	@SuppressWarnings("unchecked")
	public List<Comment> loadComments(int mode,String id,int from,int to)
	{
		List<Comment> items=null;
		
		try
		{
			String urlStr="";
			
			AppSettings set=AppSettings.getSingletonObject();
			
			switch(mode)
			{
				case 1:
					urlStr=set.news_comments_url;
					break;
				case 2:
					urlStr=set.lr_comments_url;
					break;
				case 3:
					urlStr=set.video_comments_url;
					break;
			}
			
			// String.replace swaps every occurrence; a template without a placeholder simply drops
			// that value.
			urlStr=urlStr.replace("#ID#", id);
			urlStr=urlStr.replace("#NUO#", String.valueOf(from));
			urlStr=urlStr.replace("#IKI#", String.valueOf(to));
			
			URL url=new URL(urlStr);
			
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			CommentHandler xmlHandler=new CommentHandler();
			xr.setContentHandler(xmlHandler);
			
			InputSource is = getFixedSourceFromURL(url);
			xr.parse(is);

			items=xmlHandler.getItems();
			if (items==null)
			{
				items=new ArrayList<Comment>();//a successful load never returns null
			}
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
			items=null;
		}
		
		return items;
	}
	
	/**
	 * Paper articles (isPaper set or sectionID 2) use daily_article_by_id with #ID#, and all
	 * others use news_article_by_id with #STR_ID#; both substitute item.sid. item.full is set on
	 * the passed object only after a successful parse, while the returned value is the handler's
	 * article.
	 */
	@SuppressWarnings("unchecked")
	public Article loadArticle(Article item)
	{
		Article article=null;
		
		try
		{
			AppSettings set=AppSettings.getSingletonObject();
			//decide where to get
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			
			if (item.isPaper==true || item.sectionID==2)
			{
				PaperArticleHandler xmlHandler=new PaperArticleHandler();
				String tmp=set.daily_article_by_id;
				tmp=tmp.replace("#ID#", item.sid);
				URL url=new URL(tmp);
				xr.setContentHandler(xmlHandler);
				
				InputSource is = getFixedSourceFromURL(url);
				xr.parse(is);
				
				item.full=true;
				
				article=xmlHandler.getArticle();
			}
			else
			{
				ArticleHandler xmlHandler=new ArticleHandler();
				String tmp=set.news_article_by_id;
				tmp=tmp.replace("#STR_ID#", item.sid);
				URL url=new URL(tmp);
				xr.setContentHandler(xmlHandler);
				
				InputSource is = getFixedSourceFromURL(url);
				xr.parse(is);
				
				item.full=true;
				
				article=xmlHandler.getArticle();
			}
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
			article=null;
		}
		
		return article;
	}
	
	/**
	 * A category with topNews set, like the synthetic entry loadBlockList adds, reads a fixed
	 * top-news feed with TopNewsHandler; any other sends cat.id with kiek=20. Although items
	 * starts as an empty list, a failure returns null.
	 */
	@SuppressWarnings("unchecked")
	public List<Article> loadArticleListForCat(Category cat)
	{
		List<Article> items=new ArrayList<Article>();
		
		try
		{
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			
			if (cat.topNews==false)
			{
				String tmp="http://www.dailynews.example/_ipad/news_str_by_skiltis.asp?id="+cat.id+"&kiek=20";
				Log.v("mano", "tmp: "+tmp);
				URL url=new URL(tmp);
				ArticleListHandler xmlHandler=new ArticleListHandler();
				xr.setContentHandler(xmlHandler);
				
				InputSource is = getFixedSourceFromURL(url);
				xr.parse(is);

				items=xmlHandler.getItems();
			}
			else
			{
				//special handling for top news
				URL url=new URL("http://www.dailynews.example/_ixml/xml/skiltis9999.xml");
				TopNewsHandler xmlHandler=new TopNewsHandler();
				xr.setContentHandler(xmlHandler);
				
				InputSource is = getFixedSourceFromURL(url);
				xr.parse(is);

				items=xmlHandler.getItems();
			}
		}
		catch (Exception e)
		{
			Log.e("mano","DATAMINE",e);
			items=null;
		}
		
		return items;
	}
	
	// reads the whole response and trims surrounding whitespace so the parser accepts it
	private InputSource getFixedSourceFromURL(URL url)
	{
		// Reads the whole body into a String and swaps the InputSource's byte stream for a stream
		// over the trimmed text, so the response is fully in memory before parsing starts. On any
		// error it returns null, and the caller passes that on to parse.
		InputSource source=null;
		
		try
		{
			InputStream istr=url.openStream();
			source=new InputSource(istr);
			
			InputStream stream=source.getByteStream();
			
			String content=StreamToString.convertStreamToString(stream);
			stream=StreamToString.StringToStream(content.trim());
			
			source.setByteStream(stream);
		}
		catch(Exception e)
		{
			Log.e("mano","DATAMINE",e);
			source=null;
		}
		
		return source;
	}
	
}
