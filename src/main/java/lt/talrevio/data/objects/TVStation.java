/*
 * Holds a station's ids, title and type. Its now list stays null until set, and its shows lists
 * are kept in a map keyed by string.
 */
package lt.talrevio.data.objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVStation {
	public String id;
	public String typeID;
	public String title;
	public String type;

	
	public List<TVItem> now = null;
	public String icon = null;

	public Map<String, List<TVItem>> shows = new HashMap<String, List<TVItem>>();
}
