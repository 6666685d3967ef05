package jeus.management.j2ee.servlet;

import java.io.Serializable;

/**
 * Serializable snapshot of one WebSocket endpoint of a web module, as
 * WebModuleMBean.getWebSocketEndpoints lists them.
 */
public class WebSocketEndpointInfo implements Serializable {
	/**
	 * Fixed so serialized snapshots stay readable across recompiled builds.
	 */
	private static final long serialVersionUID = 1L;
}
