/*
 * Turns a location XML document into City and Country objects through SAX callbacks.
 * readingCountries selects whether a parse fills countries or cities, so the caller sets it before
 * each pass. Text between tags collects in builder, which is created at document start and emptied
 * after every end tag so each element sees only its own text.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationHandler extends DefaultHandler {
	private City city;
	private Country country;
	private StringBuilder builder;
	public List<City> cities=new ArrayList<City>();
	public List<Country> countries=new ArrayList<Country>();
	public boolean readingCountries=false;
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The salis and miestas closing tags add the finished object to its list, while
		// pavadinimas and id fill the current one. id must parse as an integer, or a
		// NumberFormatException ends the parse.
		if(localName.equalsIgnoreCase("salis") && readingCountries){
			countries.add(country);
		}else
			if(localName.equalsIgnoreCase("miestas") && !readingCountries){
				cities.add(city);
			}else
				if(localName.equalsIgnoreCase("pavadinimas") && readingCountries){
					country.title=builder.toString().trim();
				}else if(localName.equalsIgnoreCase("pavadinimas") && !readingCountries){
					city.title=builder.toString().trim();
				}else if(localName.equalsIgnoreCase("id") && readingCountries){
					country.id=builder.toString().trim();
					country.intID=Integer.parseInt(country.id);
				}else if(localName.equalsIgnoreCase("id") && !readingCountries){
					city.id=builder.toString().trim();
					city.intID=Integer.parseInt(city.id);
				}
		else if(localName.equalsIgnoreCase("salis")){
			city.country_id=builder.toString().trim();
			city.countryIntID=Integer.parseInt(city.country_id);
		}
		
		builder.setLength(0);
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
		builder=new StringBuilder();
	}
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("salis") && readingCountries){
			country=new Country();
		}else
			if(localName.equalsIgnoreCase("miestas")){
				city=new City();
			}
	}
}
