package jeus.management.j2ee.servlet;

import java.io.Serializable;

/**
 * Serializable snapshot of one WebSocket endpoint of a web module: its path and its class.
 */
public class WebSocketEndpointInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;
	private final String endpointClass;

	public WebSocketEndpointInfo(String path, String endpointClass) {
		this.path = path;
		this.endpointClass = endpointClass;
	}

	public String getPath() {
		return path;
	}

	public String getEndpointClass() {
		return endpointClass;
	}

	@Override
	public String toString() {
		return path;
	}
}
