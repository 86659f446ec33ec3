/*
 * Builds a PaperSection from a SAX parse of an issue listing. startElement opens a Category for
 * each "skiltis" and an Article for each "str", characters collects text into builder, and
 * endElement stores that text in whichever article, category or paper field the closing tag names.
 * Articles go into the current category, or into list entry 0 while inside "atidaromieji". The
 * date built from "metai", "menuo" and "diena" is stamped on every article opened after it.
 * getPaper is called once parsing ends; it adds a favorites category and attaches the list to the
 * paper.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.PaperSection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewspaperHandler extends DefaultHandler {
	private Article article;
	/**
	 * Text of the element being read. It is created in startDocument, so that callback must come
	 * first, and it is emptied after every end tag.
	 */
	private StringBuilder builder;
	
	private String diena, menuo, metai;

	private Category category;
	private PaperSection paper = new PaperSection();
	private List<Category> cats = new ArrayList<Category>();

	/**
	 * While set, each closed "str" goes to cats entry 0 instead of the current "skiltis" category.
	 */
	private boolean inAtidaromieji = false;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so chunks are appended rather than
		// assigned.
		builder.append(ch, start, length);
		
	}

    private String date = null;
    private AppSettings set = AppSettings.getSingletonObject();

    public PaperSection getPaper() {
		Category fav = new Category();
		fav.favorites = true;
		fav.title = "Pažymėti straipsniai";
		// Index 1 places the favorites entry right after entry 0. The list must already hold at
		// least one category, or add throws IndexOutOfBoundsException.
		cats.add(1, fav);
		paper.cats = cats;
		return paper;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Outside "atidaromieji" an article belongs to the current "skiltis"; inside it, to
		// category 0.
		if (localName.equalsIgnoreCase("str") && !inAtidaromieji) {
			category.articles.add(article);
		}
        if(localName.equalsIgnoreCase("str") && inAtidaromieji) {
            cats.get(0).articles.add(article);
            // The title is set again on each such article, because startElement replaces entry 0
            // with a fresh untitled Category at every "atidaromieji".
            cats.get(0).title = "Pirmas puslapis";
        }
		if (localName.equalsIgnoreCase("pavadinimas")) {
			// Any closing "pavadinimas" renames the current category, whatever element it sits in.
			category.title = builder.toString();
		} else if (localName.equalsIgnoreCase("skiltis")) {
			cats.add(category);
		} else if (localName.equalsIgnoreCase("atidaromieji")) {
			inAtidaromieji = false;
		} else if (localName.equalsIgnoreCase("metai")) {
			metai = builder.toString();
		} else if (localName.equalsIgnoreCase("menuo")) {
			menuo = builder.toString();
        } else if (localName.equalsIgnoreCase("diena")) {
			diena = builder.toString();
            // The date is built when "diena" closes, so year and month must come first.
            date = metai+"-"+menuo+"-"+diena;
		} else if (localName.equalsIgnoreCase("title")) {
			article.title = builder.toString();
		} else if (localName.equalsIgnoreCase("title2")) {
            article.title2 = builder.toString();
		} else if (localName.equalsIgnoreCase("str_id")) {
			article.sid = builder.toString();
		} else if (localName.equalsIgnoreCase("kiek")) {
			article.commentCount = Utils.parseCount(builder.toString());
		} else if (localName.equalsIgnoreCase("data")) {


            String str = builder.toString();
            // The "data" text fills the "#YYYYMMDD#" token of the first-page image template, a
            // field SettingsHandler writes into the shared AppSettings, so those settings need to
            // be loaded before this parse.
            paper.imageSrc = set.lr_first_page_img_url.replace("#YYYYMMDD#", str) ;
			paper.dateString =str;
		} else if (localName.equalsIgnoreCase("nr1")) {
			paper.nrYearly = builder.toString();
		} else if (localName.equalsIgnoreCase("nr2")) {
			paper.nrTotal = builder.toString();
		} else if (localName.equalsIgnoreCase("istrauka")) {
			article.teaser = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("id_foto")) {
            // Ids of two characters or fewer count as no photo and leave icon unset.
            if (builder.toString().length() > 2) {

                Image img = new Image();
                img.id = builder.toString();

                // "#FOTO_ID#" is filled once, then "#SIZE#" is swapped for each variant, so the
                // three URLs differ only in the size value.
                String fotoURL =  set.daily_photo_url;
                fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());


                img.smallURL = fotoURL.replace("#SIZE#", "3");
                img.mediumURL = fotoURL.replace("#SIZE#", "1");
                img.largeURL = fotoURL.replace("#SIZE#", "5");

                article.icon = img;
            }
		}
		// kitas irasas
		builder.setLength(0);

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Only the builder is renewed per document; cats, paper and the parse state keep their
		// contents across parses with the same instance.
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("skiltis")) {
			category = new Category();
			category.type = ArticleTag.TYPE_PAPER;
		} else if (localName.equalsIgnoreCase("atidaromieji")) {
			inAtidaromieji = true;
            cats.set(0, new Category());
        } else if (localName.equalsIgnoreCase("str")) {
			article = new Article();
            // Takes the date built so far. An article opened before any "diena" has closed gets
            // null.
            article.date = date;
            article.isPaper = true;
		}

	}

}
