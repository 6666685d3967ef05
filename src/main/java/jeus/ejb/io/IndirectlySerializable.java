package jeus.ejb.io;

/**
 * An object that is serialized through the factory it hands out, see EJBObjectOutputStream.
 */
public interface IndirectlySerializable {

	/**
	 * Called when writing; the returned factory, not this object, goes into the stream.
	 */
	public SerializableObjectFactory getSerializableObjectFactory();
}
