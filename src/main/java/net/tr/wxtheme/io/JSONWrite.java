package net.tr.wxtheme.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;

public class JSONWrite {
	/**
	 * Sizes the buffer from available(), decodes it as UTF-8 and closes the stream.
	 */
	public static String readJson(InputStream jsonStream) {
		try {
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
			// Passes the IOException on unchanged, even though this method declares no checked
			// exceptions.
			throw JSONWrite.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Replaces the file's content with paramJson.toString() in UTF-8. The writer is closed even if
	 * writing throws.
	 */
	public static void writeJson(File paramFile, Object paramJson)
			throws IOException {
		BufferedWriter localBufferedWriter = null;
		if (!paramFile.exists()) {
			paramFile.createNewFile();
		}
		try {
			localBufferedWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(paramFile), "UTF-8"));
			localBufferedWriter.write(paramJson.toString());
		} finally {
			if (localBufferedWriter != null) {
				localBufferedWriter.close();
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
