/*
 * Builds TVStation objects during a SAX parse: stotis opens a station, text gathers in a buffer
 * created in startDocument, and each closing tag stores the trimmed text in the open station. When
 * stotis closes, the same object goes into both stationList and the id map, so stations can be
 * reached in feed order and by id.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.talrevio.data.objects.TVStation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the TV station list; each stotis element becomes one TVStation, kept in feed
 * order in stationList and by id in getItems().
 */
public class TVStationsHandler extends DefaultHandler {
	private TVStation station;
	private StringBuilder builder;
	public List<TVStation> stationList = new ArrayList<TVStation>();
	private HashMap<String, TVStation> items = new HashMap<String, TVStation>();

	public HashMap<String, TVStation> getItems() {
		return items;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		String str = builder.toString().trim();
		// A later station with an id already seen replaces the earlier one in the map, but both
		// stay in stationList, so the list can be longer than the map.
		if (localName.equalsIgnoreCase("stotis")) {
			stationList.add(station);
			items.put(station.id, station);
		} else if (localName.equalsIgnoreCase("id")) {
			station.id = str;
		} else if (localName.equalsIgnoreCase("pavadinimas")) {
			station.title = str;
		} else if (localName.equalsIgnoreCase("tipas")) {
			station.type = str;
		} else if (localName.equalsIgnoreCase("logo")) {
			// An empty logo element leaves icon unchanged instead of setting an empty string.
			if (str.length() > 0) station.icon = str;
		}
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("stotis")) station = new TVStation();
	}
}
