/*
 * Collects Article summaries, one per str element, from a list document through SAX callbacks.
 * startElement creates a fresh Article at each str opening, endElement fills its fields from the
 * shared buffer and clears the buffer, and the str closing adds the article to the list only if it
 * has a title. startDocument replaces both the list and the buffer, so getItems after a parse
 * returns only that document's articles. Field tags write into the most recently opened Article
 * without checking currentItem.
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

public class ArticleListHandler extends DefaultHandler {

	/**
	 * Replaced in startDocument, so this initial list is only what getItems returns before any
	 * parse.
	 */
	private List<Article> items = new ArrayList<Article>();
	private Article currentItem;

	private StringBuilder builder;

	private AppSettings set = AppSettings.getSingletonObject();
	private String itemTag = "str";
 	public ArticleListHandler() {

	}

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
		if(localName.equalsIgnoreCase("pavadinimas")) {
			currentItem.title = builder.toString().trim();
		}else if(localName.equalsIgnoreCase("str_id")) {
			currentItem.sid = builder.toString().trim();
		}else if(localName.equalsIgnoreCase("tekstas")) {
			// Both tekstas and istrauka write the teaser, so whichever closes later wins; only
			// istrauka is trimmed.
			currentItem.teaser = builder.toString();
		}else if(localName.equalsIgnoreCase("data")) {
			currentItem.date = builder.toString().trim();
		}else if(localName.equalsIgnoreCase("istrauka")) {
			currentItem.teaser = builder.toString().trim();
		}else if(localName.equalsIgnoreCase("tema_pavadinimas")) {
			currentItem.categoryTitle = builder.toString().trim();
		}else if(localName.equalsIgnoreCase("kiek")) { //comment count
			currentItem.commentCount = Utils.parseCount(builder.toString());
		}else if(localName.equalsIgnoreCase("foto_id")) {
			//init image 
			if(builder.toString().length()>2) {
				Image img = new Image();
				img.id = builder.toString();
				String fotoURL = "http://img.news-portal.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4";
				fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
				
				img.smallURL 	= fotoURL.replace("#SIZE#", "5");
				img.mediumURL 	= fotoURL.replace("#SIZE#", "7");
				img.largeURL 	= fotoURL.replace("#SIZE#", "3");
				currentItem.icon = img;
			}
		}else if (localName.equalsIgnoreCase(itemTag)) {
			// Articles whose pavadinimas never closed are dropped here.
			if(currentItem.title != null)
			items.add(currentItem);
		}
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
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
