/*
 * Lets the user pick a news category for a newly placed widget, then saves it, draws a first
 * preview and starts the widget's repeating update alarm. The category list loads on an AsyncTask,
 * and a tap maps the row position back to adapterItems before calling save. The static helpers
 * manage the shared preference file, whose category, index and update time keys include the widget
 * id; WidgetNews reads and writes these keys during its updates. startAlarmManager and
 * getSyncPendingIntent build matching PendingIntents, so the alarm can be cancelled later.
 */
package lt.talrevio.readerFree.widgets;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.readerFree.R;
import lt.talrevio.readerFree.adapters.AdapterItem;
import lt.talrevio.readerFree.adapters.CategoryListAdapter;

public class WidgetNewsConfigurationActivity extends Activity {

	/**
	 * INVALID_APPWIDGET_ID when the launch extra lacks an id, which makes save skip storing
	 * anything.
	 */
	private int wid = 0;
	/**
	 * Set by LoadCategoryList before any rows appear, so it is ready once a row can be tapped.
	 */
	DataStore ds;
	List<AdapterItem> adapterItems = null;
	ListView list = null;
	CategoryListAdapter adapt = null;
	
	public static final String PREF_ID = "TalrevioReaderNewsWidgetPrefs";
	/**
	 * For widget id 42 the keys are cat-42, articleindex-42 and updated-42.
	 */
	public static final String PATTERN_CATEGORY_FIELD = "cat-%d";
	public static final String PATTERN_INDEX_FIELD = "articleindex-%d";
	public static final String PATTERN_LAST_UPDATED = "updated-%d";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_configure_news);

		Intent launchIntent = getIntent();

		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			wid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			// RESULT_CANCELED is set first, so leaving without a pick makes the host drop the new
			// widget.
			Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			setResult(RESULT_CANCELED, cancelResultValue);

		} else {
			this.finish();
		}

		list = (ListView) findViewById(R.id.list);
		adapt = new CategoryListAdapter(WidgetNewsConfigurationActivity.this);
		list.setAdapter(adapt);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				listItemClicked(arg2);
			}
		});
		setTitle("Pasirinkite kategoriją:");

		
		
		new LoadCategoryList().execute();

	}

	/**
	 * Builds the rows on the calling thread; exceptions are logged and the rows gathered so far
	 * still reach the adapter.
	 */
	protected void loadSignList() {
		adapterItems = new ArrayList<AdapterItem>();

		try {
			List<Category> cats = ds.getNewsCategoryList();
			if (cats != null) {
				for (Category s : cats) {
					AdapterItem item = new AdapterItem();
					item.cat = s;
					adapterItems.add(item);
				}
			}

		} catch (Exception e) {
			Log.e("mano", "e", e);
		}
		adapt.setItems(adapterItems);
	}

	protected void listItemClicked(int arg2) {
		// Row positions match adapterItems, the same list handed to the adapter.
		AdapterItem item = adapterItems.get(arg2);
		
		Log.v("mano", "item.cat: " + item.cat.id);
		save(item.cat.id);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With a valid id it stores the category, starts the alarm and returns RESULT_OK with that id.
	 * Otherwise it only closes, keeping the cancelled result.
	 */
	private void save(final int id) {
		if (wid != AppWidgetManager.INVALID_APPWIDGET_ID) {
			SharedPreferences.Editor configEditor = getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit();

			Log.v("mano", "save: " + wid + " " + id + " String.format(PATTERN_CATEGORY_FIELD, wid): " + String.format(PATTERN_CATEGORY_FIELD, wid));
			configEditor.putInt(String.format(PATTERN_CATEGORY_FIELD, wid), id);
			
			// commit writes synchronously, so the category is stored before the alarm's first
			// broadcast reads it.
			if (configEditor.commit()) {
				Log.v("mano", "saved");
			}

			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_news);
			final Context ctx = this;
			
			// The article list and its icon are downloaded off the UI thread, and the preview is
			// drawn there once they arrive, never at the same time as a widget update.
			new Thread(null, new Runnable() {
				public void run() {
					synchronized (WidgetNews.class) {
						// The fetch is never forced, and only the first article is previewed,
						// matching the zero index a new widget starts from.
						List<Article> list = ds.getArticlesByCatId(id, false);

						if (list != null && list.size() > 0) {
							Article art = list.get(0);
							remoteViews.setTextViewText(R.id.txt_title, art.title);
							remoteViews.setTextViewText(R.id.txt_cat, art.categoryTitle);

							if (art.icon != null && art.icon.smallURL != null) {
								remoteViews.setImageViewBitmap(R.id.img_icon, WidgetNews.loadBitmap(art.icon.smallURL));
								remoteViews.setViewVisibility(R.id.img_icon, View.VISIBLE);
							} else {
								remoteViews.setViewVisibility(R.id.img_icon, View.GONE);
							}
						}
			
						try {
				
							// Only the next button and the article tap are wired here.
							Intent pintent = new Intent(ctx, WidgetNews.class);
							pintent.putExtra("wid", wid);
							pintent.setAction(WidgetNews.ACTION_NEXT);
							PendingIntent ppendingIntent = PendingIntent.getBroadcast(ctx, wid, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
							remoteViews.setOnClickPendingIntent(R.id.btn_next, ppendingIntent);
				
							WidgetNews.setArticleClick(ctx, remoteViews, wid, list.get(0).sid);

							appWidgetManager.updateAppWidget(wid, remoteViews);

						} catch (Exception e) {
							Log.e("mano", "error", e);
						}
					}
				}
			}, "MagentoBackground").start();

			// Runs at once on the UI thread, without waiting for the preview.
			startAlarmManager(wid, this);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			setResult(RESULT_OK, resultValue);
		}

		this.finish();
	}

	/**
	 * Same action, extras and request code as startAlarmManager, so AlarmManager.cancel with this
	 * intent removes that widget's alarm.
	 */
	public static PendingIntent getSyncPendingIntent(Context context, int wid) {
		Intent i = new Intent(WidgetNews.ACTION_NEWS_UPDATE);
		i.putExtra("wid", wid);

		PendingIntent pi = PendingIntent.getBroadcast(context, wid, i, PendingIntent.FLAG_UPDATE_CURRENT);

		return pi;
	}

	static void startAlarmManager(int widgetID, Context context) {
		Intent intent = new Intent(WidgetNews.ACTION_NEWS_UPDATE);
		intent.putExtra("wid", widgetID);
		
		// The widget id as request code gives each widget its own alarm; calling again for the
		// same id replaces it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		calendar.add(Calendar.SECOND, 2);

		// RTC does not wake the device. The first trigger is 2 s from now, then it repeats every
		// 600000 ms (10 min), just above WidgetNews's nine-minute throttle.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 600000L, pendingIntent);

		WidgetNews.SaveAlarmManager(alarmManager, pendingIntent);
	}

	/**
	 * -1 when no category was saved, the same default updateAppWidget checks.
	 */
	static int getCategoryIdByWid(Context context, int wid) {
		Log.v("mano", "searching cat for: " + wid);
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		return config.getInt(String.format(PATTERN_CATEGORY_FIELD, wid), -1);
	}
	
	/**
	 * 0 when unset, so a new widget starts at its first article.
	 */
	static int getArticleIndex(Context context, int wid) {
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		return config.getInt(String.format(PATTERN_INDEX_FIELD, wid), 0);
	}
	
	static void saveUpdateTime(Context context, int wid, long time) {
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putLong(String.format(PATTERN_LAST_UPDATED, wid), time);
		configEditor.apply();
	}

	/**
	 * 0 when never updated, which lets the WidgetNews throttle pass.
	 */
	static long getUpdateTime(Context context, int wid) {
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		return config.getLong(String.format(PATTERN_LAST_UPDATED, wid), 0);
	}
	
	static void saveArticleIndex(Context context, int wid, int idx) {
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(String.format(PATTERN_INDEX_FIELD, wid), idx);
		configEditor.apply();
	}

	static void saveWidgetState(Context context) {
		SharedPreferences config = context.getSharedPreferences(PREF_ID, 0);
		SharedPreferences.Editor configEditor = config.edit();
		
		configEditor.apply();
	}
	
	
	
	/**
	 * True only when an active network exists and reports connected.
	 */
	static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnected()) {
		        return true;
		    }
		    return false;
	}
	
	/**
	 * Loads categories off the UI thread; onPostExecute hands the rows to the adapter on the UI
	 * thread.
	 */
	private class LoadCategoryList extends AsyncTask<Void, Void, List<AdapterItem>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<AdapterItem> doInBackground(Void...params) {
			
			ds = DataStore.getInstance();
			adapterItems = new ArrayList<AdapterItem>();
			
			try {
				List<Category> cats = ds.getNewsCategoryList();
				Log.v("mano", "cats loaded");
				if (cats != null) {
					for (Category s : cats) {
						AdapterItem item = new AdapterItem();
						item.cat = s;
						adapterItems.add(item);
						
					}
				}
			} catch (Exception e) {
				Log.e("mano", "e", e);
			}

			// The returned list is adapterItems itself, so row taps index into what the adapter
			// shows.
			return adapterItems;
		}

		@Override
		protected void onProgressUpdate(Void...progress) {

		}

		@Override
		protected void onPostExecute(List<AdapterItem> cats) {
			adapt.setItems(cats);
		}
	}
}
