/*
 * Wraps a package-private map from string keys to untyped values.
 */
package lt.talrevio.data.objects;

import java.util.HashMap;

public class TVStations {
	HashMap<String, Object> stations;
}
