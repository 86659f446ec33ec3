/*
 * Turns a SAX stream into a list of categories, read afterwards from the public cats field. A
 * "top6" block becomes one category titled "TOP" with id 1001, and each "tema" inside "kiti_str"
 * becomes a category with its own id, parent id and title. Each "str" opens an Article in
 * startElement; end tags fill it, and it is added to the current cat when it closes. readingTop6,
 * readingCats and readingArticle decide whether "pavadinimas", "id" and "tema" refer to a category
 * or an article.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Top6Handler extends DefaultHandler {

    private Article art;
    private StringBuilder builder;
    private AppSettings set = AppSettings.getSingletonObject();
    private String top6_tag = "top6";
    private String categories_tag = "kiti_str";
    private Category cat;
    /**
     * Opening "top6" or "kiti_str" sets its own flag and clears the other two. readingArticle is
     * set at "str" and cleared when it closes.
     */
    private boolean readingTop6 = false, readingCats = false,
            readingArticle = false;

    public List<Category> cats = new ArrayList<Category>();
    private List<Article> articles = new ArrayList<Article>();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Once "kiti_str" closes, later category ends are added only while readingTop6 is set.
        if (localName.equalsIgnoreCase(categories_tag)) {
            readingCats = false;
        }
        if (localName.equalsIgnoreCase("str")) {
            // Articles in the top block get "TOP". Others take cat.title as it stands when the
            // article closes, so it is null if the category's "pavadinimas" comes later.
            art.categoryTitle = readingTop6 ? "TOP" : cat.title;
            cat.addArticle(art);
            readingArticle = false;
        } else if (localName.equalsIgnoreCase(top6_tag)
                || (localName.equalsIgnoreCase("tema") && !readingArticle)) {
            // "top6" and a category's "tema" both close here, and are added only inside one of the
            // two blocks. For example, a "tema" outside both blocks is parsed but dropped.
            if (readingCats || readingTop6) {
                cats.add(cat);
            }
        } else if (localName.equalsIgnoreCase("id") && !readingArticle) {
            // An article's own "id" leaves the category id alone. Empty or non-numeric text throws
            // NumberFormatException.
            cat.id = Integer.parseInt(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("tema_skiltis_id")
                && readingCats) {
            // Parent ids are read only inside "kiti_str". Non-numeric text throws
            // NumberFormatException.
            cat.parentId = Integer.parseInt(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("str_id")) {
            art.sid = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("tekstas")) {
            art.teaser = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("data")) {
            art.date = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("kiek")) {
            art.commentCount = Utils.parseCount(builder.toString());
        } else if (localName.equalsIgnoreCase("foto_id")) {
            // Ids of three characters or fewer count as no photo.
            if (builder.toString().length() > 3) {

                Image img = new Image();
                img.id = builder.toString();

                // The photo template is fixed in code here, unlike the handlers that read
                // daily_photo_url from AppSettings.
                String fotoURL = "http://img.dailynews.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4";
                fotoURL = fotoURL.replace("#FOTO_ID#",
                        builder.toString());

                img.smallURL = fotoURL.replace("#SIZE#", "5");
                img.mediumURL = fotoURL.replace("#SIZE#", "7");
                img.largeURL = fotoURL.replace("#SIZE#", "3");

                art.icon = img;
            }
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            // The same tag names either the open article or, outside one, the current category.
            if (readingArticle) {
                art.title = builder.toString().trim();
            } else {
                cat.title = builder.toString().trim();
            }
        }
        // kitas irasas
        builder.setLength(0);

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase(top6_tag)) {
            readingTop6 = true;
            readingCats = false;
            readingArticle = false;
            // The TOP category is full and has a fixed id of 1001. The categories opened at "tema"
            // are marked not full.
            cat = new Category();
            cat.title = "TOP";
            cat.id = 1001;
            cat.full = true;
        }
        if (localName.equalsIgnoreCase(categories_tag)) {
            readingTop6 = false;
            readingCats = true;
            readingArticle = false;
        }
        // A "tema" inside an article is one of the article's fields, so it opens no category.
        if (localName.equalsIgnoreCase("tema") && !readingArticle) {
            cat = new Category();
            cat.full = false;
            readingArticle = false;
        }
        if (localName.equalsIgnoreCase("str")) {
            art = new Article();
            readingArticle = true;
        }

    }

}
