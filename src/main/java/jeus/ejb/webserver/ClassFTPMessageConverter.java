/*
 * Shared base for the ClassFTP writers that keeps only plain typed-value writes: custom
 * serialization is reported as unused, and byte-range writes and object streams are refused.
 * Subclasses turn single values and buffers into what their selector writes.
 */
package jeus.ejb.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentWriter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;

public abstract class ClassFTPMessageConverter implements StreamContentWriter {

    /*--------------------------------------------------------------
     * Methods overrided from StreamContentWriter
     --------------------------------------------------------------*/
    @Override
    public boolean useCustomSerialization(Object toBeWritten) {
        return false;
    }

    @Override
    public PacketIterator getBufferAsByte(Object toBeWritten, byte[] header) throws IOException {
        // Fails with a localized message that names the class of the object.
        throw new IOException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8137, toBeWritten.getClass()
                .getName()));
    }

    @Override
    public Object[] getBufferToBeWrite(byte[] bytes, int off, int len, byte[] header) throws IOException {
        // These three operations throw UnsupportedOperationException, so byte ranges and object
        // streams must not be routed to this writer.
        throw new UnsupportedOperationException();
    }

    @Override
    public ObjectInput makeObjectInput(InputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
    /*--------------------------------------------------------------
     * end of Methods overrided from StreamContentWriter
     --------------------------------------------------------------*/
}
