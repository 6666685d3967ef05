package jeus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a text stream without its byte order mark, and tells the encoding that the mark gave (or
 * the default encoding when there is none).
 */
public class UnicodeInputStream extends InputStream {
	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;
	private final String defaultEncoding;
	private String encoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		// The pushback buffer must hold BOM_SIZE bytes, because readBOM may push back all four
		// bytes it read.
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEncoding = defaultEncoding;
	}

	/**
	 * The encoding of the stream: reads the byte order mark first if need be.
	 */
	public String getEncoding() throws IOException {
		if (encoding == null)
			readBOM();
		return encoding;
	}

	private void readBOM() throws IOException {
		byte[] bom = new byte[BOM_SIZE];
		int n = 0;
		int r;
		// A read may return fewer bytes than asked, so this loops until four bytes have come or
		// the stream ends. At the end n can be 0 to 3.
		while (n < BOM_SIZE && (r = in.read(bom, n, BOM_SIZE - n)) > 0)
			n += r;
		int skip;
		// The four-byte marks are tested first, because FF FE 00 00 also begins with the UTF-16LE
		// mark FF FE.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xff) == 0xFE && (bom[3] & 0xff) == 0xFF) {
			encoding = "UTF-32BE";
			skip = 4;
		} else if (n >= 4 && (bom[0] & 0xff) == 0xFF && (bom[1] & 0xff) == 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			skip = 4;
		} else if (n >= 3 && (bom[0] & 0xff) == 0xEF && (bom[1] & 0xff) == 0xBB && (bom[2] & 0xff) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xFE && (bom[1] & 0xff) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xFF && (bom[1] & 0xff) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		} else {
			encoding = defaultEncoding;
			skip = 0;
		}
		// Bytes after the mark go back to the stream, so readers get them. With no mark, all n
		// bytes go back.
		if (n > skip)
			in.unread(bom, skip, n - skip);
	}

	@Override
	public int read() throws IOException {
		// The mark is read before the first byte, so the caller never sees it.
		getEncoding();
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		getEncoding();
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
