package jeus.net.connection;

import java.io.IOException;

/**
 * Reason given when a connection is closed because the two nodes connected to each other at the same
 * time and the other connection is kept.
 */
public class CrossConnectionException extends IOException {
	private static final long serialVersionUID = 1L;

	public CrossConnectionException(String message) {
		super(message);
	}
}
