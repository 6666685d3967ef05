/*
 * Declares management operations for the JNDI resource service: local listing and lookup by name,
 * JNDI info and listing queries, and java namespace listings filtered by node, server, type,
 * target and cell, each able to throw NamingException.
 */
package jeus.server.service.internal;

import java.util.List;

import javax.naming.NamingException;

import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.local.JNDILocalInfo;
import jeus.server.service.JEUSServiceMBean;

public interface JNDIResourceServiceMBean extends JEUSServiceMBean {

	public static final String J2EE_TYPE = "JeusService";

	public static final String JEUS_TYPE = "JNDIResourceService";

	public JNDILocalInfo localList(String name) throws NamingException;

	public JeusNameClassPair localLookup(String name) throws NamingException;
	
	public Object getJndiInfo(String name)
			throws NamingException;

	public List<JeusNameClassPair> getJndiListInfo(String name)
			throws NamingException;

	public List<JeusNameClassPair> getJavaNamespaceJndiList(String nodeName,
			String serverName, String type, String target, String cell)
			throws NamingException;

}
