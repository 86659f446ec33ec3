// Host difference, not app code: Android's SAX parser reports localName, the JVM's default one
// only when namespace aware. The test JVM is given this factory (javax.xml.parsers.SAXParserFactory).
package lt.talrevio.feed;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSaxFactory extends SAXParserFactory {
	private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

	/**
	 * Parsers stay namespace aware; setNamespaceAware on this factory is ignored, unlike in the
	 * JDK.
	 */
	public NamespaceAwareSaxFactory() {
		f.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return f.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		f.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return f.getFeature(name);
	}
}
