/*
 * Plain holder for one day's forecast; temperatures, sun, moon, wind and humidity are all kept as
 * strings.
 */
package lt.talrevio.data.objects;

public class Forecast {
	public String day;

	public String dayTemp;
	public String nightTemp;

	public String icon;

	public String sunUp;
	public String sunDown;
	public String moon;

	public String windSpeed;
	public String windOrientation;

	public String humidity;
}
