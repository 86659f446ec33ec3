/*
 * Collects the articles of a popular-news listing into items. startDocument starts a new list,
 * startElement opens an Article at each "straipsnis", and endElement fills its title, id, date,
 * teaser, comment count and photo. When "straipsnis" closes, the article is appended if it has a
 * title. Each kept article gets categoryTitle "Populiariausi". getItems returns the list built by
 * the latest parse.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TopNewsHandler extends DefaultHandler {

	private Article currentItem;
	private StringBuilder builder;
	private List<Article> items = new ArrayList<Article>();
	private AppSettings set = AppSettings.getSingletonObject();

	private String itemTag = "straipsnis";

	public List<Article> getItems() {
		return items;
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
        
		if (localName.equalsIgnoreCase("pavadinimas")) {
			currentItem.title = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("str_id")) {
			currentItem.sid = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("str_url")) {
			// This also sets sid, by removing the known address prefix from the URL. Whichever of
			// "str_id" or "str_url" closes last decides the value.
			currentItem.sid = builder.toString()
					.replace(
                            "http://www.dailynews.example/_ixml/str.asp?id=", "").trim();
		} else if (localName.equalsIgnoreCase("data")) {
			currentItem.date = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("istrauka")) {
			currentItem.teaser = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("komentaru_kiekis")) {
			currentItem.commentCount = Utils.parseCount(builder.toString());
		} else if (localName.equalsIgnoreCase("foto")) {
			if (builder.toString().length() > 2) {
				// Leaves only the photo id by stripping the known URL prefix and suffix; "&amp;"
				// is matched literally, as it appears in the text.
				String tmp = builder
						.toString()
						.trim()
						.replace(
                                "http://img.dailynews.example/show_foto/?f=4&amp;id=",
								"").replace("&amp;s=5", "");
				// After stripping, an empty or zero id means no photo. A remainder that is not a
				// plain integer throws NumberFormatException out of the parse.
				if((tmp.length() != 0)&&(Integer.parseInt(tmp) != 0)) {
					Image img = new Image();
					img.id = tmp;

	                // The bare id is put back into a fixed template, and only "#SIZE#" varies
	                // between the three variants.
	                String fotoURL = "http://img.dailynews.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4";
	                fotoURL = fotoURL.replace("#FOTO_ID#", tmp);
	
	                img.smallURL = fotoURL.replace("#SIZE#", "5");
	                img.mediumURL = fotoURL.replace("#SIZE#", "7");
	                img.largeURL = fotoURL.replace("#SIZE#", "3");
					
					currentItem.icon = img;
				}
			}
		} else if ((localName.equalsIgnoreCase(itemTag)) && (currentItem.title != null)) {
			currentItem.categoryTitle = "Populiariausi";
			items.add(currentItem);
		}
		// kitas irasas
		builder.setLength(0);

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document, so a reused handler starts empty. A list obtained earlier from
		// getItems keeps the earlier articles.
		items = new ArrayList<Article>();
        
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(itemTag)) {
			currentItem = new Article();
		}

	}

}
