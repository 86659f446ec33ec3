/*
 * Converts between byte streams and strings, using UTF-8 in both directions.
 */
package lt.talrevio.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamToString {
	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String convertStreamToString(InputStream is) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The whole stream is buffered before decoding, so a multi-byte character split across
		// reads still decodes as one character.
		Utils.CopyStream(is, os);
		is.close();
		return os.toString("UTF-8");
	}

	/**
	 * The returned stream reads the string's UTF-8 bytes from memory.
	 */
	public static InputStream StringToStream(String str) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(str.getBytes("UTF-8"));
	}
}
