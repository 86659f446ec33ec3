/*
 * Holds a city's string and integer ids, its country reference and title.
 */
package lt.talrevio.data.objects;

public class City {
	public String id;
	public String country_id;
	public String title;
	
	public int intID;
	public int countryIntID;

}
