/*
 * Tests the photo gallery, the TV guide, settings and weather. gallery waits for
 * PhotoGalleryActivity to add its MediaScreen. texts gathers the text of every view with a given
 * id in a tree, so each gallery page's caption or counter appears once, in page order. Settings
 * written to the default shared preferences are read by screens started after them. Weather tests
 * count recorded feed requests to check reuse of loaded data across activity instances.
 */
package lt.talrevio.readerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.talrevio.FeedTestBase;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.layout.MediaScreen;
import lt.talrevio.layout.ModalPopup;

import org.junit.Test;

public class ScreensTest extends FeedTestBase {

	/**
	 * Every matching view is cast to TextView, so the id must belong to text views only.
	 */
	private static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		List<View> found = new ArrayList<View>();
		collect(v, id, found);
		for (View f : found) out.add(((TextView) f).getText().toString());
		return out;
	}

	/**
	 * Visits depth-first, a parent before its children, which keeps the results in layout order.
	 */
	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id) found.add(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
	}

	/**
	 * The gallery adds its MediaScreen after loading, so the wrapper is polled until it has a
	 * first child.
	 */
	private static MediaScreen gallery(PhotoGalleryActivity g) throws Exception {
		LinearLayout wrap = g.findViewById(R.id.media_wrap);
		waitFor(() -> wrap.getChildCount() > 0);
		return (MediaScreen) wrap.getChildAt(0);
	}

	@Test
	public void photoNewsGridOpensTheGalleryAtTheTappedPhoto() throws Exception {
		FotoListActivity f = fromDashboard(R.id.button_foto, FotoListActivity.class);
		GridView grid = f.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("FOTODIENA", text(f, R.id.main_header_title));
		grid.performItemClick(null, 2, 2);

		PhotoGalleryActivity g = follow(f, PhotoGalleryActivity.class);
		MediaScreen ms = gallery(g);
		assertEquals(2, ms.activeFeature);
		assertEquals(List.of("1/4", "2/4", "3/4", "4/4"), texts(ms, R.id.media_item_count));
		assertEquals("Nuotraukos aprašas 3", texts(ms, R.id.media_item_info).get(2));

		long t = SystemClock.uptimeMillis();
		ms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		ms.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(g.isFinishing());
	}

	@Test
	public void articleImageStripOpensTheArticleGallery() throws Exception {
		ArticleActivity a = horoscopes();
		LinearLayout strip = a.findViewById(R.id.media_wrap);
		MediaScreen screen = (MediaScreen) strip.getChildAt(0);
		// a slow drag to the right is no tap
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50 + i * 40, 50, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The strip's first page is clicked directly; it must open the article's gallery with two
		// captioned photos.
		View page = ((LinearLayout) screen.getChildAt(0)).getChildAt(0);
		page.performClick();

		MediaScreen ms = gallery(follow(a, PhotoGalleryActivity.class));
		assertEquals(List.of("Horoskopai: naujiena 1 nuotrauka 1", "Horoskopai: naujiena 1 nuotrauka 2"), texts(ms, R.id.media_item_info));
		assertEquals(List.of("1/2", "2/2"), texts(ms, R.id.media_item_count));
	}

	@Test
	public void tvShowsWhatIsOnAndAStationsProgrammeForADay() throws Exception {
		feed.shows.get(1).type = "";
		TVActivity tv = fromDashboard(R.id.button_tv, TVActivity.class);
		ListView lv = tv.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 6);
		// a show without a type, bound to a row that showed another show, shows no type
		View recycled = lv.getAdapter().getView(1, null, lv);
		assertEquals("", ((TextView) lv.getAdapter().getView(2, recycled, lv).findViewById(R.id.subtitle)).getText().toString());
		assertEquals("TV DABAR", text(tv, R.id.subheader_title));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 6; i++) titles.add(((RowObject) lv.getAdapter().getItem(i)).title);
		// Euronews has nothing on now, so it gets no row
		assertEquals(List.of("LRT", "LRT rytas " + feed.days[0], "LRT žinios " + feed.days[0], "TV3", "TV3 rytas " + feed.days[0],
				"TV3 žinios " + feed.days[0]), titles);

		// The stations popup lists 3 stations. Index 1 opens an options popup titled TV3, and its
		// day button starts a new TVActivity for feed.days[2].
		tv.findViewById(R.id.button_tv_stations).performClick();
		ModalPopup stations = (ModalPopup) body(tv).getChildAt(body(tv).getChildCount() - 1);
		ListView sl = stations.findViewById(R.id.list_view);
		assertEquals(3, sl.getAdapter().getCount());
		sl.performItemClick(null, 1, 1);
		ModalPopup options = (ModalPopup) body(tv).getChildAt(body(tv).getChildCount() - 1);
		assertEquals("TV3", ((TextView) options.findViewById(R.id.title)).getText().toString());
		options.findViewById(R.id.button_tv_nextnextday).performClick();

		TVActivity day = follow(tv, TVActivity.class);
		ListView dl = day.findViewById(R.id.list);
		waitFor(() -> dl.getAdapter().getCount() == 3);
		// Converts the yyyyMMdd day to yyyy-MM-dd, the form used in the header.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyyMMdd").parse(feed.days[2]));
		assertEquals("TV3, " + date, text(day, R.id.subheader_title));
		assertEquals("TV3 žinios " + feed.days[2], ((RowObject) dl.getAdapter().getItem(2)).title);
	}

	@Test
	public void settingsChangeTheWeatherCityAndWhatArticlesAndListsShow() throws Exception {
		SettingsActivity s = fromDashboard(R.id.button_settings, SettingsActivity.class);
		ListPreference country = (ListPreference) s.findPreference("weatherCountry");
		ListPreference city = (ListPreference) s.findPreference("weatherCity");
		assertEquals(3, country.getEntries().length);
		assertEquals("Vilnius", city.getTitle());
		assertEquals(5, city.getEntries().length);

		country.getOnPreferenceChangeListener().onPreferenceChange(country, "2");
		assertEquals(List.of("Ryga", "Daugpilis"), List.of(city.getEntries()[0].toString(), city.getEntries()[1].toString()));
		assertEquals("Latvija", country.getTitle());
		assertEquals("11", PreferenceManager.getDefaultSharedPreferences(s).getString("weatherCity", null));

		PreferenceManager.getDefaultSharedPreferences(s).edit().putString("articleTextSize", "22").putBoolean("showArticleImages", false)
				.putBoolean("showListImages", false).commit();
		ArticleActivity a = horoscopes();
		TextView body = a.findViewById(R.id.article_view);
		// 22 sp is converted to pixels with the display metrics and compared with a tolerance of
		// 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, a.getResources().getDisplayMetrics()), body.getTextSize(), 0.01);
		assertEquals(View.GONE, a.findViewById(R.id.media_wrap).getVisibility());

		a.findViewById(R.id.button_articles).performClick();
		ArticleListActivity l = follow(a, ArticleListActivity.class);
		ListView lv = l.findViewById(R.id.list_view);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_wrap).getVisibility());
	}

	@Test
	public void weatherShowsTheForecastOfTheChosenCityAndReloadsOnlyForAnother() throws Exception {
		WeatherActivity w = fromDashboard(R.id.button_weather, WeatherActivity.class);
		ListView lv = w.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("ORAI", text(w, R.id.main_header_title));
		assertEquals("VILNIUS", text(w, R.id.subheader_title));
		assertEquals(3, lv.getAdapter().getCount());
		String first = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text1)).getText().toString();
		assertEquals(feed.days[0] + "  1° / -4°  debesuota", first);

		WeatherActivity again = start(WeatherActivity.class, new android.content.Intent());
		waitFor(() -> "VILNIUS".equals(text(again, R.id.subheader_title)));
		assertEquals(1, Collections.frequency(feed.requests, "/_ixml/cache_orai_xml.asp"));

		PreferenceManager.getDefaultSharedPreferences(w).edit().putString("weatherCity", "2").commit();
		WeatherActivity kaunas = start(WeatherActivity.class, new android.content.Intent());
		waitFor(() -> "KAUNAS".equals(text(kaunas, R.id.subheader_title)));
		assertEquals(2, Collections.frequency(feed.requests, "/_ixml/cache_orai_xml.asp"));
	}

	@Test
	public void weatherOfACityTheFeedDoesNotKnowToastsTheFailure() throws Exception {
		ArticleActivity a = horoscopes();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("weatherCity", "22").commit();
		WeatherActivity w = start(WeatherActivity.class, new android.content.Intent());
		waitFor(() -> "Nepavyko užkrauti duomenų.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) w.findViewById(R.id.list)).getAdapter());
	}
}
