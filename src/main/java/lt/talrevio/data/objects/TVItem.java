/*
 * Holds one TV listing's title, time, type and station as strings.
 */
package lt.talrevio.data.objects;

public class TVItem {
	public String title;
	public String time;
	public String type;
	public String station;
}
