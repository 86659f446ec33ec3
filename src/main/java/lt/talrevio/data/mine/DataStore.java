/*
 * Keeps one shared, lazily filled in-memory cache of news, video, paper, TV, weather, photo and
 * search data. Each part is loaded through a DataMine on first request and kept in public fields,
 * while favorited articles are stored in and queried from the DataDao article table.
 * initImageLoader must run before any call that uses dao or ctx, such as the favorites methods and
 * getBlockList, and res must be set before loadRequiredXMLFiles. An ArticleTag picks a category
 * either by ids (parentId and categoryId) or by positions (blockIndex and categoryIndex);
 * getCategory sends it to the video, news or index lookup, and getArticleByTag and
 * getArticleByIndex then pick and fill an article in that category. reset drops the section caches
 * so they reload, but tvStations, cities, countries, searchResultMap and catArticleMap are kept.
 */
package lt.talrevio.data.mine;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.talrevio.common.ImageLoader;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.NewsSection;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.TVStation;
import lt.talrevio.data.objects.VideoSection;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.readerFree.db.DataDao;

public class DataStore extends OrmLiteBaseActivity<DataDao> {
	public HashMap<String, TVStation> tvStations;
	public List<TVStation> stationList;
	public List<Category> blocks=null;
	public NewsSection news=null;
	public PaperSection paper=null;
	public VideoSection video=null;
	public WeatherData weather=null;
	public List<Image> fotoNews=null;
	public List<Country> countries=null;
	public List<City> cities=null;
	public static String streamURL="rtsp://live.news.example:80/fnYGuRjR/live";
	public static String PREFS_NAME="talrevioPrefs";
	public Resources res=null;
	public ImageLoader imgLoader=null;
	public int adCounter=0;
	DataDao dao=null;
	Context ctx=null;
	public Article widgetArticle=null;
	/**
	 * Maps a category id to its article list; created on first use in getArticlesByCatId and not
	 * cleared by reset.
	 */
	Map<Integer, List<Article>> catArticleMap=null;
	/**
	 * Set only by getInstance; the private constructor and the throwing clone keep this the only
	 * instance.
	 */
	private static DataStore singletonObject;
	private DataMine mine = new DataMine();
	public Map<String, List<Article>> searchResultMap;
	/**
	 * Returns the cached list for this exact search text unless force is set. Otherwise it fetches
	 * through MyJson.loadData, wraps each match in an Article, and replaces the cache entry, so a
	 * forced call always refetches.
	 */
	public List<Article> getSearchResults(String search, boolean force){
		List<Article> res = searchResultMap.get(search);
		if(res==null || force){
			MyJson.JObjMain job = MyJson.loadData(search);
			res = new ArrayList<Article>();
			for(MyJson.JObjResult r : job.rez.matches){
				res.add(new Article(r));
			}
			searchResultMap.put(search, res);
		}
		return res;
	}
	
	/**
	 * Only news, video, blocks and the search cache are created here; paper, weather, fotoNews,
	 * cities and tvStations stay null until their loaders run.
	 */
	private DataStore(){
		video=new VideoSection();
		news=new NewsSection();
		blocks=new ArrayList<Category>();
		searchResultMap = new HashMap<String, List<Article>>();
	}
	
	/**
	 * Besides the image loader, this sets dao and ctx, which every favorites query and
	 * getBlockList depend on, so it must be called before them.
	 */
	public void initImageLoader(Context ctx){
		imgLoader=new ImageLoader(ctx);
		dao=new DataDao(ctx);
		this.ctx=ctx;
	}
	
	/**
	 * An empty list also triggers a load, and the constructor and reset both leave blocks empty,
	 * so the first call after either one always loads.
	 */
	public List<Category> getBlockList(){
		if(blocks==null || blocks.size()==0){
			blocks=mine.loadBlockList(ctx);
		}
		return blocks;
	}
	
