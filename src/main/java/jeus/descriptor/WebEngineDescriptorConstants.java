package jeus.descriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Default patterns for web request paths, kept in two forms: still percent-encoded and already
 * decoded.
 */
public interface WebEngineDescriptorConstants {

    /** The default list of blocked encoded patterns. */
    Collection<String> DEFAULT_BLOCKED_ENCODED_PATTERNS = new ArrayList<>(
            Arrays.asList("%00", "%23", "%2e", "%2f", "%5c"));

    /** The default list of blocked decoded patterns. */
    Collection<String> DEFAULT_BLOCKED_DECODED_PATTERNS = new ArrayList<>(Arrays.asList("#", "\\"));


}
