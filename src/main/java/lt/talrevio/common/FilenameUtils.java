package lt.talrevio.common;

public class FilenameUtils {
	/**
	 * The text after the last dot of the url's last path segment, without query or fragment;
	 * "" when there is none.
	 */
	public static String getExtension(String url) {
		if (url == null) return null;
		// Only the last path segment is read, so "a.b/c?x.y" gives "": the dots in the directory
		// and the query don't count.
		String path = url.split("[?#]", 2)[0];
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
