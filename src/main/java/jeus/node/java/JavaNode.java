/*
 * Describes a node reached directly over a plain or SSL socket at a host and port, and holds the
 * settings needed to open that connection. getNodeType copies the settings into a NodeType that
 * carries a JavaType child. JavaNodeHandler instances do the network work: getNodeHandler caches
 * one handler, isAlive pings that cached handler, and getNodeHandler(boolean) builds a separate
 * one. The installation directory is not stored per node but read from the current server context.
 */
package jeus.node.java;

import java.io.IOException;
import java.io.Serializable;

import jeus.node.NODE_TYPE;
import jeus.node.Node;
import jeus.node.NodeHandler;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.JavaType;
import jeus.xml.binding.jeusDD.NodeType;

/**
 * Serializable value object whose only mutable state after construction is the lazily created
 * handler.
 */
public class JavaNode implements Node, Serializable {
	private String nodeName;
	private String hostName;
	private int port;
	private boolean useSSL;
	private String truststorePath;
	private String truststorePassword;

	/**
	 * Stays null until getNodeHandler() succeeds, because building a handler opens the connection.
	 */
	private JavaNodeHandler javaNodeHandler;

	public JavaNode(String nodeName, String hostName, int port, boolean useSSL, String truststorePath, String truststorePassword) {
		// A port of zero or below, such as -1, is replaced by 7730 before it is stored.
		if (port <= 0) {
			port = 7730;
		}

		this.nodeName = nodeName;
		this.hostName = hostName;
		this.port = port;
		this.useSSL = useSSL;
		this.truststorePath = truststorePath;
		this.truststorePassword = truststorePassword;
	}

	/**
	 * Builds new binding objects on every call, so changes to the returned NodeType do not affect
	 * this node.
	 */
	public NodeType getNodeType() {
		NodeType nodeType = new NodeType();
		nodeType.setName(nodeName);
		nodeType.setHost(hostName);

		JavaType javaType = new JavaType();
		javaType.setPort(port);

		javaType.setUseSsl(useSSL);
		javaType.setTruststorePath(truststorePath);
		javaType.setTruststorePassword(truststorePassword);

		nodeType.setJava(javaType);

		return nodeType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public String getTruststorePath() {
		return truststorePath;
	}

	public String getTruststorePassword() {
		return truststorePassword;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public NODE_TYPE getType() {
		return NODE_TYPE.JAVA;
	}

	/**
	 * If the handler constructor throws because the connection fails, the field stays null and the
	 * next call tries again.
	 */
	public NodeHandler getNodeHandler() throws IOException {
		if (javaNodeHandler == null) {
			javaNodeHandler = new JavaNodeHandler(this);
		}

		return javaNodeHandler;
	}

	/**
	 * The flag is not read, and each call opens its own connection that the caller must
	 * disconnect.
	 */
	public NodeHandler getNodeHandler(boolean newConnection) throws IOException {
		return new JavaNodeHandler(this);
	}

	public String getJeusHome() {
		return JeusEnvironment.currentServerContext().getJeusHome();
	}

	/**
	 * Any exception from the ping gives false, including the one thrown when no handler has been
	 * cached yet.
	 */
	public boolean isAlive() {
		try {
			javaNodeHandler.ping();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copies the settings but not the handler, so the copy opens its own connection when asked.
	 */
	public Node clone() {
		return new JavaNode(nodeName, hostName, port, useSSL, truststorePath, truststorePassword);
	}

	/**
	 * Each label and value pair ends with the platform line separator, including the last one.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Node name : ").append(getNodeName());
		builder.append(System.getProperty("line.separator"));
		builder.append("Host name : ").append(getHostName());
		builder.append(System.getProperty("line.separator"));
		builder.append("port : ").append(getPort());
		builder.append(System.getProperty("line.separator"));
		builder.append("Installed directory : ").append(getJeusHome());
		builder.append(System.getProperty("line.separator"));
		builder.append("use SSL : ").append(isUseSSL());
		builder.append(System.getProperty("line.separator"));
		builder.append("truststore path : ").append(getTruststorePath());
		builder.append(System.getProperty("line.separator"));
		builder.append("truststore password : ").append(getTruststorePassword());
		builder.append(System.getProperty("line.separator"));

		return builder.toString();
	}
}
