package jeus.ejb.container3;

import java.util.HashMap;
import java.util.Map;

import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.InterfaceInfo;
import jeus.ejb.metadata.BeanInfo;
import jeus.service.archive.ArchiveClassLoader;

/**
 * Base of the containers whose beans have client views: it keeps the client view interfaces of
 * the bean with the proxy classes made for them.
 */
public abstract class SessionEntityContainer extends BaseBeanContainer {

	/**
	 * The client view interfaces of the bean by interface name.
	 */
	protected final Map<String, InterfaceInfo> interfaceInfoTable = new HashMap<String, InterfaceInfo>();

	protected SessionEntityContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomainName)
			throws EJBDeploymentException {
		super(beanInfo, loader, securityDomainName);
	}

	public InterfaceInfo getInterfaceInfo(Class interfaze) {
		return interfaze == null ? null : interfaceInfoTable.get(interfaze.getName());
	}

	public InterfaceInfo getInterfaceInfo(String interfaceName) {
		return interfaceInfoTable.get(interfaceName);
	}
}
