/*
 * Tests the in-app web browser screen under Robolectric, one user-visible behaviour per test. Each
 * test opens ActivityBrowser with an intent and keeps its WebView, the WebView's client and the
 * JavaScript interface registered as HTMLOUT. It then drives those objects directly, as the page
 * and the user would. The results are read back from Robolectric shadows: the last loaded URL or
 * data, started intents, toasts, dialogs and view state. Since Robolectric runs no page
 * JavaScript, each test checks the javascript: URL the activity loads and then calls the interface
 * method itself with the values the page would pass.
 */
package lt.talrevio.readerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import lt.talrevio.FeedTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class WebReaderTest extends FeedTestBase {
	/**
	 * An article URL in the naujiena.asp?id= form: the tests that start on it expect the page to
	 * be shareable and savable.
	 */
	private static final String ARTICLE = "http://m.talrevio.lt/naujiena.asp?id=77";
	/**
	 * Minimal article markup with the headline and content blocks the save test expects to be
	 * parsed, so the result can be checked piece by piece.
	 */
	private static final String PAGE = "<html><head><title>x</title></head><body><div class='news-page-headline'><h1>Ežero naujiena</h1>"
			+ "<h3>2026-12-12 09:00</h3></div><div class='news-page-content'><p>Pirmas.</p></div></body></html>";

	private ActivityBrowser browser;
	private WebView web;
	private WebViewClient client;
	private ActivityBrowser.MyJavaScriptInterface page;

	/**
	 * Starts a fresh activity each call and refreshes all four fields. A test may therefore call
	 * it again to start over, and later checks then see only the new WebView.
	 */
	private void open(Intent intent) {
		browser = start(ActivityBrowser.class, intent);
		web = browser.findViewById(R.id.myweb);
		client = shadowOf(web).getWebViewClient();
		page = (ActivityBrowser.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT");
	}

	/**
	 * Pops the next started intent from the shadow queue, so successive calls return intents in
	 * start order and null once none remain.
	 */
	private Intent started() {
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void followsNewIntentsAndStartsAtTheSiteForANonWebUrl() {
		// An empty intent is enough here; the URL under test arrives through onNewIntent and must
		// be loaded into the same WebView.
		open(new Intent());
		browser.onNewIntent(new Intent().putExtra("url", "http://m.talrevio.lt/kita"));
		assertEquals("http://m.talrevio.lt/kita", shadowOf(web).getLastLoadedUrl());

		// A URL that is not http is expected to fall back to the site's home page.
		open(new Intent().putExtra("url", "ftp://elsewhere.example/x"));
		assertEquals("http://m.talrevio.lt", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void analyticsRecordsTheActivityStartAndStop() {
		EasyTracker tracker = EasyTracker.getInstance(null);
		// Clearing first makes index 0 this activity's start hit rather than one left by another
		// test.
		tracker.hits.clear();
		// setup() drives create, start and resume, and pause().stop() then produces the stop hit
		// checked last.
		ActivityController<ActivityBrowser> c = Robolectric.buildActivity(ActivityBrowser.class).setup();
		c.pause().stop();
		assertEquals("start", tracker.hits.get(0).get("activity"));
		assertEquals("stop", tracker.hits.get(tracker.hits.size() - 1).get("activity"));
	}

	@Test
	public void backSkipsRepeatedEntriesOfTheSameUrl() {
		open(new Intent());
		// History ends a, b, b with the current entry on the second b. One goBack would stay on
		// the same URL, so two calls are expected, landing on a.
		for (String u : new String[] { "http://m.talrevio.lt/a", "http://m.talrevio.lt/b", "http://m.talrevio.lt/b" })
			shadowOf(web).pushEntryToHistory(u);
		browser.findViewById(R.id.btn_back).performClick();
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertEquals("http://m.talrevio.lt/a", web.copyBackForwardList().getCurrentItem().getUrl());
		browser.findViewById(R.id.btn_forward).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// nothing to go back to: BACK finishes the screen
		open(new Intent());
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void toolbarReloadsSharesAndOpensTheExternalBrowser() {
		open(new Intent().putExtra("url", ARTICLE));
		browser.findViewById(R.id.btn_reload).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		browser.findViewById(R.id.btn_share).performClick();
		// The started intent is a chooser, so the real share intent is read from its EXTRA_INTENT.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ARTICLE, share.getStringExtra(Intent.EXTRA_TEXT));

		browser.findViewById(R.id.btn_open_browser).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An AlertDialog delivers button clicks through the main looper's message queue, so the
		// looper is drained before checking for the started intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ARTICLE, view.getDataString());

		// A page loaded from a data: URL has no web address to hand to an external browser, so
		// only a toast is expected.
		web.loadUrl("data:text/html,saved");
		browser.findViewById(R.id.btn_open_browser).performClick();
		assertEquals("Negalima atidaryti šio puslapio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyKeepsOneRowPerUrlNewestFirstAndLoadsTheTappedPage() throws Exception {
		open(new Intent());
		client.onPageFinished(web, "http://m.talrevio.lt/a");
		// Finishing a page injects this call rather than saving directly; the test supplies the
		// title and URL the page script would have passed.
		assertEquals("javascript:HTMLOUT.saveToHistory(document.title, document.URL);", shadowOf(web).getLastLoadedUrl());
		page.saveToHistory("Pirmas", "http://m.talrevio.lt/a");
		page.saveToHistory("Antras", "http://m.talrevio.lt/b");
		Thread.sleep(1100); // times are kept in seconds
		// Same URL as the first entry, now newer: it must replace that row and sort first.
		page.saveToHistory("Pirmas vėl", "http://m.talrevio.lt/a");
		// The title x is expected not to appear: with three URLs saved, the list must show only
		// two rows.
		page.saveToHistory("x", "http://m.talrevio.lt/no-title");

		browser.findViewById(R.id.btn_history).performClick();
		ListView list = browser.findViewById(R.id.pop_list);
		// The list fills asynchronously, so the test waits for the row count instead of reading it
		// at once.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Pirmas vėl", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		// Row 1 is the older b entry, so it must load b and close the popup.
		list.performItemClick(null, 1, 1);
		assertEquals("http://m.talrevio.lt/b", shadowOf(web).getLastLoadedUrl());
		assertNull(browser.findViewById(R.id.popup_history));

		browser.findViewById(R.id.btn_history).performClick();
		browser.findViewById(R.id.btn_close_popup).performClick();
		assertNull(browser.findViewById(R.id.popup_history));
		browser.findViewById(R.id.btn_history).performClick();
		// With the popup open, BACK must close it and must not finish the screen.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(browser.findViewById(R.id.popup_history));
		assertFalse(browser.isFinishing());
	}

	@Test
	public void savedArticlesAreParsedFromThePageShownFromDataAndDeleted() throws Exception {
		open(new Intent().putExtra("url", ARTICLE));
		// Starting an article page is what makes the save button on the popup visible.
		client.onPageStarted(web, ARTICLE, null);
		browser.findViewById(R.id.btn_save).performClick();
		View save = browser.findViewById(R.id.btn_save_article);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		assertEquals("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML, document.URL);", shadowOf(web).getLastLoadedUrl());
		// Passes the whole page source as the injected script would. PAGE's headline and content
		// are then stored as one saved article titled from its h1.
		page.processHTML(PAGE, ARTICLE);

		ListView list = browser.findViewById(R.id.pop_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ežero naujiena", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, 0, 0);
		// A saved article is shown from stored data through loadDataWithBaseURL, not by loading
		// its URL.
		String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The expected body is the h1 headline, then the h3 date, then the content div's inner
		// HTML wrapped in one more p element.
		assertTrue(shown, shown.contains("<h1>Ežero naujiena</h1><h3>2026-12-12 09:00</h3><p><p>Pirmas.</p></p>"));

		browser.findViewById(R.id.btn_save).performClick();
		// Long-pressing row 0 asks for confirmation; the positive button deletes it, leaving an
		// empty list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void onlyArticlePagesCanBeSaved() {
		open(new Intent());
		// The home page is not an article, so the save button stays GONE. Clicking it anyway gives
		// only a toast.
		client.onPageStarted(web, "http://m.talrevio.lt", null);
		browser.findViewById(R.id.btn_save).performClick();
		assertEquals(View.GONE, browser.findViewById(R.id.btn_save_article).getVisibility());
		browser.findViewById(R.id.btn_save_article).performClick();
		assertEquals("Negalima išsaugoti šio puslapio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksAreRoutedByKind() {
		open(new Intent());
		// The live2 path must open the video player with live extra 2 and be consumed, returning
		// true.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://tv.talrevio.lt/live2/xxxxx"));
		Intent live = started();
		assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(2, live.getIntExtra("live", 0));

		// Each link kind below is expected to start its own intent. Mail and phone links arrive
		// wrapped in a chooser, hence the EXTRA_INTENT read.
		client.shouldOverrideUrlLoading(web, "http://cdn.example.com/clip.mp4");
		assertEquals("video/*", started().getType());
		client.shouldOverrideUrlLoading(web, "mailto:redakcija@talrevio.lt?subject=Labas");
		assertEquals(Intent.ACTION_SEND, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		client.shouldOverrideUrlLoading(web, "tel:+37060000000");
		assertEquals(Intent.ACTION_DIAL, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		client.shouldOverrideUrlLoading(web, "http://adclick.g.doubleclick.net/aclk?sa=1");
		assertEquals("http://adclick.g.doubleclick.net/aclk?sa=1", started().getDataString());
		// A redirect whose target is the site is opened outside the app with ACTION_VIEW.
		client.shouldOverrideUrlLoading(web, "http://out.example.com/r?to=www.talrevio.lt/x");
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		// An unknown external host starts nothing and only shows a toast naming the URL.
		client.shouldOverrideUrlLoading(web, "http://www.example.com/page");
		assertEquals("Nepavyko atverti: http://www.example.com/page", ShadowToast.getTextOfLatestToast());

		// A site link stays in the WebView. The earlier intents were all popped, so null here
		// means this one started no activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.talrevio.lt/naujiena.asp?id=9"));
		assertEquals("http://m.talrevio.lt/naujiena.asp?id=9", shadowOf(web).getLastLoadedUrl());
		assertNull(started());
	}

	@Test
	public void adServiceUrlsMatchOnlyNearTheStart() {
		open(new Intent());
		// Ad hosts must match at the start of the URL. The third case has the ad host only inside
		// the query and must not match; null is rejected without throwing.
		assertTrue(browser.isAdServiceClick("https://googleads.g.doubleclick.net/pagead/aclk?x"));
		assertTrue(browser.isAdServiceClick("http://m.talrevio.lt/forma?view=ivedimo_forma"));
		assertFalse(browser.isAdServiceClick("http://m.talrevio.lt/go?to=adclick.g.doubleclick.net/aclk"));
		assertFalse(browser.isAdServiceClick(null));
	}

	@Test
	public void aFailedSitePageShowsTheErrorPopupThatReloads() {
		open(new Intent());
		// Code -2 is WebViewClient.ERROR_HOST_LOOKUP. For a site URL the error popup shows the
		// failed URL and hides the WebView.
		client.onReceivedError(web, -2, "host lookup", "http://m.talrevio.lt/naujiena.asp?id=3");
		assertEquals("http://m.talrevio.lt/naujiena.asp?id=3", text(browser, R.id.fail_url));
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals("Nepavyko užkrauti puslapio", ShadowToast.getTextOfLatestToast());

		((View) browser.findViewById(R.id.error_title).getParent()).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertNull(browser.findViewById(R.id.error_title));
		assertEquals(View.VISIBLE, web.getVisibility());

		// A failure on a URL outside the site, such as an ad, must not bring the popup back.
		client.onReceivedError(web, -2, "host lookup", "http://ads.example.com/banner");
		assertNull(browser.findViewById(R.id.error_title));
	}

	@Test
	public void liveStreamPlaysTheChosenStreamAndClosesTheDialogWhenPrepared() {
		// With stream set, live 2 selects the second live stream, and a dialog shows until the
		// video is prepared.
		VideoPlayerActivity v = start(VideoPlayerActivity.class, new Intent().putExtra("stream", true).putExtra("live", 2));
		ShadowVideoView video = shadowOf((android.widget.VideoView) v.findViewById(R.id.video));
		assertEquals("rtsp://ss1n.news.example:80/live/live2", video.getVideoURIString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Preparation must both dismiss the dialog and start playback.
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		v = start(VideoPlayerActivity.class, new Intent().putExtra("stream", true).putExtra("live", 1));
		// Live 1 is expected to play the stream URL kept in DataStore.
		assertEquals(lt.talrevio.data.mine.DataStore.streamURL, shadowOf((android.widget.VideoView) v.findViewById(R.id.video)).getVideoURIString());
	}
}