	/**
	 * An article counts as favorited only when exactly one row has this id; zero rows, duplicate
	 * rows or a failed query all give false.
	 */
	public boolean isArticleFavorited(String sid){
		Article art=getArticleById(sid);
		return (art!=null);
	}
	/**
	 * Removes every row whose id matches; any DAO error is printed and swallowed, so the caller
	 * cannot tell whether the delete happened.
	 */
	public void deleteFavoritedArticle(String sid){
		try {
			DeleteBuilder<Article, Integer> builder = dao.getArticleDao().deleteBuilder();
			
			builder.where().eq("id", sid);
			dao.getArticleDao().delete(builder.prepare());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Favorites are filtered by the section column equal to the ArticleTag type and sorted newest
	 * articleDate first; a failed query yields an empty list instead of an exception.
	 */
	public List<Article> getFavoritedArticles(int type){
		List<Article> list=null;
		try {
			QueryBuilder<Article, Integer> builder = dao.getArticleDao().queryBuilder();
			builder.where().eq("section", type);
			builder.orderBy("articleDate", false);
			Log.v("mano", "q: "+builder.prepareStatementString());
			list = dao.getArticleDao().query(builder.prepare());
			
		} catch (Exception ex) {
			ex.printStackTrace();
			list=new ArrayList<Article>();
		}
		return list;
	}
	public Article getArticleById(String sid){
		Article art=null;
		try {
			List<Article> arts = dao.getArticleDao().queryForEq("id", sid);
			if(arts.size()==1)
				art=arts.get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return art;
	}
	/**
	 * create inserts a new row and otherwise the existing row is updated; false means the DAO
	 * threw and the error was logged.
	 */
	public boolean saveArticle(Article r, boolean create){
		try {
			if(create)
				dao.getArticleDao().create(r);
			else
				dao.getArticleDao().update(r);
			return true;
		} catch (Exception e) {
			Log.e("mano", "DaoError", e);
			return false;
		}
	}
	public boolean loadSettings(){
		return mine.loadSettings();
	}
	
	/**
	 * Requires getTVStations to have run and sid to be present. Shows are cached per date inside
	 * the station, so a second call with the same date does no load.
	 */
	public TVStation getTvStationWithShows(String sid, String date){
		TVStation tvs=tvStations.get(sid);
		if(tvs.shows.get(date)==null){ //not loaded yet
			tvs.shows.put(date, mine.loadTVShows(sid, date));
			tvStations.remove(sid);
			tvStations.put(sid, tvs);
		}
		return tvs;
	}
	public HashMap<String, TVStation> getTVStations(){
		if(tvStations==null)
			tvStations=mine.loadTVStations();
		return tvStations;
	}
	/**
	 * Copies only the now field from a fresh load into the already cached stations by id, so
	 * tvStations must be loaded and hold every returned id.
	 */
	public void getTVNow(){
		Map<String, TVStation> nowStations=mine.loadTVNow();
		for(TVStation tvs : nowStations.values()){
			tvStations.get(tvs.id).now=tvs.now;
		}
	}
	/**
	 * A null load returns a new empty list without caching it, so the next call tries to load
	 * again.
	 */
	public List<Image> getFotoNews(){
		if(fotoNews==null){ 
			fotoNews=mine.loadFotoNews();
			if(fotoNews==null)
				return new ArrayList<Image>();
		}
		return fotoNews;
	}
	
	public void reset(){
		mine=new DataMine();
		video=new VideoSection();
		news=new NewsSection();
		paper=null;
		blocks=new ArrayList<Category>();
		weather=null;
		fotoNews=null;
	}
	
	public void loadRequiredXMLFiles(){
		if(cities==null){
			cities=mine.loadCityList(res);
			countries=mine.loadCountryList(res);
		}
	}
	
	/**
	 * cid must be an integer string, because Integer.parseInt throws otherwise. Only one city is
	 * cached: calling with "12" twice loads once, and then "7" replaces it.
	 */
	public WeatherData getWeatherForCity(String cid){
		int cint=Integer.parseInt(cid);
		if(weather==null || weather.cint!=cint)
			weather=mine.loadWeatherData(cid);
		return weather;
	}
	
	public PaperSection getCurrentPaper(){
		if(paper==null)
			paper=mine.loadNewspaper();
		return paper;
	}
	
	/**
	 * After the first load, the category with id 1111 is moved to position 1 and id 2525 to
	 * position 2. For example, [A,B,C,X(1111)] becomes [A,X,B,C] when i reaches 3. The method
	 * returns the first category.
	 */
	public Category getTopVideo(){
		if(video.cats==null){
			video.cats=mine.loadVideoNews();
			int c=video.cats.size();
			for(int i=0; i<c; i++){
				Category cat=video.cats.get(i);
				if(cat.id==1111){
					video.cats.remove(i);
					video.cats.add(1, cat);
				}
				if(cat.id==2525){
					video.cats.remove(i);
					video.cats.add(2, cat);
				}
			}
		}
		return video.cats.get(0);
	}
	
	public Category getFrontNews(){
		if(news.cats==null)
			news.cats=mine.loadTop6();
		return news.cats.get(0);
	}
	
	public List<Category> getNewsCategoryList(){
		if(news.cats==null)
			news.cats=mine.loadTop6();
		return news.cats;
	}
	/**
	 * Does not load anything, so getCurrentPaper or a paper lookup must have filled paper first.
	 */
	public List<Category> getPaperCategoryList(){
		return paper.cats;
	}
	public List<Category> getVideoCategoryList(){
		if(video==null || video.cats==null) return null;
		return video.cats;
	}
	
	/**
	 * Results are cached per cid unless force is set. Id 9999 marks the request as top news, and
	 * id 1001 takes the articles of the first loadTop6 category instead of a category load. A null
	 * result is cached as well.
	 */
	public List<Article> getArticlesByCatId(int cid, boolean force){
		if(catArticleMap==null)
			catArticleMap = new HashMap<Integer, List<Article>>();
		
		List<Article> articles = catArticleMap.get(cid);
		
		if(articles==null || force){
			Category cat=new Category();
			cat.id = cid;
			if(cid==9999)
				cat.topNews=true;
			if(cid==1001){
				List<Category> cats = mine.loadTop6();
				if(cats != null && cats.size() > 0)
					articles = cats.get(0).articles;
			}
			else{
				articles=mine.loadArticleListForCat(cat);
			}
			catArticleMap.put(cid, articles);
		}
		return articles;
	}
	
	/**
	 * A tag with only parentId returns the block; with both ids it returns the subcategory,
	 * refreshing favorites from section 3 each time; with neither it returns the top-level entry at
	 * categoryIndex.
	 */
	public Category getVideoCategory(ArticleTag tag){
		if(video==null || video.cats==null)
			video.cats=mine.loadVideoNews();
		if(tag.parentId!=0 && tag.categoryId==0){
			for(Category block : video.cats)
				if(block.id==tag.parentId)
					return block;
		}else if (tag.parentId!=0 && tag.categoryId!=0) {
			for(Category block : video.cats){
				if(block.id==tag.parentId && block.cats!=null){
					for(Category subcat : block.cats){
						if(subcat.id==tag.categoryId){
							if(subcat.favorites)
								subcat.articles = getFavoritedArticles(ArticleTag.TYPE_VIDEO);
							return subcat;
						}
					}
				}
			}
		}else if (tag.categoryId==0)
			return getCategory(ArticleTag.TYPE_VIDEO, tag.categoryIndex);
		return null;
	}
	
	/**
	 * The checks run in order: categoryIndex -2 builds a one-article widget category from
	 * articleId, then search text, then video, then news. Paper tags and any other type fall
	 * through to the lookups below.
	 */
	public Category getCategory(ArticleTag tag){
		Category b=null;
		Log.v("mano", "getcategory: type: "+tag.type+" catid: "+tag.categoryId+" block: "+tag.parentId);
		if(tag.categoryIndex==-2){
			b=new Category();
			b.title="Widget";
			b.articles=new ArrayList<Article>();
			Article a=new Article();
			a.sid=tag.articleId;
			b.articles.add(a);
			return b;
		}
		else if (tag.searchStr!=null) {
			b=new Category();
			b.title="PAIEŠKA: "+tag.searchStr;
			b.articles=getSearchResults(tag.searchStr, false);
			return b;
		}
		else if(tag.type==ArticleTag.TYPE_VIDEO){
			b=getVideoCategory(tag);
			return b;
		}
		else if (tag.type==ArticleTag.TYPE_NEWS) {
			b=getNewsCategory(tag);
			return b;
		}else if (tag.type==ArticleTag.TYPE_PAPER) {
			Log.v("mano", "paper cat");
			// A paper tag loads the paper if needed and falls through to the checks below.
			if(paper==null || paper.cats.size()==0){
				paper=mine.loadNewspaper();
			}
		}
		
		// Tags with no ids but a real categoryIndex use the plain index lookup for their type.
		if(tag.categoryId==0 && tag.parentId==0 && tag.categoryIndex!=-1){
			Log.v("mano", "using old stuff");
			return getCategory(tag.type, tag.categoryIndex);
		}
		
		// bidx counts blocks so that a blockIndex-only tag (categoryIndex -1) selects a block by
		// position. Otherwise the block whose id equals parentId is used, and its subcategory at
		// categoryIndex gets its articles loaded once, guarded by full. The method returns null
		// when nothing matches.
		int bidx=0;
		for(Category block : getBlockList()){
			if(tag.blockIndex!=-1 && tag.categoryIndex==-1){
				if(tag.blockIndex==bidx){
					b=block;
					break;
				}
			}else{
				if(block.id==tag.parentId){
					Category res=block.cats.get(tag.categoryIndex);
					if(!res.full){
						Log.v("mano", "LOADING ARTICLE LIST");
						res.setArticles(mine.loadArticleListForCat(res));
						res.full=true;
					}						
					b=res;
					break;
				}
			}
			bidx++;
		}
		return b;
	}
	
	/**
	 * For news, an empty or missing list triggers loadTop6. A news category that is not full loads
	 * its articles. Favorites categories in every section are refilled from the database on each
	 * call, so they reflect current saves.
	 */
	public Category getCategory(int type, int idx){
		Category cat=null;
		switch(type){
		case ArticleTag.TYPE_NEWS:
			Log.v("mano", "TYPE NEWS");
			if(news.cats==null || news.cats.size()==0)
				news.cats=mine.loadTop6();
			cat=news.cats.get(idx);
			if(!cat.favorites){
				if(!cat.full){
					cat.setArticles(mine.loadArticleListForCat(cat));
					news.cats.set(idx, cat);
				}
			}else
				cat.articles = getFavoritedArticles(type);
			break;
		case ArticleTag.TYPE_PAPER:
			if(paper==null || paper.cats==null){
				paper=mine.loadNewspaper();
				
			}
			cat=paper.cats.get(idx);
			if(cat.favorites)
				cat.articles = getFavoritedArticles(type);
			break;
		case ArticleTag.TYPE_VIDEO:
			if(video==null || video.cats==null)
				video.cats=mine.loadVideoNews();
			cat=video.cats.get(idx);
			if(cat.favorites)
				cat.articles = getFavoritedArticles(type);
			break;
		}
		return cat;
	}
	/**
	 * Returns the position of the category with this id, or 0 when none matches and for paper or
	 * unknown types, which cannot be told apart from the first entry.
	 */
	public int categoryIndexByID(int type, int id){
		Category cat;
		int size;
		switch(type){
		case ArticleTag.TYPE_NEWS:
			if(news.cats==null)
				news.cats=mine.loadTop6();

			size = news.cats.size();
			for(int i = 0; i<size;i++){
				cat = news.cats.get(i);
				if(cat.id==id)
					return i;
			}
			break;
		case ArticleTag.TYPE_PAPER:
			break;
		case ArticleTag.TYPE_VIDEO:
			if(video==null || video.cats==null)
				video.cats=mine.loadVideoNews();

			size = video.cats.size();
			for(int i = 0; i<size;i++){
				cat = video.cats.get(i);
				if(cat.id==id)
					return i;
			}
			
			break;
		}
		return 0;
	}
	/**
	 * News counts come from the block whose id equals parentId, 0 if none; index tags (no parentId)
	 * and other types count top-level categories.
	 */
	public int getCategoryCount(ArticleTag tag){
		if(tag.type==ArticleTag.TYPE_NEWS && tag.parentId!=0){
			List<Category> bs = getBlockList();
			for(Category b : bs){
				if(b.id==tag.parentId){
					Log.v("mano", "found block "+b.title);
					return b.cats.size();
				}
			}
			return 0;
		}
		return getCategoryCount(tag.type);
	}
	/**
	 * Reads the loaded lists directly with no lazy load, so the section must already be loaded;
	 * unknown types give 0.
	 */
	public int getCategoryCount(int type){
		int res=0;
		switch(type){
		case ArticleTag.TYPE_NEWS:
			res=news.cats.size();
			break;
		case ArticleTag.TYPE_PAPER:
			res=paper.cats.size();
			break;
		case ArticleTag.TYPE_VIDEO:
			res=video.cats.size();
			break;
		}
		return res;
	}
	
	/**
	 * A parentId of 0 means an index lookup, and a categoryId of 0 returns the block itself. A
	 * full subcategory keeps its articles, while one that is not full loads from the network or,
	 * if it holds favorites, from the database.
	 */
	public Category getNewsCategory(ArticleTag tag){
		Log.v("mano", "parentid: "+tag.parentId+"catid: "+tag.categoryId);
		if(tag.parentId==0)
			return getCategory(ArticleTag.TYPE_NEWS, tag.categoryIndex);
		for(Category cat : getBlockList()){
			if(cat.id==tag.parentId){
				if(tag.categoryId==0)
					return cat;
				for(Category subcat : cat.cats){
					// A list's prev/next step categoryIndex and set categoryId -1; the match writes back
					// both, so id and index name the same subcategory.
					if(subcat.id==tag.categoryId || tag.categoryId==-1 && cat.cats.indexOf(subcat)==tag.categoryIndex){
						tag.categoryId = subcat.id;
						tag.categoryIndex = cat.cats.indexOf(subcat);
						Log.v("mano", "load articles for: "+subcat.id+" fav: "+subcat.favorites);
						if(!subcat.full)
							if(!subcat.favorites){
								subcat.articles=mine.loadArticleListForCat(subcat);
								subcat.full=true;
							}else
								subcat.articles=getFavoritedArticles(ArticleTag.TYPE_NEWS);
						
						return subcat;
					}
				}
			}
		}
		Log.e("mano", "cat not found");
		return null;
	}
	
	/**
	 * Video articles are returned as held in their category without a full load, taking the first
	 * one when articleId is null and null when none matches. Other types load the article through
	 * the DataMine, either from its category when categoryIndex is at least 0 or by articleId
	 * alone.
	 */
	public Article getArticleByTag(ArticleTag tag){
		Article res=null;
		
		if(tag.type==ArticleTag.TYPE_VIDEO){
			Category cat=getVideoCategory(tag);
			for(Article a:cat.articles)
				if(tag.articleId==null || a.sid.equalsIgnoreCase(tag.articleId))
					return a;
			return res;
		}
		
		if(tag.categoryIndex>-1){
			Category cat=getCategory(tag);
			for(Article a:cat.articles){
				if(tag.articleId==null)
					return mine.loadArticle(a);
				if(a.sid.equalsIgnoreCase(tag.articleId)){
					return mine.loadArticle(a);
				}
			}
		}else{
			Log.v("mano", "loading only article "+tag.articleId);
			Article a=new Article();
			a.sid=tag.articleId;
			return mine.loadArticle(a);
		}
		return res;
	}
	
	/**
	 * When the article is not full, this copies text, images, date and author from a full load,
	 * keeps the larger comment count (stored 5 against loaded 3 stays 5) and uses the first image
	 * as icon if none is set. Favorited video articles are never loaded.
	 */
	public Article getArticleByIndex(ArticleTag tag){
		Category cat=getCategory(tag);
		Log.v("mano", "a cat: "+cat.title);
		Article art=cat.articles.get(tag.articleIndex);
		if(!art.full && !(cat.favorites && tag.type==ArticleTag.TYPE_VIDEO)){
			Article temp=mine.loadArticle(art);
			art.text=temp.text; art.images=temp.images; art.date=temp.date; art.author=temp.author;
			if(temp.commentCount>art.commentCount) art.commentCount=temp.commentCount; 
			if(art.icon==null && temp.images.size()>0)
				art.icon=temp.images.get(0);
			cat.articles.set(tag.articleIndex, art);
		}
		return art;
	}
	/**
	 * Replaces an article only in a top-level category list and only when both indexes are in
	 * range; negative indexes return at once.
	 */
	public void updateArticle(ArticleTag tag, Article article){
		if(tag.categoryIndex<0 || tag.articleIndex<0) return;
		switch(tag.type){
		case ArticleTag.TYPE_NEWS:
			if(news.cats.size()>tag.categoryIndex
					&& news.cats.get(tag.categoryIndex).articles.size()>tag.articleIndex){
				news.cats.get(tag.categoryIndex).articles.set(tag.articleIndex, article);
			}
			break;
		case ArticleTag.TYPE_PAPER:
			if(paper.cats.size()>tag.categoryIndex
					&& paper.cats.get(tag.categoryIndex).articles.size()>tag.articleIndex){
				paper.cats.get(tag.categoryIndex).articles.set(tag.articleIndex, article);
			}
			break;
		case ArticleTag.TYPE_VIDEO:
			if(video.cats.size()>tag.categoryIndex
					&& video.cats.get(tag.categoryIndex).articles.size()>tag.articleIndex){
				video.cats.get(tag.categoryIndex).articles.set(tag.articleIndex, article);
			}
			break;
		}
	}
	/**
	 * Goes through getCategory(type, cidx), so the section is loaded first if needed.
	 */
	public void updateArticleByIndex(int type, int cidx, int aidx, Article art){
		Category cat=getCategory(type, cidx);
		cat.articles.set(aidx, art);
	}
	/**
	 * synchronized so that two threads calling at the same time on first use cannot create two
	 * instances.
	 */
	public static synchronized DataStore getInstance(){
		if(singletonObject==null)
			singletonObject=new DataStore();
		return singletonObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
