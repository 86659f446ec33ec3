/*
 * Opens the app's SQLite database through OrmLite and hands out one DAO for each of its three
 * tables. onCreate builds all three tables when the database file is first made. Each getter
 * creates its DAO on the first call and returns the stored one afterwards.
 */
package lt.talrevio.readerFree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import lt.talrevio.data.objects.Article;
import lt.talrevio.readerFree.browser.BrowsedArticle;
import lt.talrevio.readerFree.browser.HistoryItem;

/**
 * The app's database: favorite articles, browser history and saved browser articles.
 */
public class DataDao extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "talrevio.db";
	/**
	 * onUpgrade runs only when this number rises; since it does nothing, raising the version
	 * leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Article, Integer> articleDao = null;
	private Dao<HistoryItem, Integer> historyDao = null;
	private Dao<BrowsedArticle, Integer> articlesDao = null;

	public DataDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Article.class);
			TableUtils.createTable(connectionSource, HistoryItem.class);
			TableUtils.createTable(connectionSource, BrowsedArticle.class);
		} catch (Exception e) {
			Log.e("mano", "Can't create database", e);
			// Rethrowing makes opening the database fail, instead of returning a database with
			// some tables missing.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<Article, Integer> getArticleDao() throws java.sql.SQLException {
		// getDao runs only on the first call; later calls return the stored DAO.
		if (articleDao == null) articleDao = getDao(Article.class);
		return articleDao;
	}

	public Dao<HistoryItem, Integer> getHistoryDao() throws java.sql.SQLException {
		if (historyDao == null) historyDao = getDao(HistoryItem.class);
		return historyDao;
	}

	public Dao<BrowsedArticle, Integer> getArticlesDao() throws java.sql.SQLException {
		if (articlesDao == null) articlesDao = getDao(BrowsedArticle.class);
		return articlesDao;
	}
}
