/*
 * Checked exception for session server failures, built from a plain message or from a numeric
 * message id with optional arguments, each optionally with a cause; every constructor passes its
 * arguments unchanged to the matching JeusException constructor.
 */
package jeus.sessionmanager.central;

import jeus.util.JeusException;

public class SessionServerException extends JeusException {

    public SessionServerException( String msg, Throwable cause ) {
        super( msg, cause );
    }

    public SessionServerException( int messageID, Throwable cause ) {
        super( messageID, cause );
    }

    public SessionServerException( int messageID, String arg, Throwable cause ) {
        super( messageID, arg, cause );
    }

    public SessionServerException( int messageID, String[] args, Throwable cause ) {
        super( messageID, args, cause );
    }

    public SessionServerException( String exception ) {
        super( exception );
    }

    public SessionServerException( int messageID ) {
        super( messageID );
    }

    public SessionServerException( int messageID, String arg ) {
        super( messageID, arg );
    }

    public SessionServerException( int messageID, String[] args ) {
        super( messageID, args );
    }

}
