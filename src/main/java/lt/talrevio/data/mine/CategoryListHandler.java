/*
 * Collects Category objects during a SAX parse: startElement opens a new category on skiltis,
 * characters gathers text into a shared buffer, and endElement stores the trimmed text in the open
 * category or appends the finished one to the list. The buffer is created in startDocument and
 * emptied after every closing tag, so each element sees only the text gathered since the last
 * closing tag.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Category;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the section list; each skiltis element becomes one Category.
 */
public class CategoryListHandler extends DefaultHandler {
	private List<Category> items = new ArrayList<Category>();
	private Category cat;
	private StringBuilder builder;

	public List<Category> getItems() {
		return items;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Trimming lets indented feeds give plain numbers; an empty or non-numeric id makes
		// Integer.parseInt throw, which ends the parse with that exception.
		String str = builder.toString().trim();
		// An id or pavadinimas before the first skiltis has no open category to go into.
		if (localName.equalsIgnoreCase("skiltis")) items.add(cat);
		else if (localName.equalsIgnoreCase("id")) cat.id = Integer.parseInt(str);
		else if (localName.equalsIgnoreCase("pavadinimas")) cat.title = str;
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("skiltis")) cat = new Category();
	}
}
