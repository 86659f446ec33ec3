/*
 * Parses the SAX stream of one full paper article into an Article, which getArticle returns. The
 * article starts at "straipsnis", takes its title, text, author, date, section and photos from
 * later end tags, and is marked full when "straipsnis" closes. readingArticle is cleared at the
 * related-item tags, so their titles, authors and photo lists don't overwrite the main article's
 * fields. readingImages marks a "fotos" block whose "foto" entries are gathered into images. If
 * several "straipsnis" elements appear, getArticle returns the last one.
 */
package lt.talrevio.data.mine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaperArticleHandler extends DefaultHandler {

    private Article currentItem;
    private StringBuilder builder;
    /**
     * readingArticle turns on at "straipsnis" and off at any related_news, related_daily or
     * related_video start. It is only turned on again by another "straipsnis".
     */
    private boolean readingImages = false, readingArticle = false;
    private Image currentImage;
    private List<Image> images;
    private String itemTag = "straipsnis";
    private String imagesTag = "fotos";
    private String imageTag = "foto";
    /**
     * date is built from the three parts and copied into the article when it starts.
     */
    private String diena, menuo, metai, date = null;
    private AppSettings set = AppSettings.getSingletonObject();

    public Article getArticle() {
        return currentItem;
    }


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
        // Elements before the first "straipsnis" are ignored, except the date parts, which the
        // article takes when it starts.
        if (currentItem == null && !(localName.equalsIgnoreCase("metai") || localName.equalsIgnoreCase("menuo") || localName.equalsIgnoreCase("diena"))) {
            builder.setLength(0);
            return;
        }
        // Only titles closed while readingArticle count, so a related item's title can't replace
        // the article's.
        if (localName.equalsIgnoreCase("title") && readingArticle) {
            currentItem.title = builder.toString();
        } else if (localName.equalsIgnoreCase("textas_plain")) {
            String tmp = builder.toString();
            // Longer runs of line breaks are replaced first, single breaks become spaces, and
            // doubled markers then collapse. For example, "A\nB\n\nC" becomes "A B[nl]C" and then
            // "\tA B\n\n\tC".
            tmp = tmp.replace("\n\n\n\n\n\n", "[nl]");
            tmp = tmp.replace("\n\n\n\n", "[nl]");
            tmp = tmp.replace("\n\n", "[nl]");
            tmp = tmp.replace("\n \n", "[nl]");
            tmp = tmp.replace("\n", " ");
            tmp = tmp.replace("[nl][nl]", "[nl]");
            tmp = tmp.replace("[nl][nl]", "[nl]");
            // Each "[nl]" becomes a paragraph break, and every paragraph gets a leading tab.
            tmp = "\t"+tmp.replace("[nl]", "\n\n\t");

            currentItem.text = tmp;
        } else if ((localName.equalsIgnoreCase("autorius") || localName.equalsIgnoreCase("auth_full")) && readingArticle && currentItem.author == null) {
            if (builder.toString().length() > 1) {
                String tmp = builder.toString();
                tmp = tmp.replace("<br>", "\n");

                currentItem.author = tmp;
            }
        } else if (localName.equalsIgnoreCase("data") && readingArticle && currentItem.date == null) {
            if (builder.toString().length() > 1) {
                currentItem.date = builder.toString();
            }
        } else if (localName.equalsIgnoreCase("metai")) {
            metai = builder.toString();
        } else if (localName.equalsIgnoreCase("menuo")) {
            menuo = builder.toString();
        } else if (localName.equalsIgnoreCase("diena")) {
            diena = builder.toString();
            date = metai + "-" + menuo + "-" + diena;
        } else if (localName.equalsIgnoreCase("foto_big")) {
            currentItem.fotoURL = builder.toString();
        } else if (localName.equalsIgnoreCase("tema")) {
            // Trimmed text is parsed as an int. Non-numeric text throws NumberFormatException out
            // of the parse.
            currentItem.sectionID = Integer.parseInt(builder.toString().trim());
        } else if (localName.equalsIgnoreCase(imageTag) && readingImages && readingArticle) {
            images.add(currentImage);
        } else if (localName.equalsIgnoreCase(imagesTag) && readingImages && readingArticle) {
            readingImages = false;
            currentItem.images = images;
        } else if (localName.equalsIgnoreCase("foto_aprasas") && readingImages && readingArticle) {
            currentImage.info = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("id_foto") && readingImages && readingArticle) {
            currentImage.id = builder.toString();

            String fotoURL =  set.daily_photo_url;
            fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());


            currentImage.smallURL = fotoURL.replace("#SIZE#", "3");
            currentImage.mediumURL = fotoURL.replace("#SIZE#", "1");
            currentImage.largeURL = fotoURL.replace("#SIZE#", "5");
            // The first image of a "fotos" block becomes the icon. images is still empty here
            // because this image is only appended when its "foto" closes, after "id_foto".
            if (images.size() == 0) {
                currentItem.icon = currentImage;
            }
        } else if (localName.equalsIgnoreCase(itemTag)) {
            currentItem.full = true;
        }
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
        if (localName.equalsIgnoreCase(itemTag)) {
            currentItem = new Article();

            Log.v("mano", "date: " + date);
            currentItem.date = date;
            readingArticle = true;
        } else if (localName.equalsIgnoreCase("related_news") || localName.equalsIgnoreCase("related_daily") || localName.equalsIgnoreCase("related_video")) {
            readingArticle = false;
        } else if (localName.equalsIgnoreCase(imagesTag)) {
            // A new list for each "fotos" block. It is attached to the article only when that
            // block closes while readingArticle.
            images = new ArrayList<Image>();
            readingImages = true;
        } else if (localName.equalsIgnoreCase(imageTag) && readingImages) {
            // An Image is only created inside a "fotos" block. "foto" elements elsewhere leave
            // currentImage unchanged.
            currentImage = new Image();
        }

    }

}
