package jeus.rmi.spec.server;

/**
 * Describes a method of a remote interface by its signature, for stubs that call by operation
 * number.
 */
public class Operation {

    private final String operation;

    public Operation(String op) {
        operation = op;
    }

    /**
     * Returns the signature given to the constructor unchanged.
     */
    public String toString() {
        return operation;
    }
}
