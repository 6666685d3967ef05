/*
 * Transaction manager exception that passes each constructor form unchanged to JeusException, with
 * or without a cause, a message, several messages, or an int code (invConfigNo).
 */
package jeus.transaction;

import jeus.util.JeusException;


public class TMException extends JeusException {
	public TMException() {
		super();
	}

	public TMException(Throwable t) {
                super(t);
        }

	public TMException(String msg, Throwable t) {
		super(msg, t);
	}

    /**
     * The int code comes first in every overload that takes one.
     */
    public TMException(int invConfigNo, Throwable t) {
        super(invConfigNo, t);
    }

    public TMException(int invConfigNo, String msg, Throwable t) {
        super(invConfigNo, msg, t);
    }

    public TMException(int invConfigNo, String[] msgs, Throwable t) {
        super(invConfigNo, msgs, t);
    }

	public TMException(String msg) {
		super(msg);
	}

	public TMException(int invConfigNo) {
        super(invConfigNo);
    }

	public TMException(int invConfigNo, String msg) {
        super(invConfigNo, msg);
    }

    public TMException(int invConfigNo, String[] msgs) {
        super(invConfigNo, msgs);
    }
}
