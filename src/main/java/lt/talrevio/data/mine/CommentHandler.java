/*
 * Collects Comment objects during a SAX parse: a komentaras start creates the current comment,
 * character data gathers in a buffer made in startDocument, and each closing tag stores the
 * trimmed text in the matching field before clearing the buffer. A comment is added when its
 * komentaras closes, so getItems holds the comments in document order.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Comment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an article's comments; each komentaras element becomes one Comment.
 */
public class CommentHandler extends DefaultHandler {
	private List<Comment> items = new ArrayList<Comment>();
	private Comment comment;
	private StringBuilder builder;

	public List<Comment> getItems() {
		return items;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// nr must be an integer once trimmed; empty or other text makes Integer.parseInt throw and
		// ends the parse. The date stays the feed's text, unparsed.
		String str = builder.toString().trim();
		if (localName.equalsIgnoreCase("komentaras")) items.add(comment);
		else if (localName.equalsIgnoreCase("nr")) comment.nr = Integer.parseInt(str);
		else if (localName.equalsIgnoreCase("vardas")) comment.name = str;
		else if (localName.equalsIgnoreCase("data")) comment.date = str;
		else if (localName.equalsIgnoreCase("tekstas")) comment.text = str;
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("komentaras")) comment = new Comment();
	}
}
