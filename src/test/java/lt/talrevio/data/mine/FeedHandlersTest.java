/*
 * Runs several feed SAX handlers over small inline XML documents, parsed by a SAXParserFactory
 * reader with each handler as its content handler, and checks the objects they build. The cases
 * cover numbers wrapped in whitespace, blank counts, an article keeping its own fields against a
 * nested related article, a date given before the article, and index documents split into
 * categories.
 */
package lt.talrevio.data.mine;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.PaperSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The feed handlers on documents shaped as the feeds may come, parsed as DataMine parses them. */
@RunWith(RobolectricTestRunner.class)
public class FeedHandlersTest {

	/**
	 * Returning the handler lets a test read its results in one expression; any handler or parser
	 * exception fails the test.
	 */
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void indentedFeedsGiveTheirNumbersAndBlankCountsAreZero() throws Exception {
		// Whitespace around 3 must be trimmed to give commentCount 3, and a kiek holding only
		// whitespace must give 0 rather than a parse error.
		List<Article> list = parse(new ArticleListHandler(), "<straipsniai>\n <str>\n  <pavadinimas>A</pavadinimas>\n  <kiek>\n   3\n  </kiek>\n </str>\n"
				+ " <str>\n  <pavadinimas>B</pavadinimas>\n  <kiek>\n  </kiek>\n </str>\n</straipsniai>").getItems();
		assertEquals(3, list.get(0).commentCount);
		assertEquals(0, list.get(1).commentCount);

		// A blokas nests its own straipsniai; the id 10 between newlines must parse, and a blank
		// kiek in a nested article must count as 0.
		Category block = parse(new NewsBlockListHandler(), "<blokai>\n <blokas>\n  <id>\n   10\n  </id>\n  <straipsniai>\n   <str>\n"
				+ "    <str_id>1</str_id>\n    <kiek>\n    </kiek>\n   </str>\n  </straipsniai>\n </blokas>\n</blokai>").cats.get(0);
		assertEquals(10, block.id);
		assertEquals(0, block.articles.get(0).commentCount);

		// The same document goes to both video handlers; in each, koment_kiek " 2 " must give 2
		// and a blank one must give 0 for the first category's articles.
		String video = "<video>\n <top>\n  <clip>\n   <koment_kiek> 2 </koment_kiek>\n  </clip>\n  <clip>\n   <koment_kiek>\n   </koment_kiek>\n"
				+ "  </clip>\n </top>\n</video>";
		for (List<Category> cats : List.of(parse(new VideoBlockHandler(), video).catList, parse(new VideoHandler(), video).catList)) {
			assertEquals(2, cats.get(0).articles.get(0).commentCount);
			assertEquals(0, cats.get(0).articles.get(1).commentCount);
		}

		// A tema of 101 between newlines must become sectionID 101.
		assertEquals(101, parse(new ArticleHandler(), "<straipsnis>\n <tema>\n  101\n </tema>\n</straipsnis>").getArticle().sectionID);
	}

	@Test
	public void anArticleKeepsItsOwnFieldsAndTakesTheDateGivenBeforeIt() throws Exception {
		// The related_news article carries its own foto_big and tema, yet the outer article must
		// keep big.jpg and 101; the info element outside the article must not affect it.
		Article a = parse(new ArticleHandler(), "<rez><info>kita</info><straipsnis><pavadinimas>Antraštė</pavadinimas>"
				+ "<foto_big>big.jpg</foto_big><tema>101</tema><related_news><str><foto_big>other.jpg</foto_big><tema>202</tema></str>"
				+ "</related_news></straipsnis></rez>").getArticle();
		assertEquals("Antraštė", a.title);
		assertEquals("big.jpg", a.fotoURL);
		assertEquals(101, a.sectionID);

		// metai, menuo and diena come before the straipsnis and must be joined into the date
		// 2026-12-13.
		Article paper = parse(new PaperArticleHandler(), "<rez><metai>2026</metai><menuo>12</menuo><diena>13</diena>"
				+ "<straipsnis><title>Dienraštis</title></straipsnis></rez>").getArticle();
		assertEquals("2026-12-13", paper.date);
		assertEquals("Dienraštis", paper.title);
	}

	@Test
	public void indexesPutEachArticleInItsOwnCategory() throws Exception {
		// Although atidaromieji follows the Lietuva skiltis, the test expects it at index 0,
		// titled Pirmas puslapis and holding only article 1. Kultūra, the second skiltis, is
		// expected at index 2, and its article must take the paper's date.
		PaperSection paper = parse(new NewspaperHandler(), "<dienrastis><metai>2026</metai><menuo>12</menuo><diena>13</diena>"
				+ "<skiltis><pavadinimas>Lietuva</pavadinimas></skiltis><atidaromieji><str><str_id>1</str_id></str></atidaromieji>"
				+ "<skiltis><pavadinimas>Kultūra</pavadinimas><str><str_id>2</str_id></str></skiltis></dienrastis>").getPaper();
		assertEquals("Pirmas puslapis", paper.cats.get(0).title);
		assertEquals("1", paper.cats.get(0).articles.get(0).sid);
		assertEquals(1, paper.cats.get(0).articles.size());
		assertEquals("Kultūra", paper.cats.get(2).title);
		assertEquals("2", paper.cats.get(2).articles.get(0).sid);
		assertEquals("2026-12-13", paper.cats.get(2).articles.get(0).date);

		// Articles under top6 must land in a category with id 1001, and each tema under kiti_str
		// becomes a category with its own id, here 101.
		Top6Handler top = parse(new Top6Handler(), "<naujienos><top6><str><id>55</id><str_id>1</str_id></str></top6><kiti_str><tema>"
				+ "<id>101</id><pavadinimas>Politika</pavadinimas><str><id>56</id><str_id>2</str_id></str></tema></kiti_str></naujienos>");
		assertEquals(1001, top.cats.get(0).id);
		assertEquals(101, top.cats.get(1).id);
	}
}
