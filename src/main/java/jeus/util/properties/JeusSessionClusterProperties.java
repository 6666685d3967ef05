/*
 * Keeps the keys and defaults of the session-cluster settings, whose values live in a Hashtable
 * the caller supplies rather than in fields. initDefaultPropertyValue puts a default under each of
 * the eight keys. applyClusterPropertySettings then overwrites entries from configured key/value
 * pairs, leaving the earlier value whenever a value fails its check. Calling the two in that order
 * keeps all eight keys present.
 */
package jeus.util.properties;

import java.util.Hashtable;
import java.util.List;

import jeus.util.JeusProperties;
import jeus.xml.binding.jeusDD.PropertyType;

public class JeusSessionClusterProperties extends JeusProperties {
	/**
	 * For the eight keys, the suffix (_INT, _BOOLEAN, _STRING) names the type stored under that
	 * key in the table.
	 */
	public static final String DUMP_BACKUP_MAX_UNIT_INT = "jeus.sessionmanager.dumpbackup.max";
	public static final String SESSION_MANAGER_STARTING_DELAY_SEC_INT = "jeus.sessionmanager.cluster.stable.waiting.sec";
	public static final String DEPLOY_DUMMY_APP_FOR_BACKUP_BOOLEAN = "jeus.sessionmanager.receive.backup.despite.no.deploy";
	public static final String PERSIST_HANDOVER_IGNORE_BACKUP_SERVER_BOOLEAN =
	    "jeus.sessionmanager.persist.handover.ignore.backup";
	public static final String SESSION_MANAGER_PREVENT_BACKUP_BOOLEAN = "jeus.sessionmanager.prevent.backup";
	public static final String FAIL_OVER_STRATEGY_STRING = "jeus.sessionmanager.cluster.failover.strategy";
	public static final String IGNORE_PREVIOUS_BACKUP_LIST_BOOLEAN = "jeus.sessionmanager.ignore.previous.backup.list";
	public static final String SESSION_BACKUP_REDUNDANCY_INT = "jeus.sessionmanager.backup.redundancy";
	/**
	 * An application name rather than a table key; neither method below uses it.
	 */
	public static final String SESSION_DUMMY_APP_NAME = "domainwide_backup";

	public static void initDefaultPropertyValue(Hashtable<String, Object> configurationMap) {
		configurationMap.put(DUMP_BACKUP_MAX_UNIT_INT, 100);
		configurationMap.put(SESSION_MANAGER_STARTING_DELAY_SEC_INT, 0);
		configurationMap.put(DEPLOY_DUMMY_APP_FOR_BACKUP_BOOLEAN, Boolean.FALSE);
		configurationMap.put(PERSIST_HANDOVER_IGNORE_BACKUP_SERVER_BOOLEAN, Boolean.TRUE);
		configurationMap.put(FAIL_OVER_STRATEGY_STRING, "none");
		configurationMap.put(IGNORE_PREVIOUS_BACKUP_LIST_BOOLEAN, Boolean.FALSE);
		configurationMap.put(SESSION_MANAGER_PREVENT_BACKUP_BOOLEAN, Boolean.FALSE);
		configurationMap.put(SESSION_BACKUP_REDUNDANCY_INT, 1);
	}

	public static void applyClusterPropertySettings(Hashtable<String, Object> configurationMap,
			List<PropertyType> propertyTypeList) {
		int intValue;
		// Keys not listed in the switch match no case and are ignored. A null key throws
		// NullPointerException from the string switch.
		for (PropertyType propertyType : propertyTypeList) {
			String key = propertyType.getKey();
			String value = propertyType.getValue();
			switch (key) {
				case DUMP_BACKUP_MAX_UNIT_INT:
					// Integer.valueOf throws NumberFormatException on a non-numeric or null value,
					// which ends the loop with earlier entries already applied. Example: 1500 or 0
					// is dropped, and the default 100 stays.
					intValue = Integer.valueOf(value);
					if (intValue > 0 && intValue <= 1000) {
						configurationMap.put(DUMP_BACKUP_MAX_UNIT_INT, intValue);
					}
					break;
				case SESSION_MANAGER_STARTING_DELAY_SEC_INT:
					intValue = Integer.valueOf(value);
					// Zero and negative values are dropped, so the delay keeps its earlier value.
					if (intValue > 0) {
						configurationMap.put(SESSION_MANAGER_STARTING_DELAY_SEC_INT, intValue);
					}
					break;
				case DEPLOY_DUMMY_APP_FOR_BACKUP_BOOLEAN:
				case PERSIST_HANDOVER_IGNORE_BACKUP_SERVER_BOOLEAN:
				case IGNORE_PREVIOUS_BACKUP_LIST_BOOLEAN:
				case SESSION_MANAGER_PREVENT_BACKUP_BOOLEAN:
					// Boolean.valueOf gives true only for "true" in any case, so "yes" or null
					// stores false.
					configurationMap.put(key, Boolean.valueOf(value));
					break;
				case FAIL_OVER_STRATEGY_STRING:
					// The value is stored with its original case, so "HandOver" goes in as
					// written. Any other string keeps the earlier entry, and a null value throws
					// NullPointerException here.
					if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase("handover")
							|| value.equalsIgnoreCase("upgrade")) {
						configurationMap.put(key, value);
					}
					break;
				case SESSION_BACKUP_REDUNDANCY_INT:
					intValue = Integer.valueOf(value);
					// Negative values clamp to 0, so -3 becomes 0, and there is no upper bound.
					if (intValue < 0) {
						configurationMap.put(SESSION_BACKUP_REDUNDANCY_INT, 0);
					} else {
						configurationMap.put(SESSION_BACKUP_REDUNDANCY_INT, intValue);
					}
			}
		}
	}
}
