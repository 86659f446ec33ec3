/*
 * Tests push notifications and the news home-screen widget. Pushes arrive through
 * MyFirebaseMessagingService or the legacy PushReceiver; tap starts ActivityBrowser with each
 * notification's saved intent and returns the URL it loads. Widget tests create a widget through
 * the shadow AppWidgetManager and feed WidgetNews broadcasts straight into onReceive. They call
 * drawn before reading the widget's views, because updates finish off the main thread. State
 * between steps lives in the WidgetNewsConfigurationActivity preferences: "cat-<id>" holds the
 * chosen category and "updated-<id>" a time in milliseconds.
 */
package lt.talrevio.readerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.talrevio.FeedTestBase;
import lt.talrevio.fcm.MyFirebaseInstanceIdService;
import lt.talrevio.fcm.MyFirebaseMessagingService;
import lt.talrevio.readerFree.widgets.WidgetNews;
import lt.talrevio.readerFree.widgets.WidgetNewsConfigurationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class PushAndWidgetTest extends FeedTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Holds every notification posted so far; tests read index 0, the first one.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Builds a data payload with all four keys; a null argument is stored as a null value.
	 */
	private static Map<String, String> push(String title, String body, String url, String sound) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", title);
		data.put("body", body);
		data.put("url", url);
		data.put("sound", sound);
		return data;
	}

	/** Opens the notification the way a tap does and returns the URL the reader then loads. */
	private String tap(Notification n) {
		// The saved intent is the one the content PendingIntent wraps, and it must target
		// ActivityBrowser.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityBrowser.class.getName(), open.getComponent().getClassName());
		ActivityBrowser b = start(ActivityBrowser.class, open);
		return shadowOf((WebView) b.findViewById(R.id.myweb)).getLastLoadedUrl();
	}

	@Test
	public void pushMessagePostsANotificationThatOpensItsUrl() {
		MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		s.onMessageReceived(new RemoteMessage(push("", "Svarbi žinia", "http://m.talrevio.lt/naujiena.asp?id=12", "1")));
		Notification n = notifications().get(0);
		assertEquals("talrevio.lt", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Svarbi žinia", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.sound);
		assertEquals("http://m.talrevio.lt/naujiena.asp?id=12", tap(n));
	}

	@Test
	public void pushBodyOfOneCharacterPostsNothingAndNoSoundUnlessAsked() {
		MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		s.onMessageReceived(new RemoteMessage(push("Antraštė", "x", "http://m.talrevio.lt/a", null)));
		assertTrue(notifications().isEmpty());
		s.onMessageReceived(new RemoteMessage(push("Antraštė", "ok", "http://m.talrevio.lt/a", "0")));
		assertEquals("Antraštė", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertNull(notifications().get(0).sound);
	}

	@Test
	public void tokenRefreshSubscribesToTheDefaultTopic() {
		FirebaseMessaging.getInstance().topics.clear();
		Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
		assertTrue(FirebaseMessaging.getInstance().topics.contains("default"));
	}

	@Test
	public void legacyPushBroadcastPostsANotificationThatOpensItsUrl() {
		Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Naujiena")
				.putExtra("title", "Skubu").putExtra("url", "http://m.talrevio.lt/naujiena.asp?id=4");
		new PushReceiver().onReceive(ctx, broadcast);
		Notification n = notifications().get(0);
		assertEquals("Skubu", n.extras.getString(Notification.EXTRA_TITLE));
		assertNull(n.sound);
		assertEquals("http://m.talrevio.lt/naujiena.asp?id=4", tap(n));
	}

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(ctx));
	}

	private static String shown(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Calls onReceive directly with an explicit intent carrying the widget id as "wid", then waits
	 * for the resulting update to be drawn.
	 */
	private void send(String action, int wid) throws InterruptedException {
		Intent i = new Intent(ctx, WidgetNews.class).setAction(action).putExtra("wid", wid);
		new WidgetNews().onReceive(ctx, i);
		drawn();
	}

	/** Waits for the widget updates, which run off the main thread, and for the broadcasts that start more. */
	private static void drawn() throws InterruptedException {
		// Each poll idles the main looper so posted work runs, then reports done only when no
		// thread named "MagentoBackground" is alive. A broadcast that starts another update
		// therefore keeps the wait going.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MagentoBackground"));
		});
	}

	@Test
	public void configuringAWidgetStoresTheCategoryDrawsItAndStartsTheAlarm() throws Exception {
		int wid = widgets().createWidget(WidgetNews.class, R.layout.widget_news);
		WidgetNewsConfigurationActivity c = start(WidgetNewsConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid));
		ListView list = c.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("TOP", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals("Politika", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

		list.performItemClick(null, 1, 1);
		drawn();
		assertEquals(101, ctx.getSharedPreferences(WidgetNewsConfigurationActivity.PREF_ID, 0).getInt("cat-" + wid, -1));
		assertEquals("Politika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(600000L, alarm.interval);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());

		assertTrue(start(WidgetNewsConfigurationActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void widgetShowsStepsRefreshesAndOpensTheArticle() throws Exception {
		// The category is stored for id 1 before creation, and the widget must get id 1, so the
		// stored category applies to it.
		ctx.getSharedPreferences(WidgetNewsConfigurationActivity.PREF_ID, 0).edit().putInt("cat-1", 1001).commit();
		int wid = widgets().createWidget(WidgetNews.class, R.layout.widget_news);
		assertEquals(1, wid);
		drawn();
		View w = widgets().getViewFor(wid);
		assertEquals("Politika: naujiena 1", shown(w, R.id.txt_title));
		assertEquals("TOP", shown(w, R.id.txt_cat));
		assertEquals(feed.article("1011").date, shown(w, R.id.txt_date));
		assertEquals(View.VISIBLE, w.findViewById(R.id.news_wrap).getVisibility());

		// Four nexts move from index 0 to index 4, the fifth TOP article.
		for (int i = 1; i <= 4; i++) send(WidgetNews.ACTION_NEXT, wid);
		assertEquals("Horoskopai: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		// index 5 is past the five TOP articles and shows the first; the next one wraps to 0
		send(WidgetNews.ACTION_NEXT, wid);
		assertEquals("Politika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		send(WidgetNews.ACTION_NEXT, wid);
		assertEquals("Politika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		send(WidgetNews.ACTION_NEXT, wid);
		assertEquals("Ekonomika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));

		// A NEWS_UPDATE sent soon after the last load must keep the current article and make no
		// request. REFRESH reloads once and returns to the first article, so the count rises by
		// exactly one.
		int loads = Collections.frequency(feed.requests, "/_ipad/top6.asp");
		send(WidgetNews.ACTION_NEWS_UPDATE, wid);
		assertEquals("Ekonomika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		send(WidgetNews.ACTION_REFRESH, wid);
		assertEquals("Politika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));
		assertEquals(loads + 1, Collections.frequency(feed.requests, "/_ipad/top6.asp"));

		send(WidgetNews.ACTION_NEXT, wid);
		// Back-dating "updated-<wid>" by ten minutes makes the next NEWS_UPDATE reload and reset
		// to the first article.
		ctx.getSharedPreferences(WidgetNewsConfigurationActivity.PREF_ID, 0).edit()
				.putLong("updated-" + wid, System.currentTimeMillis() - 10 * 60 * 1000).commit();
		send(WidgetNews.ACTION_NEWS_UPDATE, wid);
		assertEquals("Politika: naujiena 1", shown(widgets().getViewFor(wid), R.id.txt_title));

		// Clicking the title starts an intent with articleId "1011", which ActivityBrowser turns
		// into naujiena.asp?id=1011.
		widgets().getViewFor(wid).findViewById(R.id.txt_title).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1011", open.getStringExtra("articleId"));
		ActivityBrowser b = start(ActivityBrowser.class, open);
		assertEquals("http://m.talrevio.lt/naujiena.asp?id=1011", shadowOf((WebView) b.findViewById(R.id.myweb)).getLastLoadedUrl());
	}

	@Test
	public void widgetWithoutACategoryOrAConnectionShowsTheErrorPanel() throws Exception {
		int wid = widgets().createWidget(WidgetNews.class, R.layout.widget_news);
		drawn();
		View w = widgets().getViewFor(wid);
		assertEquals(View.VISIBLE, w.findViewById(R.id.error_wrap).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.news_wrap).getVisibility());
		assertEquals("Nepavyko užkrauti duomenų", shown(w, R.id.txt_error));

		ctx.getSharedPreferences(WidgetNewsConfigurationActivity.PREF_ID, 0).edit().putInt("cat-" + wid, 101).commit();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(WidgetNews.ACTION_REFRESH, wid);
		assertEquals("Nėra interneto ryšio", shown(widgets().getViewFor(wid), R.id.txt_error));
	}
}
