/*
 * Keeps one lazily created instance whose table maps a set of MBean key properties to a Properties
 * of constraints. Lookups match an ObjectName's key properties against each set. The static
 * methods delegate to that shared instance.
 */
package jeus.descriptor.tmonitor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

@Deprecated
public class TroubleMonitorDescriptor {
	private static TroubleMonitorDescriptor instance;

	private Hashtable mbeanList = new Hashtable();

	private ObjectName[] queryPatterns;

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static TroubleMonitorDescriptor getLocal() {
		if (instance == null) {
			instance = new TroubleMonitorDescriptor();
		}
		return instance;
	}

	private TroubleMonitorDescriptor() {
		readLocal();
	}

	private void readLocal() {
	}

	/**
	 * Returns the Properties of the first key set whose every key is present in the ObjectName
	 * with an equal value. Extra keys in the name are allowed, so the set {type=X} matches
	 * JEUS:type=X,name=a. Hashtable iteration order is unspecified, so which of several matching
	 * sets wins is not fixed. With no match the result is a new empty Properties, never null.
	 */
	public Properties _getConstraints(ObjectName objectName) {
		Hashtable keyPropertyList = objectName.getKeyPropertyList();

		Iterator i = mbeanList.keySet().iterator();
		while (i.hasNext()) {
			Hashtable props = (Hashtable) i.next();

			Iterator ip = props.keySet().iterator();

			boolean wholeMatch = true;
			while (ip.hasNext()) {
				String key = (String) ip.next();
				String value = (String) props.get(key);
				if ((keyPropertyList.get(key) == null)
						|| (!keyPropertyList.get(key).equals(value))) {
					wholeMatch = false;
					break;
				}
			}

			if (wholeMatch) {
				return (Properties) mbeanList.get(props);
			}
		}

		return new Properties();
	}

	public String _getConstraint(ObjectName objectName, String key) {
		return _getConstraints(objectName).getProperty(key);
	}

	/**
	 * Built once and cached, so later changes to the table are not reflected. A key set {type=X}
	 * yields the pattern "JEUS:type=X,*". A set that forms an invalid ObjectName is printed and
	 * skipped.
	 */
	public ObjectName[] _getAllQueryPatterns() {
		if (queryPatterns != null) {
			return queryPatterns;
		}
		List patterns = new ArrayList();
		Iterator i = mbeanList.keySet().iterator();
		while (i.hasNext()) {
			try {
				Hashtable props = (Hashtable) i.next();
				StringBuffer buf = new StringBuffer();
				buf.append("JEUS:");
				Iterator ip = props.keySet().iterator();
				while (ip.hasNext()) {
					String key = (String) ip.next();
					String value = (String) props.get(key);
					buf.append(key).append("=").append(value).append(",");
				}
				buf.append("*");
				ObjectName pattern = new ObjectName(buf.toString());
				patterns.add(pattern);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		queryPatterns = (ObjectName[]) patterns
				.toArray(new ObjectName[patterns.size()]);

		return queryPatterns;
	}

	// static util method using local instance.
	public static Properties getConstraints(ObjectName objectName) {
		return getLocal()._getConstraints(objectName);
	}

	public static String getConstraint(ObjectName objectName, String key) {
		return getLocal()._getConstraint(objectName, key);
	}

	public static ObjectName[] getAllQueryPatterns() {
		return getLocal()._getAllQueryPatterns();
	}
}
