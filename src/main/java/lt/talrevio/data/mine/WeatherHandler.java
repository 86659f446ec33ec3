/*
 * Fills one WeatherData during a SAX parse: a prognoze start opens a Forecast, and until it closes
 * every closing tag stores the trimmed text in one of its text fields. Outside a forecast, id is
 * parsed into cint and pavadinimas becomes the city's title. When prognoze closes, the forecast is
 * appended to wd.forecast and fc is cleared, so later id or pavadinimas tags are read as city data
 * again.
 */
package lt.talrevio.data.mine;

import lt.talrevio.data.objects.Forecast;
import lt.talrevio.data.objects.WeatherData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a city's weather: the miestas element names the city, and each prognoze
 * element is one day's forecast.
 */
public class WeatherHandler extends DefaultHandler {
	public WeatherData wd = new WeatherData();
	private Forecast fc;
	private StringBuilder builder;

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		String str = builder.toString().trim();
		if (localName.equalsIgnoreCase("prognoze")) {
			wd.forecast.add(fc);
			fc = null;
		} else if (fc != null) {
			if (localName.equalsIgnoreCase("diena")) fc.day = str;
			else if (localName.equalsIgnoreCase("temp_diena")) fc.dayTemp = str;
			else if (localName.equalsIgnoreCase("temp_naktis")) fc.nightTemp = str;
			else if (localName.equalsIgnoreCase("ikona")) fc.icon = str;
			else if (localName.equalsIgnoreCase("saule_teka")) fc.sunUp = str;
			else if (localName.equalsIgnoreCase("saule_leidziasi")) fc.sunDown = str;
			else if (localName.equalsIgnoreCase("menulis")) fc.moon = str;
			else if (localName.equalsIgnoreCase("vejo_greitis")) fc.windSpeed = str;
			else if (localName.equalsIgnoreCase("vejo_kryptis")) fc.windOrientation = str;
			else if (localName.equalsIgnoreCase("dregme")) fc.humidity = str;
		} else if (localName.equalsIgnoreCase("id")) {
			// id must be an integer after trimming; any other text throws NumberFormatException
			// out of the parse.
			wd.cint = Integer.parseInt(str);
		} else if (localName.equalsIgnoreCase("pavadinimas")) {
			wd.city.title = str;
		}
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("prognoze")) fc = new Forecast();
	}
}
