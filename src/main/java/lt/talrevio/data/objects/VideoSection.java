/*
 * Holds a list of video categories, null until assigned.
 */
package lt.talrevio.data.objects;

import java.util.List;

public class VideoSection {
	public List<Category> cats = null;
}
