/*
 * TMException subtype with only empty and message constructors, catchable apart from its parent.
 */
package jeus.transaction;

public class TMNotAvailableException extends TMException {
    public TMNotAvailableException() {
        super();
    }

    public TMNotAvailableException(String msg) {
        super(msg); 
    }

}
