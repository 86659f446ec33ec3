/*
 * Holds a country's ids and title, with its cities in a list that starts empty.
 */
package lt.talrevio.data.objects;

import java.util.ArrayList;
import java.util.List;

public class Country {
	public String	id;
	public String	title;
	
	public int		intID;
	
	public List<City> cities =  new ArrayList<City>();
}
