/*
 * Keeps an SNMP agent's registrations in step with the remote MBean servers that an MEJBUtility
 * reports, running as a scheduled task. Each run logs in a code subject, fetches the current
 * server names and logs out. It then compares those names against the connections registered on
 * earlier runs: new connections are registered with the agent, and ones no longer reported are
 * unregistered. Failed runs in a row are counted in criticalCnt. Once that count passes
 * maxCriticalCnt, cancel stops the task and unregisters every tracked server. A run that completes
 * the comparison resets the count to zero.
 */
package jeus.management.snmp.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;

import jeus.management.enterprise.agent.MBSCAlreadyClosedException;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.snmp.util.SnmpConstant;
import jeus.security.base.SecurityCommonService;
import jeus.util.pool.ScheduleTask;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public class SnmpTimerTask extends ScheduleTask {

	private MEJBUtility mbsc;
	/**
	 * Maps each registered MBeanServerConnection to the server name it was obtained under, so
	 * later runs can tell additions from removals.
	 */
	private Hashtable remoteMbeanServers = new Hashtable();

	private SnmpAgentImpl snmpAgent;

	private final static JeusLogger logger = JeusLogger.getLogger("jeus.management");
	/**
	 * Counts failed runs in a row; reset to zero only at the end of a run that completed the
	 * comparison.
	 */
	private int criticalCnt = 0;
	/**
	 * Static, so every task shares this limit. Cancellation happens when criticalCnt exceeds it,
	 * so with a limit of 3 the fourth failure in a row cancels.
	 */
	private static int maxCriticalCnt = SnmpConstant.DEFAULT_SNMP_TIMER_TASK_CRITICAL_COUNT;

	public SnmpTimerTask(MEJBUtility mbsc, SnmpAgentImpl snmpAgent) {
		this.mbsc = mbsc;
		this.snmpAgent = snmpAgent;
	}

	public void run() {
		try {
			// A missing utility or agent, a closed connection, any other lookup failure and a null
			// name list each count as a failed run. Each may trigger cancellation and ends the run
			// without touching registrations.
			if ( mbsc == null || snmpAgent == null ) {
				criticalCnt++;
				checkCancel();
				return;
			}
			String[] mservers = null;
			try {
				// The login must come before the name lookup, and the finally block logs out even
				// when the lookup throws.
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				//Get current list of MBeanServers used to collect MBeans
				mservers = mbsc.getRemoteMBeanServerNames();
			} catch (MBSCAlreadyClosedException e) {
				criticalCnt++;
				checkCancel();
				return;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_47_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_47_LEVEL, JeusMessage_SNMP.SNMP_47, e);
				}
				criticalCnt++;
				checkCancel();
				return;
			}finally{
				SecurityCommonService.logoutWithRuntimeException();
			}

			if ( mservers == null ) {
				criticalCnt++;
				checkCancel();
				return;
			}
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_41_LEVEL)) {
				ArrayList remoteServers = new ArrayList();
				for (int i=0; i< mservers.length; i++) {
					remoteServers.add(mservers[i]);
				}
				logger.log(JeusMessage_SNMP.SNMP_41_LEVEL, JeusMessage_SNMP.SNMP_41,
						new String[]{snmpAgent.getJMXManagerId(), remoteMbeanServers.values().toString(), remoteServers.toString()});
			}

			//Get current MBeanServer references currently added
			Hashtable checkServers = (Hashtable) remoteMbeanServers.clone();
			// register host
			for (int i=0; i< mservers.length; i++) {
				MBeanServerConnection mbeanServer = null;
				//register new MBeanServerConnection references
				try {
					// An IOException for one server skips only that name; the rest of the list is
					// still processed and the run can still count as successful.
					mbeanServer = mbsc.getRemoteMBeanServer(mservers[i]);
				} catch ( IOException e ) {
					if (logger.isLoggable(JeusMessage_SNMP.SNMP_48_LEVEL)) {
						logger.log(JeusMessage_SNMP.SNMP_48_LEVEL, JeusMessage_SNMP.SNMP_48, mservers[i], e);
					}
					continue;
				}
				if ( mbeanServer != null ) {
					// checkServers starts as a copy of all known connections, so removing each one
					// still reported leaves only the stale ones. A connection absent from the copy
					// is new and gets registered; the match depends on the connection object's
					// equality.
					Object obj = checkServers.remove(mbeanServer);
					if (obj == null) {
						remoteMbeanServers.put(mbeanServer, mservers[i]);
						snmpAgent.registerSnmpFromMbeanServer(mservers[i],mbeanServer);
					}
				} else {
					if (logger.isLoggable(JeusMessage_SNMP.SNMP_48_LEVEL)) {
						logger.log(JeusMessage_SNMP.SNMP_48_LEVEL, JeusMessage_SNMP.SNMP_48, mservers[i]);
					}
				}
			}

			//unregister host
			Iterator iter =  checkServers.keySet().iterator();
			// Anything still in the copy was registered earlier but not reported this time, so it
			// is unregistered and dropped from the tracking map.
			while (iter.hasNext()) {
				MBeanServerConnection mbeanServer = (MBeanServerConnection) iter.next();
				String mbeanServerName = (String)checkServers.get(mbeanServer);
				snmpAgent.unregisterSnmpFromMbeanServer(mbeanServerName, mbeanServer);
				//Remove from AV pair Mapping which is in Timer Task
				remoteMbeanServers.remove(mbeanServer);
			}
			//Finally, clear the old list of MBeanServer references.
			checkServers.clear();
			criticalCnt = 0;
		} catch (Throwable t)
		{
		    //If Throwable occurred, this timer task is not stopped.
            logger.log(Level.WARNING, "Error in SNMP scheduled task : Agent name="+snmpAgent.getJMXManagerId(), t);
        }
	}
	public void cancel() {
		if (logger.isLoggable(JeusMessage_SNMP.SNMP_42_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_42_LEVEL, JeusMessage_SNMP.SNMP_42, snmpAgent.getJMXManagerId());
		}
		super.cancel();

		if (remoteMbeanServers.isEmpty()) {
			return;
		}

		// Iterates over a copy so entries can be removed from remoteMbeanServers without
		// disturbing the iterator.
		Hashtable removeServers = (Hashtable) remoteMbeanServers.clone();
		Iterator iter =  removeServers.keySet().iterator();

		while (iter.hasNext()) {
			MBeanServerConnection mbeanServer = (MBeanServerConnection) iter.next();
			String mbeanServerName = (String)removeServers.get(mbeanServer);
			snmpAgent.unregisterSnmpFromMbeanServer(mbeanServerName, mbeanServer);
			//Remove from AV pair Mapping which is in Timer Task
			remoteMbeanServers.remove(mbeanServer);
		}
		//Finally, clear the old list of MBeanServer references.
		removeServers.clear();
	}

	private void checkCancel() {
		if (criticalCnt > maxCriticalCnt) {
			cancel();
		}
	}
}
