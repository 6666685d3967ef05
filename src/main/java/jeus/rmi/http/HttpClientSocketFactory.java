/*
 * Serializable client socket factory that stores a context path and web-server port, and on each
 * createSocket builds a new RMIHttpToServletSocketFactory from them and hands the host and port to
 * it.
 */
package jeus.rmi.http;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class HttpClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = 5007219422782973512L;
	private String context;
	private int ws_port;
	public HttpClientSocketFactory(String context, int ws_port) {
		this.context = context;
		this.ws_port = ws_port;
	}
	public Socket createSocket(String host, int port) throws IOException {
		RMIClientSocketFactory sf = new RMIHttpToServletSocketFactory(context, ws_port); 
		return sf.createSocket(host,port);
	}
	/**
	 * Equal only for the same class, port and context; a null context makes this and hashCode
	 * throw NullPointerException.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		HttpClientSocketFactory that = (HttpClientSocketFactory) o;
		if (ws_port != that.ws_port) return false;
		if (!context.equals(that.context)) return false;
		return true;
	}
	public int hashCode() {
		int result = context.hashCode();
		result = 31 * result + ws_port;
		return result;
	}
}
