/*
 * Exception for invalid ClassFTP input, carrying only a message.
 */
package jeus.ejb.webserver;

import jeus.util.JeusException;

@SuppressWarnings("serial")
public class WebServerException extends JeusException {

	public WebServerException(String s) {
		super(s);
	}
}
