/*
 * Streams a multipart/form-data request body into an HttpURLConnection. The constructor sets the
 * content type with a boundary and opens the output stream. Then any number of addFormField and
 * addFilePart calls each write one part. finish must come last: it writes the closing delimiter
 * and closes the stream.
 */
package ru.meltario.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes a multipart/form-data body into a connection, part by part; finish closes the body.
 */
public class MultipartUtility {
	private static final String LINE = "\r\n";
	/**
	 * Derived from the clock when the object is made; every part and the closing line must repeat
	 * it exactly.
	 */
	private final String boundary = "----Boundary" + System.currentTimeMillis();
	private final OutputStream out;
	private final String charset;

	public MultipartUtility(HttpURLConnection connection, String charset) throws IOException {
		this.charset = charset;
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// setDoOutput and the Content-Type header must come before getOutputStream, since headers
		// cannot change once the body is opened.
		out = connection.getOutputStream();
	}

	private void write(String text) throws IOException {
		// An unknown charset name fails here with UnsupportedEncodingException, which is an
		// IOException.
		out.write(text.getBytes(charset));
	}

	public void addFormField(String name, String value) throws IOException {
		// Each part is "--boundary", its headers, a blank line, then the value and a CRLF that
		// ends the part.
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
				+ "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
	}

	public void addFilePart(String fieldName, String fileName, InputStream stream) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
				+ fileName + "\"" + LINE + "Content-Type: application/octet-stream" + LINE + LINE);
		byte[] buffer = new byte[4096];
		int read;
		// Copies in 4096-byte chunks until read returns -1, so the file is never held in memory
		// whole.
		while ((read = stream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// The caller's stream is closed after a full copy. If a read or write throws first, this
		// line is not reached.
		stream.close();
		write(LINE);
	}

	public void finish() throws IOException {
		// The boundary followed by "--" marks the end of the body. After close no more parts can
		// be added.
		write("--" + boundary + "--" + LINE);
		out.close();
	}
}
