/*
 * Serializable description of one JNDI entry: its name and class name, plus a Vector of child
 * entries when built with the three-argument constructor, in which case isContext reports true.
 */
package jeus.jndi.jns.local;

import java.io.Serializable;
import java.util.Vector;

public class JNDILocalInfo implements Serializable {

	private String name;

	private String className;

	/**
	 * Null for entries built with the two-argument constructor.
	 */
	private Vector list;

	private boolean isContext;

	public JNDILocalInfo(String name, String className) {
		this.name = name;
		this.className = className;
		this.isContext = false;
	}

	public JNDILocalInfo(String name, String className, Vector list) {
		this.name = name;
		this.className = className;
		this.list = list;
		this.isContext = true;
	}

	public Vector list() {
		return this.list;
	}

	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.className;
	}

	public boolean isContext() {
		return this.isContext;
	}
}
