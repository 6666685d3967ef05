package jeus.workarea;

import java.io.Serializable;

/**
 * The user work area: nested named scopes of properties that go with the calls the application
 * makes. Properties are set in the innermost scope and read through all of them.
 */
public interface UserWorkArea {

    /**
     * Begins a new scope with the given name inside the current one.
     */
    void begin(String name);

    /**
     * Completes the innermost scope.
     */
    void complete() throws NoWorkAreaException, NotOriginatorException;

    /**
     * Returns the name of the innermost scope, or null.
     */
    String getName();

    /**
     * Returns the keys of all scopes, or null when there are none.
     */
    String[] retrieveAllKeys();

    /**
     * Every change may fail three ways: no scope begun, a propagated scope, or a READ_ONLY key.
     */
    void set(String key, Serializable value, PropertyModeType mode)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException;

    void set(String key, Serializable value)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException;

    /**
     * Reading throws nothing, even when no scope is begun.
     */
    Serializable get(String key);

    PropertyModeType getMode(String key);

    /**
     * Removing throws the same three exceptions as set.
     */
    void remove(String key)
            throws NoWorkAreaException, NotOriginatorException, PropertyReadOnlyException;
}
