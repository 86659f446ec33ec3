/*
 * Drives the native reader screens against the feed from FeedTestBase: popular, video, category,
 * paper, starred and search lists, the article screen, and popups laid over a screen's body. Each
 * test starts a host activity and navigates by a goto call, a button click or a row click. It then
 * uses follow to get the activity that was started and waitFor to poll until the asynchronous load
 * has filled a list or header. Row content is read through the adapter's getView and getItem, so
 * assertions see what the list would bind. Some tests mark feed paths as failing or count recorded
 * requests to check error toasts and search guarding.
 */
package lt.talrevio.readerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.FeedTestBase;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.layout.ModalPopup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NativeReaderTest extends FeedTestBase {

	private static ListView list(android.app.Activity a) {
		return a.findViewById(R.id.list_view);
	}

	/**
	 * Binds a fresh row for pos with no convert view and reads its R.id.title text, so the result
	 * does not depend on rows already on screen.
	 */
	private static String rowTitle(ListView lv, int pos) {
		View row = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The cast assumes every adapter item is a RowObject, including ad and category rows.
	 */
	private static RowObject row(ListView lv, int pos) {
		return (RowObject) lv.getAdapter().getItem(pos);
	}

	/**
	 * Goes through SearchActivity.gotoArticleList, the app's own entry point, and returns the
	 * ArticleListActivity it started.
	 */
	private ArticleListActivity openList(ArticleTag tag) throws Exception {
		SearchActivity host = start(SearchActivity.class, new Intent());
		host.gotoArticleList(tag);
		return follow(host, ArticleListActivity.class);
	}

	/**
	 * Opens the list for parent 10, category 101 and waits for its four rows. It clicks each row
	 * whose article sid equals id, skipping rows with no article such as an ad row. It then waits
	 * until the article title is non-empty, because the article text loads after the activity
	 * starts.
	 */
	private ArticleActivity openArticle(String id) throws Exception {
		ArticleTag tag = new ArticleTag();
		tag.parentId = 10;
		tag.categoryId = 101;
		ArticleListActivity l = openList(tag);
		ListView lv = list(l);
		// Clicking before the asynchronous load finishes would find no rows, so the count is
		// polled first.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (row(lv, i).art != null && row(lv, i).art.sid.equals(id)) lv.performItemClick(null, i, i);
		ArticleActivity a = follow(l, ArticleActivity.class);
		waitFor(() -> text(a, R.id.article_title) != null && text(a, R.id.article_title).length() > 0);
		return a;
	}

	/**
	 * The ad row sits at position 1, so the second article is at position 2. Clicking it must
	 * start ArticleActivity with a tag whose articleId is "902".
	 */
	@Test
	public void popularListShowsArticlesWithAnAdRowAfterTheFirstAndOpensOne() throws Exception {
		SearchActivity host = start(SearchActivity.class, new Intent());
		host.gotoPopArticles();
		ArticleListActivity l = follow(host, ArticleListActivity.class);
		ListView lv = list(l);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("POPULIARIAUSI", text(l, R.id.subheader_title));
		assertEquals("Skaitomiausia naujiena 1", rowTitle(lv, 0));
		assertEquals(RowObject.TYPE_AD, row(lv, 1).type);
		assertEquals("Skaitomiausia naujiena 2", rowTitle(lv, 2));

		lv.performItemClick(null, 2, 2);
		// Only the intent is inspected here; the article activity is not run.
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("902", ((ArticleTag) next.getParcelableExtra("tag")).articleId);
	}

	/**
	 * The block's first row is its heading. The category row is found by type and title, and the
	 * loop keeps the position of the last match. Next then switches the same list to the following
	 * category in the block.
	 */
	@Test
	public void videoListFromTheDashboardShowsTheBlockAndOpensACategory() throws Exception {
		ArticleListActivity l = fromDashboard(R.id.button_video, ArticleListActivity.class);
		ListView lv = list(l);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals("ŽINIOS", rowTitle(lv, 0));
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (row(lv, i).type == RowObject.TYPE_CATEGORY && "Žinių reportažai".equals(row(lv, i).title)) pos = i;
		lv.performItemClick(null, pos, pos);

		ArticleListActivity cat = follow(l, ArticleListActivity.class);
		ListView clv = list(cat);
		// Three rows for this category: the asserted title at row 0 shows it begins with an
		// article, not a heading.
		waitFor(() -> clv.getAdapter().getCount() == 3);
		assertEquals("ŽINIŲ REPORTAŽAI", text(cat, R.id.subheader_title));
		assertEquals("Žinių reportažai: vaizdo įrašas 1", rowTitle(clv, 0));
		cat.findViewById(R.id.button_next).performClick();
		waitFor(() -> "LAIDOS".equals(text(cat, R.id.subheader_title)));
		assertEquals("LAIDOS", rowTitle(clv, 0));
	}

	/**
	 * Category 102 under parent 10. Next followed by prev must return to the starting header. The
	 * sections popup lists 6 sections, and index 3 opens a new list activity for EUROPA.
	 */
	@Test
	public void prevAndNextStepThroughTheBlockAndTheSectionsPopupOpensACategoryByIndex() throws Exception {
		ArticleTag tag = new ArticleTag();
		tag.parentId = 10;
		tag.categoryId = 102;
		ArticleListActivity l = openList(tag);
		waitFor(() -> "EKONOMIKA".equals(text(l, R.id.subheader_title)));
		l.findViewById(R.id.button_next).performClick();
		waitFor(() -> "POLITIKA".equals(text(l, R.id.subheader_title)));
		l.findViewById(R.id.button_prev).performClick();
		waitFor(() -> "EKONOMIKA".equals(text(l, R.id.subheader_title)));
		l.findViewById(R.id.button_rubrikos).performClick();
		// Popups are read as the body's last child, which relies on a popup being added on top of
		// the existing children.
		ModalPopup sections = (ModalPopup) body(l).getChildAt(body(l).getChildCount() - 1);
		assertEquals("Naujienų rubrikos", ((TextView) sections.findViewById(R.id.popup_title)).getText().toString());
		ListView sl = sections.findViewById(R.id.list_view);
		assertEquals(6, sl.getAdapter().getCount());
		sl.performItemClick(null, 3, 3);

		ArticleListActivity europe = follow(l, ArticleListActivity.class);
		waitFor(() -> "EUROPA".equals(text(europe, R.id.subheader_title)));
		assertEquals("Europa: naujiena 1", rowTitle(list(europe), 0));
		europe.findViewById(R.id.button_next).performClick();
		waitFor(() -> "AZIJA".equals(text(europe, R.id.subheader_title)));
		// In the Asia list, position 2 opens the second article, since an ad row occupies position
		// 1.
		list(europe).performItemClick(null, 2, 2);
		ArticleActivity a = follow(europe, ArticleActivity.class);
		waitFor(() -> "Azija: naujiena 2".equals(text(a, R.id.article_title)));
	}

	/**
	 * A video category (type 3, parent 2, category 2525). Its first row opens an article with the
	 * hover overlay visible and the VideoView set to the mp4 URL; tapping the hover image starts
	 * VideoPlayerActivity.
	 */
	@Test
	public void videoArticleShowsItsHoverImageThatOpensThePlayer() throws Exception {
		ArticleTag tag = new ArticleTag();
		tag.type = 3;
		tag.parentId = 2;
		tag.categoryId = 2525;
		ArticleListActivity l = openList(tag);
		ListView lv = list(l);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 0, 0);
		ArticleActivity a = follow(l, ArticleActivity.class);
		waitFor(() -> "Pokalbių laida: vaizdo įrašas 1".equals(text(a, R.id.article_title)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_hover).getVisibility());
		assertEquals("http://video.news.example/8025251.mp4",
				shadowOf((android.widget.VideoView) a.findViewById(R.id.video)).getVideoURIString());
		a.findViewById(R.id.video_hover_image).performClick();
		VideoPlayerActivity player = follow(a, VideoPlayerActivity.class);
		// a stream that fails to load closes the loading dialog
		shadowOf((android.widget.VideoView) player.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// gotoVideo called from the article screen is expected to start another ArticleActivity,
		// not the player.
		a.gotoVideo(tag);
		assertEquals(ArticleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A paper section is first requested by index 2 and must still load and get dated rows. The
	 * full paper then opens on LIETUVA. Prev gives KULTŪRA, next gives LIETUVA back, and a second
	 * next reaches the starred-articles header.
	 */
	@Test
	public void prevAndNextStepThroughThePaperSectionsAndWrap() throws Exception {
		// a section asked for by its tag before the paper is loaded
		ArticleTag culture = new ArticleTag();
		culture.type = 2;
		culture.categoryIndex = 2;
		ArticleListActivity c = openList(culture);
		waitFor(() -> "KULTŪRA".equals(text(c, R.id.subheader_title)));
		// days[0] holds eight digits (year, month, day). They are rejoined with dashes after the
		// fourth and sixth digits, the form the row's article date must take.
		String day = feed.days[0].substring(0, 4) + "-" + feed.days[0].substring(4, 6) + "-" + feed.days[0].substring(6);
		assertEquals(day, row(list(c), 0).art.date);

		SearchActivity host = start(SearchActivity.class, new Intent());
		host.gotoPaper();
		ArticleListActivity l = follow(host, ArticleListActivity.class);
		waitFor(() -> "LIETUVA".equals(text(l, R.id.subheader_title)));
		assertEquals("Lietuva: dienraščio straipsnis 1", rowTitle(list(l), 0));

		l.findViewById(R.id.button_prev).performClick();
		waitFor(() -> "KULTŪRA".equals(text(l, R.id.subheader_title)));
		list(l).performItemClick(null, 2, 2);
		ArticleActivity a = follow(l, ArticleActivity.class);
		waitFor(() -> "Kultūra: dienraščio straipsnis 2".equals(text(a, R.id.article_title)));
		// The list activity's buttons still switch sections while the opened article exists.
		l.findViewById(R.id.button_next).performClick();
		waitFor(() -> "LIETUVA".equals(text(l, R.id.subheader_title)));
		l.findViewById(R.id.button_next).performClick();
		waitFor(() -> "PAŽYMĖTI STRAIPSNIAI".equals(text(l, R.id.subheader_title)));
	}

	/**
	 * Article 1011's body must start with the date, an author line, a blank line and the first
	 * paragraph indented by a tab. Its comment and gallery counts come from the feed. Next loads
	 * 1012, which has one comment and shares its title with a link built from its id.
	 */
	@Test
	public void articleShowsItsTextImagesAndStepsThroughTheCategory() throws Exception {
		ArticleActivity a = openArticle("1011");
		assertEquals("Politika: naujiena 1", text(a, R.id.article_title));
		String body = text(a, R.id.article_view);
		assertTrue(body, body.startsWith(feed.article("1011").date + "\nRedakcija\n\n\tPolitika: naujiena 1. Pirma pastraipa"));
		assertEquals("0", text(a, R.id.comment_count));
		assertEquals("NAUJIENOS", text(a, R.id.main_header_title));
		assertEquals("POLITIKA", text(a, R.id.article_subheader_title));
		assertEquals("Galerija (2)", text(a, R.id.media_item_count));

		a.findViewById(R.id.button_next).performClick();
		waitFor(() -> "Politika: naujiena 2".equals(text(a, R.id.article_title)));
		assertEquals("1", text(a, R.id.comment_count));

		a.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Politika: naujiena 2\nhttp://www.news.example/-1012-.htm", share.getStringExtra(Intent.EXTRA_TEXT));

		// the next article fails to load; the star of the article shown before does nothing
		feed.failing.add("/_ixml/str.asp");
		// The star view is captured before the failing load, so the later click hits the button
		// that belonged to the article shown before.
		View star = a.findViewById(R.id.button_star);
		a.findViewById(R.id.button_next).performClick();
		waitFor(() -> "Nepavyko užkrauti duomenų.".equals(ShadowToast.getTextOfLatestToast()));
		star.performClick();
	}

	/**
	 * Starring 1011 and then 1012 must list the newer at row 0 and the older at row 2 in the
	 * starred list (parent 1001, category 1002). Clicking 1012's star again unstars it, and a
	 * reopened list has two rows with 1011 first.
	 */
	@Test
	public void starredArticlesListNewestFirstAndUnstarringRemovesThem() throws Exception {
		openArticle("1011").findViewById(R.id.button_star).performClick();
		ArticleActivity second = openArticle("1012");
		second.findViewById(R.id.button_star).performClick();

		ArticleTag fav = new ArticleTag();
		fav.parentId = 1001;
		fav.categoryId = 1002;
		ArticleListActivity l = openList(fav);
		waitFor(() -> list(l).getAdapter().getCount() == 3);
		assertEquals("Politika: naujiena 2", rowTitle(list(l), 0));
		assertEquals("Politika: naujiena 1", rowTitle(list(l), 2));

		second.findViewById(R.id.button_star).performClick();
		ArticleListActivity after = openList(fav);
		waitFor(() -> list(after).getAdapter().getCount() == 2);
		assertEquals("Politika: naujiena 1", rowTitle(list(after), 0));
	}

	@Test
	public void searchListsMatchesAndOpensTheArticle() throws Exception {
		SearchActivity s = start(SearchActivity.class, new Intent());
		((EditText) s.findViewById(R.id.search_input)).setText("  Ekonomika ");
		s.findViewById(R.id.btn_start_search).performClick();
		ListView lv = list(s);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("Ekonomika: naujiena 1", rowTitle(lv, 0));
		assertEquals(RowObject.TYPE_AD, row(lv, 1).type);

		lv.performItemClick(null, 2, 2);
		ArticleActivity a = follow(s, ArticleActivity.class);
		waitFor(() -> "Ekonomika: naujiena 2".equals(text(a, R.id.article_title)));
		assertEquals("PAIEŠKA: EKONOMIKA", text(a, R.id.article_subheader_title));
	}

	@Test
	public void searchRefusesShortQueriesAndASecondSearchWhileOneRuns() throws Exception {
		SearchActivity s = start(SearchActivity.class, new Intent());
		EditText in = s.findViewById(R.id.search_input);
		in.setText(" abc ");
		s.findViewById(R.id.btn_start_search).performClick();
		assertEquals("Paieškos žodis per trumpas", ShadowToast.getTextOfLatestToast());
		assertTrue(feed.requests.isEmpty());

		in.setText("Azija");
		s.findViewById(R.id.btn_start_search).performClick();
		// Polls up to 500 times at 10 ms, about five seconds, so the second click lands while the
		// search is running.
		for (int i = 0; i < 500 && !feed.requests.contains("/m_search.asp"); i++) Thread.sleep(10);
		s.findViewById(R.id.btn_start_search).performClick();
		assertEquals("Prašome palaukti. Vyksta paieška.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list(s).getAdapter().getCount() == 4);
	}

	@Test
	public void failingFeedShowsTheFailureToast() throws Exception {
		feed.failing.add("/_ipad/top6.asp");
		SearchActivity host = start(SearchActivity.class, new Intent());
		host.gotoPopArticles();
		ArticleListActivity l = follow(host, ArticleListActivity.class);
		waitFor(() -> "Nepavyko užkrauti duomenų.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(l).getAdapter().getCount());
	}

	@Test
	public void gridButtonOfAMenuScreenOpensTheDashboard() throws Exception {
		ArticleActivity a = horoscopes();
		View grid = a.findViewById(R.id.button_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_back).getVisibility());

		grid.performClick();
		ModalPopup dash = (ModalPopup) body(a).getChildAt(body(a).getChildCount() - 1);
		dash.performClick();
		assertNull(dash.getParent());
		assertFalse(body(a).getChildAt(body(a).getChildCount() - 1) instanceof ModalPopup);
	}
}
