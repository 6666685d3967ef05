package jeus.server.config.util;

/**
 * Turns one value into another, such as a map entry into the text that a log shows for it.
 */
public interface Transformer<S, T> {
    /**
     * Called once per value; the result may be of another type than the source.
     */
    T transform(S source);
}
