/*
 * Holds an issue's image source, numbering and date text, plus its categories in a list created
 * empty.
 */
package lt.talrevio.data.objects;

import java.util.ArrayList;
import java.util.List;

public class PaperSection {
	public String imageSrc;
	public String nrYearly;
	public String nrTotal;
	public String dateString;
	
	public List<Category> cats = new ArrayList<Category>();
}
