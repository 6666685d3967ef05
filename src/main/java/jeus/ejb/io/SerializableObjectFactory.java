package jeus.ejb.io;

import java.io.IOException;
import java.io.Serializable;

/**
 * Written in the place of an object that can't be serialized itself (a local EJB object, a timer,
 * a data source, a JNDI context); when read back it creates the object again in the reading JVM.
 */
public interface SerializableObjectFactory extends Serializable {

	/**
	 * Called on reading. An IOException here fails the read of the stream.
	 */
	public Object createObject() throws IOException;
}
