/*
 * Holds one comment's text, name and date, plus an int nr and a taged flag.
 */
package lt.talrevio.data.objects;

public class Comment {
	public String	text;
	public String	name;
	public String	date;
	
	public int		nr				= 0;
	public boolean	taged			= false;
}
