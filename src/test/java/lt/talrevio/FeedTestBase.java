package lt.talrevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import lt.talrevio.common.AppSettings;
import lt.talrevio.data.mine.DataStore;
import lt.talrevio.feed.FeedServer;
import lt.talrevio.readerFree.ArticleActivity;
import lt.talrevio.readerFree.R;
import lt.talrevio.readerFree.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the feed stand-in for each test and points the app's HTTP at it; the app starts as a
 * fresh process would, with no data store or settings loaded yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {
	protected FeedServer feed;

	@Before
	public void startFeed() throws Exception {
		feed = new FeedServer();
		// Plain HTTP is sent through the local feed as a proxy, so the app's URLs need no change.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// feed.start() gives the port the proxy settings point at.
		System.setProperty("http.proxyPort", String.valueOf(feed.start()));
		// Static fields holding their own class are cleared, so no DataStore or AppSettings loaded
		// in an earlier test carries over.
		for (Class<?> c : new Class<?>[] { DataStore.class, AppSettings.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	/** Runs the main looper until cond holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 1000 rounds of 10 ms make the ten-second limit. Each round idles the main looper so
		// posted work runs.
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle lets work posted in the final round count before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", cond.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the activity that from asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> c) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// asSubclass throws ClassCastException if the started activity isn't a c.
		return start((Class<T>) Class.forName(next.getComponent().getClassName()).asSubclass(c), next);
	}

	/** The text of view id, or null while the screen has no such view. */
	protected static String text(Activity a, int id) {
		TextView tv = a.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	protected static boolean shown(View v) {
		// Visible alone isn't enough: the view must also still be attached to a parent.
		return v != null && v.getVisibility() == View.VISIBLE && v.getParent() != null;
	}

	/** The horoscopes screen, the screen that offers the dashboard, loaded. */
	protected static ArticleActivity horoscopes() throws Exception {
		SearchActivity host = start(SearchActivity.class, new Intent());
		host.gotoHoroscopes();
		ArticleActivity a = follow(host, ArticleActivity.class);
		// The title shows the first news item once loading has finished.
		waitFor(() -> "Horoskopai: naujiena 1".equals(text(a, R.id.article_title)));
		return a;
	}

	/** Opens the dashboard of a menu screen and starts the screen its button leads to. */
	protected static <T extends Activity> T fromDashboard(int button, Class<T> c) throws Exception {
		ArticleActivity a = horoscopes();
		a.findViewById(R.id.button_grid).performClick();
		a.findViewById(button).performClick();
		return follow(a, c);
	}

	protected static ViewGroup body(Activity a) {
		return (ViewGroup) a.findViewById(R.id.body);
	}
}
