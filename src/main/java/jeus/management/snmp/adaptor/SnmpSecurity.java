/*
 * Supplies SNMP security data through SecurityInterface: passwords fetched by user name, fixed
 * profile and algorithm codes, a constant engine ID, a boot count and uptime, and per-OID
 * counters.
 */
package jeus.management.snmp.adaptor;

import java.util.Hashtable;

import jeus.management.snmp.core.SecurityInterface;
import jeus.util.SecurityUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public class SnmpSecurity implements SecurityInterface{
	Hashtable stats = new Hashtable();
	Hashtable passwordTable = new Hashtable();
	/**
	 * Set at construction; getEngineTime counts whole seconds from here.
	 */
	long startTime = System.currentTimeMillis();
	long engineBoots = 1;
	protected final static JeusLogger
	logger = JeusLogger.getLogger("jeus.management" );
	public int getUserProfile(byte[] userName) {
		return (5);
	}

	/**
	 * Reuses the authentication secret, so both return null when the lookup fails.
	 */
	public byte[] getEncryptionPassword(byte[] userName) {
		return (getAuthenticationPassword(userName));
	}

	/**
	 * Any Throwable from the lookup is logged at the SNMP_32 level and yields null instead of
	 * propagating.
	 */
	public byte[] getAuthenticationPassword(byte[] userName) {
		String strUserName = new String(userName);
		try{
			String passwd = SecurityUtil.getPlainPassword(strUserName);
			return  passwd.getBytes();
		}catch(Throwable t){
			if(logger.isLoggable(JeusMessage_SNMP.SNMP_32_LEVEL)){
				logger.log(JeusMessage_SNMP.SNMP_32_LEVEL, JeusMessage_SNMP.SNMP_32,t);
			}
			return null;
		}
	}

	public int getAuthenticationAlgorithm(byte[] userName) {
		return 1;
	}

	public long getEngineBoots() {
		return this.engineBoots;
	}

	public long getEngineTime() {
		return (System.currentTimeMillis() - startTime) / 1000;
	}

	public byte[] getEngineID() {
		return "JEUSEngineID".getBytes();
	}

	/**
	 * Each call counts itself: the first call for an OID returns 1, the next returns 2, and the
	 * new total is stored back.
	 */
	public int getStats(String OID) {
		Integer nbr = (Integer) stats.get(OID);
		int count = 1;
		if (nbr == null) {
			count = 1;
		} else {
			count = nbr.intValue() + 1;
		}
		stats.put(OID, new Integer(count));
		return count;
	}
}
