package jeus.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads objects with the thread's context class loader, or with the server's own class loader.
 */
public class Deserializer extends ObjectInputStreamWithLoader {
	public Deserializer(InputStream in) throws IOException {
		super(in, null);
	}

	/**
	 * @param notUseContextLoader resolve classes with the server's own class loader
	 */
	public Deserializer(InputStream in, boolean notUseContextLoader) throws IOException {
		super(in, notUseContextLoader ? Deserializer.class.getClassLoader() : null);
	}
}
