/*
 * Holds an image id, three size URLs and optional title, date, author and info.
 */
package lt.talrevio.data.objects;

public class Image {
	public String id;
	
	public String smallURL;
	public String mediumURL;
	public String largeURL;
	
	public String title = null;
	public String date = null;
	public String author = null;
	
	public String info;
}
