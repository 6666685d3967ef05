/*
 * A NameNotFoundException that carries another NameNotFoundException together with a server name,
 * and its getters return both exactly as they were passed in.
 */
package jeus.jndi.jns.common;

import javax.naming.NameNotFoundException;

public class DLRNameNotFoundException extends NameNotFoundException {

    private String serverName = null;
	private NameNotFoundException nnf;

    public DLRNameNotFoundException(NameNotFoundException e, String serverName) {
		nnf = e;
		this.serverName = serverName;
	}

    public String getServerName() {
		return serverName;
	}

    public NameNotFoundException getNNF() {
		return nnf;
	}
}
