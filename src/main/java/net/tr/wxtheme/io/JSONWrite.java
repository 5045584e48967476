/*
 * Static helpers that read a whole JSON text from a stream as UTF-8 and write an object's string
 * form to a file as UTF-8.
 */
package net.tr.wxtheme.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;

public class JSONWrite {
	public static String readJson(InputStream jsonStream) {
		try {
			// The buffer is sized from available() and filled by a single read call, and the bytes
			// are decoded as UTF-8.
			int size = jsonStream.available();
			byte[] data = new byte[size];
			jsonStream.read(data);
			String json = EncodingUtils.getString(data, "UTF-8");
			jsonStream.close();
			return json;
		} catch (IOException e) {
			try {
				jsonStream.close();
			} catch (IOException ignored) {
			}
			// The stream is closed on this path too; sneakyThrow lets the IOException escape even
			// though readJson declares no throws clause.
			throw JSONWrite.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Replaces the file's content with json.toString() in UTF-8. The writer is closed even if
	 * writing throws.
	 */
	public static void writeJson(File file, Object json)
			throws IOException {
		BufferedWriter writer = null;
		if (!file.exists()) {
			file.createNewFile();
		}
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));
			writer.write(json.toString());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original throwable propagates
		// as it is; the RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
