package jeus.jndi.jns.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.util.Deserializer;
import jeus.util.RMISerializer;

/**
 * Serializes objects bound in the naming service, remote objects as their stubs with their
 * codebase, and reads them back with the thread's class loaders.
 */
public final class JNSSerializer {

    private JNSSerializer() {
    }

    /**
     * Writes through RMISerializer; the stream is closed even when writing throws, and the bytes
     * are taken only after close.
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RMISerializer out = new RMISerializer(bytes);
        try {
            out.writeObject(obj);
            // Pushes any buffered object data into the byte array before toByteArray reads it.
            out.flush();
        } finally {
            out.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back exactly one object with Deserializer; the stream is closed whether reading
     * succeeds or throws.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new Deserializer(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
