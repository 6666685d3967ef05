package jeus.sessionmanager;

/**
 * A call has parameters. This is to expose session attributes at the parameters.
 */
public interface Invocation {
    /**
     * Clears the state this invocation holds; it carries the session attributes exposed as call
     * parameters.
     */
    void clear();
}
