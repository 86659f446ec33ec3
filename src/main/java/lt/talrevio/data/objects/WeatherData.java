/*
 * Holds one city and its forecast list, both created empty with the object.
 */
package lt.talrevio.data.objects;

import java.util.ArrayList;
import java.util.List;

public class WeatherData {
	public int cint;
	
	public City city = new City();
	public List<Forecast> forecast = new ArrayList<Forecast>();
}
