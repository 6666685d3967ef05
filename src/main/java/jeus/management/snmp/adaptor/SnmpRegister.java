package jeus.management.snmp.adaptor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import jeus.management.snmp.agent.SnmpAgentImpl;
import jeus.management.snmp.util.SnmpConstant;

/**
 * Loads the MIB of the agent: the OIDs of the attributes of the MBean classes that SNMP supports
 * (SnmpSupportList), assigned by class below SnmpConstant.TMAX_OID.
 * <p>
 * The classes are numbered from 1 in name order, and so are the attributes of each class, read
 * from the getters of its MBean interface: the objectName attribute is always 1, the others follow
 * from 2, up to 100 (ids above 100 stand for statistics). The OID of an attribute is
 * TMAX_OID.class.attribute, for example 1.3.6.1.4.1.14586.100.12.1 for the objectName of the
 * twelfth class.
 */
public class SnmpRegister {
	/**
	 * The packages that hold the MBean interfaces of the supported classes.
	 */
	private static final String[] MBEAN_PACKAGES = { "jeus.management.j2ee", "jeus.management.j2ee.ejb",
			"jeus.management.j2ee.servlet", "jeus.management.j2ee.thread", "jeus.security.management" };

	private static final String OBJECT_NAME_ATTRIBUTE = "objectName";

	/**
	 * Ids above 100 are left to statistics, so attributes stop here.
	 */
	private static final int MAX_ATTRIBUTE_ID = 100;

	private final SnmpAgentImpl agent;

	public SnmpRegister(SnmpAgentImpl agent) {
		this.agent = agent;
	}

	public void loadMibInfomation() {
		List<String> classNames = new ArrayList<String>();
		for (Object name : SnmpSupportList.classes.keySet())
			classNames.add((String) name);
		// Sorting fixes the class numbers, so adding a supported class renumbers every class after
		// it in name order.
		Collections.sort(classNames);

		for (int i = 0; i < classNames.size(); i++) {
			String className = classNames.get(i);
			String classOid = SnmpConstant.TMAX_OID + "." + (i + 1);
			List<String> attributes = getAttributes(className);
			// Id 1 is kept for objectName, so the other attributes start at 2 wherever objectName
			// sorts.
			int id = 2;
			for (String attribute : attributes) {
				if (attribute.equals(OBJECT_NAME_ATTRIBUTE)) {
					agent.putOID(classOid + ".1", className, attribute);
				} else if (id <= MAX_ATTRIBUTE_ID) {
					agent.putOID(classOid + "." + id++, className, attribute);
				}
			}
		}
	}

	public void unloadMibInformation() {
		agent.removeAllOID();
	}

	/**
	 * Returns the attributes of the MBean interface of the class in name order, or none when the
	 * interface is not found.
	 */
	private static List<String> getAttributes(String className) {
		Class<?> mbeanInterface = null;
		// The first package that holds the interface wins.
		for (String pkg : MBEAN_PACKAGES) {
			try {
				mbeanInterface = Class.forName(pkg + "." + className + "MBean");
				// Any failure, linkage errors included, only moves on to the next package.
				break;
			} catch (Throwable t) {
				// not in this package
			}
		}
		// The TreeSet sorts by name and keeps one entry when getX and isX give the same name.
		TreeSet<String> attributes = new TreeSet<String>();
		if (mbeanInterface == null)
			return new ArrayList<String>(attributes);

		for (Method method : mbeanInterface.getMethods()) {
			// Only instance getters with no parameters and a result count as attributes.
			if (method.getParameterTypes().length != 0 || method.getReturnType() == void.class
					|| Modifier.isStatic(method.getModifiers()))
				continue;
			String name = method.getName();
			String attribute = null;
			if (name.startsWith("get") && name.length() > 3)
				attribute = name.substring(3);
			else if (name.startsWith("is") && name.length() > 2)
				attribute = name.substring(2);
			// The stats getter is left out, since statistics have their own ids.
			if (attribute == null || attribute.equalsIgnoreCase("stats"))
				continue;
			attributes.add(attribute);
		}
		return new ArrayList<String>(attributes);
	}
}
