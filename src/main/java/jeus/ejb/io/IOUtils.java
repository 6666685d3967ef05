/*
 * Converts an object to bytes through EJBObjectOutputStream and back through EJBObjectInputStream
 * with a caller-chosen class loader, closing each stream afterwards and ignoring close failures.
 */
package jeus.ejb.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IOUtils {

	public static byte[] serialize(Object obj) throws IOException {

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		EJBObjectOutputStream out = new EJBObjectOutputStream(byteOut);

		try {
			
			out.writeObject(obj);
			// Flushing before toByteArray moves any data still buffered in the object stream into
			// byteOut.
			out.flush();

			return byteOut.toByteArray();

		} finally {
			
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	public static Object deserialize(ClassLoader loader, byte[] bytes) throws IOException, ClassNotFoundException {
		
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		EJBObjectInputStream in = new EJBObjectInputStream(byteIn);

		try {
			
			// The loader is set before readObject, so it is in place for the whole read.
			in.setLoader(loader);
			return in.readObject();

		} finally {
			
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
