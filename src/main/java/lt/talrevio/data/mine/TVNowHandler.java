/*
 * readTvNow must be set before parsing, since endElement reads it for every show and station.
 * startElement opens a station with an empty now list on stotis and a show on laida. While a show
 * is open, endElement stores its title, time and type; outside a show only id is read, as the
 * station's id. Closing tags then file the show, and in now mode the station, under its id.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.talrevio.data.objects.TVItem;
import lt.talrevio.data.objects.TVStation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for TV shows grouped by stotis. With readTvNow (the "now" feed) each station keeps
 * its laida elements as now, in tvStations; otherwise (a station's period) every laida goes to
 * items.
 */
public class TVNowHandler extends DefaultHandler {
	public boolean readTvNow = true;
	public Map<String, TVStation> tvStations = new HashMap<String, TVStation>();
	public List<TVItem> items = new ArrayList<TVItem>();
	private TVStation station;
	private TVItem item;
	private StringBuilder builder;

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		String str = builder.toString().trim();
		// item is cleared after each laida, so tags that follow the show are no longer read as its
		// fields; a station-level pavadinimas or tipas is then ignored.
		if (localName.equalsIgnoreCase("laida")) {
			if (readTvNow) station.now.add(item);
			else items.add(item);
			item = null;
		} else if (localName.equalsIgnoreCase("stotis")) {
			// A station with an id already in the map replaces the earlier one. In period mode
			// stations are not kept at all, only their shows in items.
			if (readTvNow) tvStations.put(station.id, station);
		} else if (item != null) {
			if (localName.equalsIgnoreCase("pavadinimas")) item.title = str;
			else if (localName.equalsIgnoreCase("laikas")) item.time = str;
			else if (localName.equalsIgnoreCase("tipas")) item.type = str;
		} else if (localName.equalsIgnoreCase("id")) {
			station.id = str;
		}
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("stotis")) {
			station = new TVStation();
			station.now = new ArrayList<TVItem>();
		} else if (localName.equalsIgnoreCase("laida")) {
			item = new TVItem();
		}
	}
}
