/*
 * Draws one news article per home-screen widget and reacts to taps and timed alarms. onReceive
 * sorts each broadcast by its extras and action into a call of onUpdate with different reset,
 * force and next flags. onUpdate passes the widget ids to updateInBackground, which redraws them
 * one by one on a worker thread through updateAppWidget. Each widget's category, article index and
 * last update time live in shared preferences, read and written through
 * WidgetNewsConfigurationActivity's static helpers. Redraws hold the lock on WidgetNews.class, the
 * same lock the configuration screen's preview thread takes, so the two never draw at once.
 */
package lt.talrevio.readerFree.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import lt.talrevio.common.Utils;
import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.readerFree.ActivityBrowser;
import lt.talrevio.readerFree.R;

public class WidgetNews extends AppWidgetProvider {

	/**
	 * Action of the repeating alarm set by startAlarmManager; onReceive treats it as a timed
	 * update.
	 */
	public static String		ACTION_NEWS_UPDATE	= "talrevioReaderNewsUpdate";
	/**
	 * Action of taps on the update time and refresh icon; onReceive handles it as a forced reset.
	 */
	public static String		ACTION_REFRESH				= "talrevioRefreshClick";
	/**
	 * Action of the next button, which advances the stored article index.
	 */
	public static String		ACTION_NEXT					= "nextButtonClick";
	public static final String URI_SCHEME = "lrytasnews_widget";

	Context										ctx;
	DataStore									ds;
	List<Article>							entries								= null;
	static AlarmManager				myAlarmManager;
	static PendingIntent			myPendingIntent;

