/*
 * Copies all bytes from an input stream to an output stream through a 100 KB buffer, leaving both
 * open.
 */
package li.rudin.rt.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	public static void copyStream (InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024 * 100];
		int count;
		while ((count = input.read(buffer)) > 0) {
			output.write(buffer, 0, count);
		}
	}
}
