/*
 * Copies URL templates and endpoints from a settings XML into the shared AppSettings singleton
 * during the parse. Each end tag whose name matches a known setting stores the collected text in
 * the field of that setting. Every other element only empties the buffer. Other handlers read
 * values written here, such as daily_photo_url and lr_first_page_img_url, so this parse needs to
 * finish before theirs.
 */
package lt.talrevio.data.mine;

import lt.talrevio.common.AppSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsHandler extends DefaultHandler {
    private String itemTag = "straipsnis";
    private StringBuilder builder;

    private AppSettings set = AppSettings.getSingletonObject();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Chunks are appended because one text node may arrive over several calls.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Matching uses localName, ignoring case. SAX parsers that are not namespace-aware may
        // pass an empty localName, and then no setting is matched. Values are stored untrimmed, so
        // surrounding whitespace in the XML ends up in the field.
        if (localName.equalsIgnoreCase("str_url")) {
            // "str_url" is stored under news_article_by_id. The other tags are stored under fields
            // of the same name.
            set.news_article_by_id = builder.toString();
        } else if (localName.equalsIgnoreCase("top6_url")) {
            set.top6_url = builder.toString();
        } else if (localName.equalsIgnoreCase("news_photo_url")) {
            set.news_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_photo_url")) {
            set.video_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("daily_photo_url")) {
            set.daily_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("news_comments_url")) {
            set.news_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_comments_url")) {
            set.video_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("lr_comments_url")) {
            set.lr_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_list")) {
            set.video_list = builder.toString();
        } else if (localName.equalsIgnoreCase("last_daily_url")) {
            set.last_daily_url = builder.toString();
        } else if (localName.equalsIgnoreCase("str_list_by_tema")) {
            set.str_list_by_tema = builder.toString();
        } else if (localName.equalsIgnoreCase("lr_first_page_img_url")) {
            set.lr_first_page_img_url =  builder.toString();
        } else if (localName.equalsIgnoreCase("daily_article_by_id")) {
            set.daily_article_by_id = builder.toString();
        } else if (localName.equalsIgnoreCase("last_daily_url")) {
            set.last_daily_url = builder.toString();
        } else if (localName.equalsIgnoreCase("daily_articles")) {
            set.daily_articles = builder.toString();
        }
        // kitas irasas
        builder.setLength(0);

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // A fresh builder per document; it must exist before the first characters call.
        builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

    }

}
