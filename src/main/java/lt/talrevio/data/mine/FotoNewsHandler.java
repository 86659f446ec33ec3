/*
 * Collects Image objects during a SAX parse: a foto start creates the current image, text gathers
 * in a buffer made in startDocument, and each closing tag puts the trimmed text into the caption
 * or one of the two URLs. An image joins the list when its foto closes, so the images come out in
 * feed order.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the photo-news feed; each foto element becomes one Image with its small and
 * large URLs and caption.
 */
public class FotoNewsHandler extends DefaultHandler {
	private List<Image> items = new ArrayList<Image>();
	private Image img;
	private StringBuilder builder;

	public List<Image> getItems() {
		return items;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		String str = builder.toString().trim();
		// Every field here is text, so an empty element gives an empty string rather than an
		// error.
		if (localName.equalsIgnoreCase("foto")) items.add(img);
		else if (localName.equalsIgnoreCase("aprasas")) img.info = str;
		else if (localName.equalsIgnoreCase("mazas")) img.smallURL = str;
		else if (localName.equalsIgnoreCase("didelis")) img.largeURL = str;
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("foto")) img = new Image();
	}
}
