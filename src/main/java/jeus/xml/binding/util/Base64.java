package jeus.xml.binding.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the objects that binding classes embed in their source as Base64 text of a Java
 * serialization stream, such as the metadata of an element.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Decodes the text and reads the one object it holds. A malformed text or stream, or a class
     * that cannot be found, throws IllegalArgumentException with the cause attached.
     */
    public static Object deserialize(String text) {
        // Text that is not Base64 throws IllegalArgumentException here, before any stream is
        // opened. A null text throws NullPointerException.
        byte[] bytes = java.util.Base64.getDecoder().decode(text);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Only the first object in the stream is read. Any bytes after it are ignored.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("cannot deserialize the encoded object", e);
        }
    }
}
