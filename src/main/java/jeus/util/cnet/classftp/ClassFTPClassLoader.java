/*
 * Loads classes from a URL given at construction, in one of two ways fixed by the URL's file name:
 * a jar is downloaded once and searched for the class file, and any other URL is rewritten to
 * point at the class file beside it and read directly. The jar bytes are kept in a volatile field
 * that is filled under a lock on first use, so later lookups scan the in-memory copy without
 * touching the network. Lookup failures of any kind surface as ClassNotFoundException.
 */
package jeus.util.cnet.classftp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jeus.util.properties.JeusClassLoaderProperties;

public class ClassFTPClassLoader extends ClassLoader {
	private URL url;
	private String urlString;
	private boolean isJar;
	private volatile byte[] jarContent;
	
	private static final boolean concurrent_loading;
	
	static {
		boolean enable_parallel_loading = false;
		
		// With concurrent loading enabled, registration must succeed or class initialization fails
		// with an Error; otherwise the loader stays serial.
		if(JeusClassLoaderProperties.ENABLE_CONCURRENT_CLASS_LOADING) {
			enable_parallel_loading = registerAsParallelCapable();
			if(! enable_parallel_loading) {
				throw new Error(
						"Failed to register " +
						ClassFTPClassLoader.class.getName() +
						" as concurrent class loader.");
			}
		}
		concurrent_loading = enable_parallel_loading;
	}

	public ClassFTPClassLoader(URL u, ClassLoader parent, String urlString) {
		super(parent);
		url = u;
		// Only the file part is checked, so a URL ending in "lib.jar" is treated as an archive and
		// anything else as a single class file.
		if (u.getFile().endsWith("jar"))
			isJar = true;
		else
			isJar = false;
		this.urlString = urlString;
	}

	public String getUrlString() {
		return urlString;
	}

	@Override
	public Class findClass(String name) throws ClassNotFoundException {
		// For example "a.b.C" becomes "a/b/C.class", the entry name looked for inside a jar.
		String realName = name.replace('.', '/') + ".class";

		try {
			if (isJar) {
				// Double-checked fill: the volatile write publishes the fully read array, and the
				// second check under the lock keeps more than one thread from downloading.
				if (jarContent == null) {
					synchronized (this) {
						if (jarContent == null) {
							URLConnection con = url.openConnection();
							InputStream in = con.getInputStream();
							int len = con.getContentLength();
							// An unknown or zero length is cached as an empty array, so this and
							// every later lookup fail with the IOException below without fetching
							// again.
							if (len <= 0) {
								jarContent = new byte[0];
							} else {
								byte[] content = new byte[len];
								DataInputStream din = new DataInputStream(in);
								din.readFully(content);
								jarContent = content;
							}
						}
					}
				}

				if (jarContent.length == 0)
					throw new IOException(url + " has no content");

				// Each lookup walks the archive from its first entry using a fresh stream over the
				// shared bytes.
				ByteArrayInputStream bin = new ByteArrayInputStream(jarContent);
				ZipInputStream zin = new ZipInputStream(bin);
				boolean found = false;
				JSVByteArrayOutputStream baos = null;
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					if (entry.getName().equals(realName)) {
						baos = new JSVByteArrayOutputStream();
						while (zin.available() != 0) {
							int b = zin.read();
							if (b == -1)
								break;
							baos.write(b);
						}

						try {
							baos.close();
						} catch (IOException e) {
						}
						found = true;
						break;
					}
				}

				try {
					zin.closeEntry();
				} catch (IOException e) {
				}
				try {
					zin.close();
				} catch (IOException e) {
				}
				try {
					bin.close();
				} catch (IOException e) {
				}

				if (found) {
					// The backing array can be longer than the bytes written, so only the first
					// getCount bytes are defined.
					return defineClass(name, baos.getByteArray(), 0, baos.getCount());
				} else {
					throw new ClassNotFoundException(name + " from the URL " + urlString);
				}
			} else {
				// This replaces the last URL segment, split on '/' or '\', with the simple class
				// name. For example, .../x/Foo.class and name p.Bar give .../x/Bar.class. The
				// package path is dropped.
				String ClassName = realName.substring(realName.lastIndexOf("/") + 1);
				URL classUrl = url;
				// A URL that already ends with the simple class name is used unchanged.
				if (!url.toString().endsWith(ClassName)) {
					int index1 = url.toString().lastIndexOf('/');
					int index2 = url.toString().lastIndexOf('\\');
					// Whichever separator occurs later marks where the last segment begins.
					if (index1 < index2)
						index1 = index2;

					classUrl = new URL(null,
							url.toString().substring(0, index1 + 1) + ClassName, new Handler());
				}

				URLConnection con = classUrl.openConnection();
				DataInputStream in = new DataInputStream(con.getInputStream());
				byte[] data;

				try {
					int len = con.getContentLength();
					// A zero or unknown length is reported as not found instead of defining an
					// empty class.
					if (len <= 0)
						throw new ClassNotFoundException(name);
					data = new byte[len];
					in.readFully(data);

					return defineClass(name, data, 0, data.length);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {}
					}
				}
			}
		} catch (IOException ioe) {
			// Network and archive errors are wrapped so callers see only ClassNotFoundException,
			// with the cause kept.
			throw new ClassNotFoundException(name, ioe);
		}
	}
}
