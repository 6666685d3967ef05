/*
 * Client socket factory that opens RMI sockets directly through the platform default
 * RMISocketFactory when JEUSCheck.isJEUS is true, and otherwise over HTTP through HttpSendSocket;
 * the no-argument constructor keeps the field defaults.
 */
package jeus.rmi.http;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.URL;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;

public class RMIHttpToServletSocketFactory implements RMIClientSocketFactory, Serializable {
	private String context = "/rmi/__jeus_rmi";
	private int ws_port = 8088;
	private static RMISocketFactory defaultFactory;
	
	static {
		defaultFactory = RMISocketFactory.getDefaultSocketFactory();
	}
	
	public RMIHttpToServletSocketFactory () {}
	public RMIHttpToServletSocketFactory(String context, int ws_port) {
		this.context = context;
		this.ws_port = ws_port;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket sock = null;
		if(JEUSCheck.isJEUS) {
			sock = defaultFactory.createSocket(host, port);
		}
		else {
			sock = new HttpSendSocket(host, port, new URL("http",host,ws_port, context+"?forward="+port));
		}
		return sock;
	}
}
