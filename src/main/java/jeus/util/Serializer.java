package jeus.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Objects to bytes and back by Java serialization.
 */
public class Serializer {
	/**
	 * One Serializer for each thread.
	 */
	public static final ThreadLocal<Serializer> serializers = new ThreadLocal<Serializer>() {
		@Override
		protected Serializer initialValue() {
			// A Serializer holds no state; one per thread only saves making new ones.
			return new Serializer();
		}
	};

	public byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closed before toByteArray so that buffered data reaches the array; read earlier, the
		// bytes could be cut short.
		oos.close();
		return bos.toByteArray();
	}

	public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		return deserialize(data, null);
	}

	/**
	 * @param loader the class loader of the object's classes; null for the thread's context class
	 *               loader
	 */
	public Object deserialize(byte[] data, ClassLoader loader) throws IOException, ClassNotFoundException {
		// Null data gives null without reading anything.
		if (data == null)
			return null;
		ObjectInputStreamWithLoader ois = new ObjectInputStreamWithLoader(new ByteArrayInputStream(data), loader);
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	public static Object deserializeStatic(byte[] data, ClassLoader loader) throws IOException, ClassNotFoundException {
		return serializers.get().deserialize(data, loader);
	}

	/**
	 * A deep copy of a serializable object, made by serializing it; null stays null.
	 */
	public static Object cloneObjectStatic(Object obj) {
		if (obj == null)
			return null;
		try {
			Serializer serializer = serializers.get();
			// Read back with the thread's context loader. An object that can't be serialized ends
			// in IllegalStateException, with the cause attached.
			return serializer.deserialize(serializer.serialize(obj), Thread.currentThread().getContextClassLoader());
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot copy " + obj.getClass().getName(), e);
		}
	}
}
