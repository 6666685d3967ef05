package jeus.server.filetransfer;

import jeus.util.JeusException;

/**
 * This is an Exception class thrown when an operation is tried to do under locked state.<br>
 */
public class AlreadyHoldingLockException extends JeusException {
}
