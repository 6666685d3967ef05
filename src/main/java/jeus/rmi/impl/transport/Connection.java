package jeus.rmi.impl.transport;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A connection to a remote address space that carries one call at a time: raw data streams for
 * headers and simple values, object streams for serialized values.
 */
public interface Connection {

    /**
     * Ends the reading of one call; its object input is not used again.
     */
    void releaseInputStream() throws IOException;

    /**
     * Ends the writing of one call and sends what was written.
     */
    void releaseOutputStream() throws IOException;

    /**
     * Whether the connection can carry another call after this one.
     */
    boolean isReusable();

    /**
     * ChannelSupport closes connections that are not reused or have been idle too long, and
     * ignores an IOException from this.
     */
    void close() throws IOException;

    Channel getChannel();

    ObjectOutput getObjectOutput() throws IOException;

    /**
     * @param firstClassLoader class loader tried first for the classes read, or null
     */
    ObjectInput getObjectInput(ClassLoader firstClassLoader) throws IOException;

    /**
     * Raw output for headers and simple values, as against getObjectOutput for serialized ones.
     */
    DataOutput getDataOutput() throws IOException;

    DataInput getDataInput() throws IOException;
}
