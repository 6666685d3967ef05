package jeus.util.cnet.classftp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler of "classftp" URLs: each opens a {@link ClassFTPConnection} to the server named by
 * the URL.
 */
public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		// A new connection for each open; the URL is passed as it is.
		return new ClassFTPConnection(u);
	}
}