	/**
	 * Update sent by the system: no reset, force or next, so a widget redrawn less than nine
	 * minutes ago is left as it is.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ds = DataStore.getInstance();
		
		Log.v("mano", "on UPDATE widget");
		
		this.ctx = context;
		
		updateInBackground(context, appWidgetManager, appWidgetIds, false, false, false);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Runs when the first widget of this provider is placed. It starts the alarm only for the
	 * first id the manager reports, and only logs the network state.
	 */
	public void onEnabled(Context context) {
		super.onEnabled(context);
		ds = DataStore.getInstance();
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] allids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetNews.class));

		if (allids.length != 0) {
			Log.v("mano", "widget, on enabled STARTING MANAGER");

			WidgetNewsConfigurationActivity.startAlarmManager(allids[0], context);
		}
		
		if (WidgetNewsConfigurationActivity.isOnline(context)) {
			Log.v("mano", "online state: ONLINE");
		} else {
			Log.v("mano", "online state: OFFLINE");
		}
		
	}

	/**
	 * Entry point for onReceive: reset sets the article index back to zero, force skips the
	 * throttle and asks DataStore for a forced fetch, and next only skips the throttle.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean reset, boolean force, boolean next) {
		ds = DataStore.getInstance();
		
		Log.v("mano", "on UPDATE widget with force");
		
		this.ctx = context;
		
		updateInBackground(context, appWidgetManager, appWidgetIds, reset, force, next);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * The articles and icons are fetched off the main thread, one update at a time; the broadcast
	 * stays alive until every widget is drawn.
	 */
	private void updateInBackground(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean reset, final boolean force, final boolean next) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		final PendingResult result = goAsync();
		new Thread(null, new Runnable() {
			public void run() {
				// The class lock makes update threads take turns with each other and with the
				// configuration preview thread.
				synchronized (WidgetNews.class) {
					for (int i = 0; i < N; i++) {
						int appWidgetId = appWidgetIds[i];
						updateAppWidget(context, appWidgetManager, appWidgetId, reset, force, next);

					}
				}
				if (result != null) result.finish();
			}
		}, "MagentoBackground").start();
	}

	/**
	 * Redraws one widget: checks the throttle, reads its category and index, fetches that
	 * category's articles and fills the views or the error panel, then pushes them.
	 */
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean reset, boolean force, boolean next) {

		// Replaces the thread policy so network access is only detected, not forbidden; the
		// article and bitmap downloads below run on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());

		Date d = new Date();
		// getUpdateTime gives 0 for a widget never updated, so diff is the whole current epoch
		// time and the first update passes.
		long diff = d.getTime() - WidgetNewsConfigurationActivity.getUpdateTime(context, appWidgetId);
		
		// 9 * 60 * 1000 = 540000 ms, just under the 600000 ms alarm period. A redraw five minutes
		// after the last one (diff 300000) is skipped unless force or next is set.
		if ((diff < 9 * 60 * 1000) && !force && ! next) {
			Log.w("mano", "diff is too small, will not update");
		} else {
			
			Log.v("mano", "update app widget #" + appWidgetId + " diff: " + diff);
			
			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_news);
			
			int index = WidgetNewsConfigurationActivity.getArticleIndex(context, appWidgetId);
			// reset only takes effect once the throttle passes, and the stored index is zeroed
			// too.
			if (reset) {
				index = 0;
				WidgetNewsConfigurationActivity.saveArticleIndex(context, appWidgetId, 0);
			}
			
			SharedPreferences config = context.getSharedPreferences(WidgetNewsConfigurationActivity.PREF_ID, 0);
			
			Log.v("mano", "all: " + config.getAll());
			Log.v("mano", "get cat id: " + String.format(WidgetNewsConfigurationActivity.PATTERN_CATEGORY_FIELD, appWidgetId) + " : " + config.getInt(String.format(WidgetNewsConfigurationActivity.PATTERN_CATEGORY_FIELD, appWidgetId), -1));
			
			// -1 means no category was saved for this widget, which leads to the error panel.
			int cid = config.getInt(String.format(WidgetNewsConfigurationActivity.PATTERN_CATEGORY_FIELD, appWidgetId), -1);
			
			Log.v("mano", "cid: " + cid);
			
			Intent intent = new Intent(context, WidgetNews.class);
			intent.putExtra("wid", appWidgetId);
			intent.setAction(ACTION_NEXT);
			// The widget id as request code gives each widget its own PendingIntent;
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same action.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingIntent);

			
			Intent clintent = new Intent(context, WidgetNews.class);
			clintent.putExtra("wid", appWidgetId);
			clintent.setAction(ACTION_REFRESH);
			PendingIntent clpendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clintent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.txt_update, clpendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.img_refresh, clpendingIntent);
			
			boolean success = false;

			if (cid != -1 && WidgetNewsConfigurationActivity.isOnline(context)) {
					
				List<Article> list = ds.getArticlesByCatId(cid, force);
	
				// The time is saved before the list is checked, so a fetch that returns nothing
				// still restarts the nine-minute throttle.
				WidgetNewsConfigurationActivity.saveUpdateTime(context, appWidgetId, d.getTime());

				if (list != null && list.size() > 0) {
					success = true;
					// wrap around when the list is shorter than the stored index
					if (index >= list.size()) {
						// The wrapped value is not saved. For example, with three articles and a
						// stored index of 4, article 0 is shown, and the next tap stores 5.
						index = 0;
					}
					Article art = list.get(index);
		
					setArticleClick(context, remoteViews, appWidgetId, art.sid);

					
					// apply() updates the in-memory preferences at once, so this reads back the
					// time just saved.
					long time = WidgetNewsConfigurationActivity.getUpdateTime(context, appWidgetId);
					
					remoteViews.setTextViewText(R.id.txt_title, art.title);
					remoteViews.setTextViewText(R.id.txt_update,  Utils.dateFromTime(time, "HH:mm"));

					// Category id 1001 gets the fixed label TOP instead of the article's category
					// title.
					if(cid == 1001) {
						remoteViews.setTextViewText(R.id.txt_cat, "TOP");
					} else {
						remoteViews.setTextViewText(R.id.txt_cat, art.categoryTitle);
					}
					
					remoteViews.setTextViewText(R.id.txt_date, art.date);


					// The icon is hidden when there is no small icon URL or when loadBitmap
					// returns null.
					if (art.icon != null && art.icon.smallURL != null) {
						Bitmap bm = WidgetNews.loadBitmap(art.icon.smallURL);
						if (bm != null) {
							remoteViews.setImageViewBitmap(R.id.img_icon, bm);
							remoteViews.setViewVisibility(R.id.img_icon, View.VISIBLE);
						} else {
							remoteViews.setViewVisibility(R.id.img_icon, View.GONE);
						}
					} else {
						remoteViews.setViewVisibility(R.id.img_icon, View.GONE);
					}

				}
			} else {
				Log.v("mano", "cat is -1");
			}
			
			if (success) {
				remoteViews.setViewVisibility(R.id.news_wrap, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.error_wrap, View.GONE);
			} else {
				remoteViews.setViewVisibility(R.id.news_wrap, View.GONE);
				remoteViews.setViewVisibility(R.id.error_wrap, View.VISIBLE);
				// Online here means the category was missing or the fetch gave nothing, so the
				// load-failure text is shown; offline shows the no-connection text.
				if (WidgetNewsConfigurationActivity.isOnline(context)) {
					remoteViews.setTextViewText(R.id.txt_error, "Nepavyko užkrauti duomenų");
				} else {
					remoteViews.setTextViewText(R.id.txt_error, "Nėra interneto ryšio");
				}
			}
			
			// Errors are logged and not rethrown, so the loop goes on to the remaining widgets.
			try {
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			} catch (Exception e) {
				Log.v("mano", "failed update widget", e);
			}
		}
	}

	/**
	 * A tap on the title, date or icon opens the article in the browser screen.
	 */
	static void setArticleClick(Context context, RemoteViews remoteViews, int appWidgetId, String articleId) {
		Intent clickIntent = new Intent(context, ActivityBrowser.class);
		clickIntent.putExtra("articleId", articleId);
		clickIntent.putExtra("widgetId", appWidgetId);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from outside an
		// activity context.
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The widget id as request code keeps each widget's article tap separate;
		// FLAG_UPDATE_CURRENT swaps in the current article on each redraw.
		PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.txt_title, clickPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.txt_date, clickPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.img_icon, clickPendingIntent);
	}

	private boolean widInIds(int[] ids, int wid) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == wid)
				return true;
		}
		return false;
	}

	/**
	 * With no extras it runs a plain update. Otherwise wid is read (0 when absent) and the action
	 * picks the flags. Every branch redraws all widgets of this provider, not just wid.
	 */
	public void onReceive(Context context, Intent intent) {
		Log.e("mano", "onReceive action: " + intent.getAction());

		Bundle extras = intent.getExtras();

		if (extras != null) {
			int wid = extras.getInt("wid");

			if (ACTION_NEWS_UPDATE.equals(intent.getAction())) {

				Log.v("mano", "timed update");

				// Get all ids
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetNews.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pendingIntent = WidgetNewsConfigurationActivity.getSyncPendingIntent(context, wid);

				// The alarm belongs to a widget that is gone. getSyncPendingIntent builds a
				// PendingIntent with the same action and request code, so cancel matches it.
				if (!widInIds(appWidgetIds, wid) || appWidgetIds.length == 0) {
					Log.w("mano", "widget id (" + wid + ") will be canceled");
					alarmManager.cancel(pendingIntent);
				}

				// reset without force: indexes go back to zero, but the throttle still applies to
				// each widget.
				onUpdate(context, appWidgetManager, appWidgetIds, true, false, false);
			} else {
				if (ACTION_NEXT.equals(intent.getAction())) {

					int index = WidgetNewsConfigurationActivity.getArticleIndex(context, wid);

					Log.v("mano", "index: " + index);

					// The index runs from 0 to 5 and wraps: 4 becomes 5, and 5 becomes 0.
					// updateAppWidget wraps again when the list is shorter.
					if (index < 5)
						index++;
					else
						index = 0;

					WidgetNewsConfigurationActivity.saveArticleIndex(context, wid, index);

					// Get all ids
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetNews.class.getName());
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

					onUpdate(context, appWidgetManager, appWidgetIds, false, false, true);
				} else {
					if (ACTION_REFRESH.equals(intent.getAction())) {
						
						Log.v("mano", "refresh action");

						// reset and force below apply to all widget ids, so a refresh tap on one
						// widget also sends every other widget back to its first article with a
						// forced fetch.
						WidgetNewsConfigurationActivity.saveArticleIndex(context, wid, 0);

						// Get all ids
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetNews.class.getName());
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

						onUpdate(context, appWidgetManager, appWidgetIds, true, true, false);
					} else {

						// Any other action that has extras gets the same forced reset as a
						// refresh.
						Log.v("mano", "doing standart update");

						// Get all ids
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetNews.class.getName());
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

						onUpdate(context, appWidgetManager, appWidgetIds, true, true, false);
					}
				}
			}
		} else {
			// Get all ids
			Log.v("mano", "no extras, update all the things");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetNews.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

			onUpdate(context, appWidgetManager, appWidgetIds);
		}

		// AppWidgetProvider's own dispatch still runs, so standard widget broadcasts also reach
		// onUpdate, onEnabled, onDeleted or onDisabled after the branch above.
		super.onReceive(context, intent);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.v("mano", "deleted widget");
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Each call replaces the stored pair, so only the last alarm started is held.
	 */
	static void SaveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent) {
		myAlarmManager = tAlarmManager;
		myPendingIntent = tPendingIntent;
	}

	/**
	 * Downloads on the calling thread and returns null when decoding fails or any exception is
	 * thrown; updateAppWidget hides the icon in that case.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bm = null;

		try {
			URL newurl = new URL(url);
			InputStream is = newurl.openConnection().getInputStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}
}
