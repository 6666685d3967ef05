/*
 * Reports whether a named class can be loaded through the root class loader, and caches each
 * answer per class name so later calls skip the load attempt.
 */
package jeus.jdbc.util;

import java.util.Hashtable;
import java.util.Map;

import jeus.server.classloader.RootClassLoaderHelper;

public final class JDBCDriverChecker {
	public static String ORACLE = "oracle.jdbc.xa.OracleXid";
	public static String DB2 = "com.ibm.db2.jcc.DB2DataSource";
	private static final Map<String, Boolean> checkedTable = new Hashtable<>();
	
	public static boolean checkDriverLoaded(String vendorClassName) {
		Boolean alreadyChecked = checkedTable.get(vendorClassName);
		if (alreadyChecked == null) {
			try {
				RootClassLoaderHelper.loader.loadClass(vendorClassName);
				alreadyChecked = true;
			} catch (Throwable t) {
				alreadyChecked = false;
			}
			checkedTable.put(vendorClassName, alreadyChecked);
		}
		return alreadyChecked;
	}
}
