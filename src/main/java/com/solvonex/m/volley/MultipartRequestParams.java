/*
 * Collects named text values and files, then writes them as one multipart/form-data body whose
 * boundary matches the one in getContentType, so the header and the body must come from the same
 * instance. The put calls only fill two insertion-ordered maps. getBody reads those maps when it
 * is called: it writes all text parts first, then all file parts, each opened by a boundary line
 * and ended by CRLF, and finishes with the closing boundary. Every file is read fully into memory,
 * so the whole body is held as one byte array.
 */
package com.solvonex.m.volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Text fields and files of a multipart/form-data request body (RFC 7578). Putting a name again
 * replaces its earlier value.
 */
public class MultipartRequestParams {
	private static final String CRLF = "\r\n";

	/**
	 * Random per instance, so the boundary in the Content-Type header and the separators in the
	 * body agree only when both come from this object.
	 */
	private final String boundary = "----MultipartBoundary" + UUID.randomUUID().toString().replace("-", "");
	/**
	 * LinkedHashMap keeps the parts in the order their names were first put; putting a name again
	 * keeps its original slot.
	 */
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String name, String value) {
		textParams.put(name, value);
	}

	public void put(String name, File file) {
		fileParams.put(name, file);
	}

	String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * The whole body: the text fields, then each file with its name and a content type guessed
	 * from the file name.
	 */
	byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			write(out, "--" + boundary + CRLF);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
			write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
			write(out, entry.getValue() + CRLF);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			// For a file named photo.png this yields image/png; a name with no known extension
			// falls back to the generic type below.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			write(out, "--" + boundary + CRLF);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + CRLF);
			write(out, "Content-Type: " + type + CRLF + CRLF);
			// Closed in finally so that a failed read still releases the file; the IOException
			// itself propagates out of getBody.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, CRLF);
		}
		// The final boundary has two trailing dashes, which mark the end of the body.
		write(out, "--" + boundary + "--" + CRLF);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// All text, headers included, is encoded as UTF-8.
		out.write(text.getBytes("UTF-8"));
	}
}
