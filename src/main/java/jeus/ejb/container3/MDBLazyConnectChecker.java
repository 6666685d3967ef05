/*
 * Callback that MDBLazyConnector asks whether message-driven containers should postpone their
 * connection.
 */
package jeus.ejb.container3;

public interface MDBLazyConnectChecker {

    boolean needLazyConnect();

}
