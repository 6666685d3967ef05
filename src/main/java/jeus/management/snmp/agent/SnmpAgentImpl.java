package jeus.management.snmp.agent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXConstants;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.snmp.adaptor.MIBTable;
import jeus.management.snmp.adaptor.MbeanToOidTable;
import jeus.management.snmp.adaptor.SnmpListenerRemote;
import jeus.management.snmp.adaptor.SnmpRegister;
import jeus.management.snmp.adaptor.SnmpSecurity;
import jeus.management.snmp.core.AsnInteger;
import jeus.management.snmp.core.AsnNameValuePair;
import jeus.management.snmp.core.AsnOID;
import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.SnmpClient;
import jeus.management.snmp.core.SnmpGetSetPdu;
import jeus.management.snmp.core.SnmpMessage;
import jeus.management.snmp.core.SnmpServer;
import jeus.management.snmp.listener.HandbackElement;
import jeus.management.snmp.listener.SnmpFilter;
import jeus.management.snmp.listener.SnmpListener;
import jeus.management.snmp.util.SnmpConstant;
import jeus.management.snmp.util.UtilSnmpOidMaker;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

/**
 * Adapts a JEUS JMX manager to SNMP: it keeps the MIB's OID-to-attribute mapping, registers one
 * listener per supported attribute of each queried JEUS MBean, and sends traps to the configured
 * receivers.
 */
public class SnmpAgentImpl implements SnmpAgent {
	private boolean working = false;

	private SnmpServer svr = null;

	private ObjectName mbeanName;

	private static String enterpriseOid = "1.3.6.1.4.1.14586";

	private static String registerClassName = "jeus.management.snmp.adaptor.SnmpRegister";

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

	private int defaultPort = SnmpConstant.DEFAULT_SNMP_UDP_PORT;

	private long defaultSnmpVersion = 3;

	private boolean securityEnabled = false;

	private List<String> trapDemonIpAddresses;

	private List<Integer> trapDemonPorts;

	private SnmpRegister snmpRegister;

	private MbeanToOidTable snmpSupportMbeanTable = new MbeanToOidTable();

	/**
	 * Maps each MBeanServerConnection to a Hashtable of canonical ObjectName string to
	 * ObjNameTableElement, so each MBean is registered at most once per server and can be
	 * unregistered later. Guard with synchronized on this table.
	 */
	private Hashtable objNameTablePerMserver = new Hashtable();

	private MIBTable mibTable = new MIBTable();

	private String jmxManagerId;
	
	private MBeanServerConnection mbsc = null; 

	/**
	 * constructor for creating by SnmpAgent.
	 * 
	 * @param portNumber
	 *            port number in which snmpAgent is to listen.
	 */
	public SnmpAgentImpl(int portNumber, JMXManagerDescriptor desc, String jmxManagerId) {
		// Any failure here is only logged, so the object can be built with svr left null; start()
		// checks for that and stops again.
		try {
			svr = new SnmpServer("*", "SNMP Agent for JEUS", portNumber, desc, this);
			defaultPort = portNumber;
			// These setters run after svr is assigned because setSecurityEnable calls svr directly
			// and would throw a NullPointerException first.
			setSnmpVersion(desc.getSnmpVersion());
			setMaxPacketSize(desc.getSnmpMaxPacketSize());
			setSecurityEnable(desc.isSnmpSecurity());
			setTrapDemonIpAddresses(desc.getTrapDemonIpAddresses());
			setTrapDemonPorts(desc.getTrapDemonPorts());
			this.jmxManagerId = jmxManagerId;

			// Loads the MIB only once; a later call returns early while snmpRegister is set.
			registerSnmpFromMib();
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_7_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_7_LEVEL, JeusMessage_SNMP.SNMP_7, "SNMP Agent", ex);
			}
		}
	}

	/**
	 * Start SNMP agent.
	 * 
	 */
	public void start() throws IOException {
		// A second start while working is ignored and only logged.
		if (working) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_1_LEVEL, JeusMessage_SNMP.SNMP_1);
			}
			return;
		}
		// working is set before any step that can fail so that stop(), which returns at once when
		// working is false, still clears partial state on each failure path below.
		working = true;

		if (svr == null) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_1_LEVEL, JeusMessage_SNMP.SNMP_1, new Exception(
						JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_52)));
			}
			stop();
			return;
		}

		try {
			MBeanServerConnection mserver = MBeanServerConnectionManager2.getInstance()
					.getMBeanServerConnection(jmxManagerId);
			if (mserver == null) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_1_LEVEL, JeusMessage_SNMP.SNMP_1, new Exception(
							JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_53)));
				}
				stop();
				return;
			}
			// mbsc must be set before registerSnmpFromMbeanServer, which returns without doing
			// anything while mbsc is null.
			mbsc = mserver;
			
			registerSnmpFromMib();
			registerSnmpFromMbeanServer(jmxManagerId, mserver);

			svr.initialize(mbeanName);

			svr.start();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_1_LEVEL, JeusMessage_SNMP.SNMP_1, t);
			}
			stop();
			return;
		}

		if (logger.isLoggable(JeusMessage_SNMP.SNMP_4_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_4_LEVEL, JeusMessage_SNMP.SNMP_4, String.valueOf(defaultPort));
		}
	}

	/**
	 * Stop SNMP agent.
	 * 
	 */
	public void stop() {
		// Does nothing unless start() has set working, so stopping an agent that never started is
		// harmless.
		if (!working)
			return;

		if (svr != null) {
			try {
				svr.cancel();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_5_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_5_LEVEL, JeusMessage_SNMP.SNMP_5, t);
				}
			}
		}

		// Listeners are removed before the MIB is unloaded, because removal looks up each MBean's
		// attributes in snmpSupportMbeanTable, which putOID fills.
		unregisterSnmpFromAllMbeanServer();

		// After this, snmpRegister is null, so a later registerSnmpFromMib would load the MIB
		// again; start() calls it before registering MBeans.
		unregisterSnmpFromMib();
		
		mbsc = null;

		working = false;
		if (logger.isLoggable(JeusMessage_SNMP.SNMP_6_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_6_LEVEL, JeusMessage_SNMP.SNMP_6, String.valueOf(defaultPort));
		}
	}

	/**
	 * Records one OID in both directions: mibTable by OID, and snmpSupportMbeanTable by MBean
	 * class name for the listener registration.
	 */
	public void putOID(String oid, String mbeanName, String attributeName) {
		mibTable.put(oid, mbeanName, attributeName);
		snmpSupportMbeanTable.putAttribute(mbeanName, attributeName, oid);
	}

	public void removeAllOID() {
		mibTable.clear();
		snmpSupportMbeanTable.clear();
	}

	public void addEventListener(String mbeanName, String oid, String uniqueId, String objName) {
		// Silently ignores the call if any key argument is null; mbeanName may be null.
		if (svr != null && oid != null && uniqueId != null && objName != null) {
			svr.addEventListener(new SnmpListenerRemote(this, mbeanName, oid, uniqueId, objName));
		}
	}

	public void removeEventListener(String oid, String uniqueId) {
		if (svr != null && oid != null && uniqueId != null) {
			svr.removeEventListener(oid, uniqueId);
		}
	}

	/**
	 * get SnmpServer
	 * 
	 * @return SnmpServer
	 */
	public SnmpServer getSnmpServer() {
		return svr;
	}

	/**
	 * get SNMP MIBTable
	 * 
	 * @return MIB table
	 */
	public MIBTable getMIBTable() {
		return mibTable;
	}

	/**
	 * get SNMP version.(1 : version1, 3 : version3)
	 * 
	 * @return SNMP version
	 */
	public long getSnmpVersion() {
		return defaultSnmpVersion;
	}

	/**
	 * get size of maximum SNMP message packet.
	 * 
	 * @return size of maximum SNMP message packet
	 */
	public int getMaxPacketSize() {
		// Reads the static packet size in AsnObject, so every agent in the JVM shares one value.
		return AsnObject.MAX_PACKET_SIZE;
	}

	/**
	 * get IP address of TrapReceiver
	 * 
	 * @return IP address of TrapReceiver
	 */
	public List<String> getTrapDemonIpAddress() {
		return trapDemonIpAddresses;
	}

	/**
	 * get port number of TrapReceiver
	 * 
	 * @return port number of TrapReceiver
	 */
	public List<Integer> getTrapDemonPorts() {
		return trapDemonPorts;
	}

	/**
	 * get security mode of SnmpAgent
	 * 
	 * @return security mode of SnmpAgent
	 */
	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * get MBeanServerConnection
	 * 
	 * @return MBeanServerConnection
	 */
	public MBeanServerConnection getMBeanServerConnection() {
		return mbsc;
	}

	/**
	 * Set SNMP protocol version
	 * 
	 * @param snmpVersion
	 *            SNMP protocol version
	 */
	public void setSnmpVersion(long snmpVersion) {
		defaultSnmpVersion = snmpVersion;
	}

	/**
	 * Set size of maximum SNMP message packet.
	 * 
	 * @param maxPacketSize
	 *            size of maximum SNMP message packet
	 */
	public void setMaxPacketSize(int maxPacketSize) {
		// Values below 256 are raised to 256; for example 100 becomes 256, while 1024 stays 1024.
		if (maxPacketSize < 256)
			maxPacketSize = 256;

		AsnObject.setMaxPacketSize(maxPacketSize);
	}

	/**
	 * Set TrapDemon's IP address.
	 * 
	 * @param tdIpAddresses
	 *            list of IP address of TrapDemon
	 */
	public void setTrapDemonIpAddresses(List<String> tdIpAddresses) {
		trapDemonIpAddresses = tdIpAddresses;
	}

	/**
	 * Set TrapDemon's port number.
	 * 
	 * @param tdPorts
	 *            list of port number of TrapDemon
	 */
	public void setTrapDemonPorts(List<Integer> tdPorts) {
		trapDemonPorts = tdPorts;
	}

	/**
	 * Set Security mode(true : security mode of SNMP agent on, false : off
	 * 
	 * @param securityEnable
	 *            Security mode
	 */
	public void setSecurityEnable(boolean securityEnable) {
		// svr must be non-null here; passing null clears any security interface set before.
		if (securityEnable) {
			SnmpSecurity security = new SnmpSecurity();
			svr.addSnmpSecurityInterface(security);
			securityEnabled = true;
		} else {
			svr.addSnmpSecurityInterface(null);
			securityEnabled = false;
		}
	}

	/**
	 * Set ObjectName of SNMP Agent
	 * 
	 * @param objectName
	 *            ObjectName of SNMP Agent
	 */
	public void setMbeanName(ObjectName objectName) {
		mbeanName = objectName;
	}

	/**
	 * send trap to every configured TrapDemon.
	 * 
	 * @param trapOid
	 *            OID of the trap
	 * @param asnNameValuePairs
	 *            variable bindings added to the trap
	 */
	public void sendTrap(String trapOid, AsnNameValuePair[] asnNameValuePairs) throws Exception {
		SnmpMessage snmpMessage = null;
		SnmpGetSetPdu trapPdu = null;
		int lengthOfValues;

		/*
		 * create SnmpMessage.
		 */

		snmpMessage = new SnmpMessage();
		trapPdu = new SnmpGetSetPdu();

		// The PDU type is set to 0xa7, the SNMPv2 trap type, and the message is always built as
		// version 3 whatever defaultSnmpVersion says.
		trapPdu.setMsgType(AsnObject.SNMPV2_TRAP);
		trapPdu.setReqId(1);
		snmpMessage.setPdu(trapPdu);
		snmpMessage.setSnmpVersion(3);
		// The trap user and its authentication password are settings; unset, they keep their defaults.
		snmpMessage.setUserName(System.getProperty("jeus.management.snmp.trap.user", "testuser").getBytes());
		snmpMessage.setAuthMode(true);
		snmpMessage.setAuthAlgorithm(1);
		snmpMessage.setAuthPassword(System.getProperty("jeus.management.snmp.trap.password", "testtest").getBytes());
		snmpMessage.setContextEngineID("test engine");
		snmpMessage.setContextName("test name");

		// mandatory parameters
		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.2.1.1.3", new AsnInteger(System.currentTimeMillis())));
		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.6.3.1.1.4.1", new AsnOID(trapOid)));

		// A null array throws NullPointerException here; an empty array adds no extra bindings.
		lengthOfValues = asnNameValuePairs.length;

		if (lengthOfValues == 0)
			;
		else if (asnNameValuePairs.length > 0) {
			for (int i = 0; i < lengthOfValues; i++)
				trapPdu.addNameValuePair(asnNameValuePairs[i]);
		} else
			throw new Exception("message length is not propper!!");

		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.6.3.1.1.4.3", new AsnOID(enterpriseOid)));

		/*
		 * send SnmpMessage to TrapDemon.
		 */

		SnmpClient client = new SnmpClient();

		try {
			// Addresses and ports are paired by index, so the ports list must be at least as long
			// as the address list. The first IOException stops sending to the remaining receivers.
			for (int i = 0; i < trapDemonIpAddresses.size(); i++) {
				client.sendSnmpMessage(trapDemonIpAddresses.get(i), trapDemonPorts.get(i).intValue(), snmpMessage);
			}
		} catch (IOException e) {
			throw e;
		}
	}

	private void registerSnmpFromMib() {
		// call initializing methods
		if (snmpRegister != null)
			return;

		try {
			// The register is built by reflection with the first public constructor, which must
			// take exactly one argument accepting this agent.
			Class cls = Class.forName(registerClassName);

			Constructor[] constructors = cls.getConstructors();

			Object[] params = new Object[1];
			params[0] = this;

			snmpRegister = (SnmpRegister) constructors[0].newInstance(params);

			snmpRegister.loadMibInfomation();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_33_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_33_LEVEL, JeusMessage_SNMP.SNMP_33, t);
			}
		}
		if (logger.isLoggable(JeusMessage_SNMP.SNMP_34_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_34_LEVEL, JeusMessage_SNMP.SNMP_34);
		}
	}

	private void unregisterSnmpFromMib() {
		if (snmpRegister == null)
			return;

		snmpRegister.unloadMibInformation();
		snmpRegister = null;

		if (logger.isLoggable(JeusMessage_SNMP.SNMP_35_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_35_LEVEL, JeusMessage_SNMP.SNMP_35);
		}
	}

	public void registerSnmpFromMbeanServer(String mbeanServerName, MBeanServerConnection mbeanServer) {
		// Returns early unless start() has stored mbsc, so MBeans are only registered while a
		// connection is held.
		if (mbsc == null || mbeanServerName == null || mbeanServer == null)
			return;

		/*
		 * query JEUS mbeans and register the queried mbeans.
		 */
		ObjectName scope = null;
		Hashtable allObjNames = null;
		Set allObjSet = null;

		try {
			scope = new ObjectName("JEUS:*");
		} catch (MalformedObjectNameException e) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_38_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_38_LEVEL, JeusMessage_SNMP.SNMP_38, new String[] { mbeanServerName, mbeanServer.toString() }, e);
			}
			return;
		}

		try {
			HandbackElement handback = new HandbackElement(mbeanServer, mbeanServerName);
			try {
				// The delegate listener sees MBeans registered later and shares the same tables,
				// which is why changes are synchronized on objNameTablePerMserver.
				mbeanServer.addNotificationListener(JMXConstants.MBEAN_SERVER_DELEGATE_MBEAN, new SnmpListener(this, objNameTablePerMserver, snmpSupportMbeanTable),
						new SnmpFilter(), handback);
			} catch (InstanceNotFoundException e) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_36_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_36_LEVEL, JeusMessage_SNMP.SNMP_36, new String[] { mbeanServerName, mbeanServer.toString() }, e);
				}
				return;
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_36_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_36_LEVEL, JeusMessage_SNMP.SNMP_36, new String[] { mbeanServerName, mbeanServer.toString() }, e);
				}
				return;
			}

			if (logger.isLoggable(JeusMessage_SNMP.SNMP_37_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_37_LEVEL, JeusMessage_SNMP.SNMP_37, new String[] { mbeanServerName, mbeanServer.toString() });
			}

			// Only domain JEUS is queried, and only MBeans whose simple class name has attributes
			// in snmpSupportMbeanTable get listeners.
			allObjSet = mbeanServer.queryMBeans(scope, null);
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_38_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_38_LEVEL, JeusMessage_SNMP.SNMP_38, new String[] { mbeanServerName, mbeanServer.toString() }, e);
			}
			return;
		}

		synchronized (objNameTablePerMserver) {
			/*
			 * get MBean Table for this MBeanServer.(if it does not exist, it creates new one.)
			 */
		      allObjNames = (Hashtable)objNameTablePerMserver.get(mbeanServer);
		      
			/*
			 * register the queried mbeans.
			 */
			Iterator iter = allObjSet.iterator();

			while (iter.hasNext()) {
				ObjectInstance objInstance = (ObjectInstance) iter.next();
				ObjectName objName = objInstance.getObjectName();
				if (objName == null) {
					continue;
				}

				// class name taken from the ObjectInstance
				String mbeanName = objInstance.getClassName();

				/*
				 * get only the class name.(exclude package name).
				 */
				if (mbeanName != null)
					mbeanName = StringUtil.getClassName(mbeanName);
				/*
				 * find supported attributes in snmpSupportMbeanTable.
				 */
				ArrayList attrs = snmpSupportMbeanTable.getAttributes(mbeanName);
				if (attrs == null) {
					continue;
				}
				String objStringName = objName.getCanonicalName();

				/*
				 * search allObjNames to find ObjectNames already registered for this mbeanServer.
				 */
				if (allObjNames != null && allObjNames.get(objStringName) != null) {
					continue;
				}
				// The unique id must be built the same way on register and unregister. If the
				// property changes between them, removeEventListener gets ids that do not match.
				String shortOid = System.getProperty("jeus.management.snmp.dynamic.shortoid");
				String uniqueId = null;
				if(shortOid != null && shortOid.equals("true")) {
					uniqueId = UtilSnmpOidMaker.getShortSnmpOidByObjectName(objName);
				} else {
					uniqueId = UtilSnmpOidMaker.getSnmpOidByObjectName(objStringName);
				}

				/*
				 * register the listener with the attributes supported in snmpSupportMbeanTable.
				 */
				for (int i = 0; i < attrs.size(); i++) {
					addEventListener(mbeanName, (String) attrs.get(i), uniqueId, objStringName);
				}

				/*
				 * add registered ObjectName information to objNameTab.
				 */
				if (allObjNames == null) {
					allObjNames = new Hashtable();
				}
				
				ObjNameTableElement objNameElm = new ObjNameTableElement(objName, mbeanName);
					allObjNames.put(objStringName, objNameElm);
			}
			// The table is stored only if at least one MBean got listeners or one was already
			// present.
			if (allObjNames != null) {
				objNameTablePerMserver.put(mbeanServer, allObjNames);
			}
		}

		if (logger.isLoggable(JeusMessage_SNMP.SNMP_39_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_39_LEVEL, JeusMessage_SNMP.SNMP_39, new String[] { mbeanServerName, mbeanServer.toString() });
		}
		return;
	}

	public void unregisterSnmpFromMbeanServer(String mbeanServerName, MBeanServerConnection mbeanServer) {
		if (mbeanServerName == null || mbeanServer == null)
			return;

		synchronized (objNameTablePerMserver) {
			if (objNameTablePerMserver.isEmpty())
				return;

			/*
			 * remove ObjName Table for this MBeanServer.
			 */
			Hashtable allObjNames = (Hashtable) objNameTablePerMserver.remove(mbeanServer);
			if (allObjNames == null)
				return;

			/*
			 * unregister all ObjectNames registered for this MBeanServer.
			 */
			Iterator iter = allObjNames.values().iterator();

			while (iter.hasNext()) {
				ObjNameTableElement objNameElm = (ObjNameTableElement) iter.next();
				ObjectName objName = objNameElm.getObjectName();
				String objStringName = objName.getCanonicalName();
				String mbeanName = objNameElm.getMbeanName();

				/*
				 * find attributes list supported by this mbean in snmpSupportMbeanTable.
				 */
				ArrayList attrs = snmpSupportMbeanTable.getAttributes(mbeanName);
				if (attrs == null) {
					continue;
				}
				String shortOid = System.getProperty("jeus.management.snmp.dynamic.shortoid");
				String uniqueId = null;
				if(shortOid != null && shortOid.equals("true")) {
					uniqueId = UtilSnmpOidMaker.getShortSnmpOidByObjectName(objName);
				} else {
					uniqueId = UtilSnmpOidMaker.getSnmpOidByObjectName(objStringName);
				}
				/*
				 * remove listener for each supported attributes.
				 */
				for (int j = 0; j < attrs.size(); j++) {
					removeEventListener((String) attrs.get(j), uniqueId);
				}
			}
			/*
			 * remove all elements.
			 */
			allObjNames.clear();
		}

		if (logger.isLoggable(JeusMessage_SNMP.SNMP_49_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_49_LEVEL, JeusMessage_SNMP.SNMP_49, new String[] { mbeanServerName, mbeanServer.toString() });
		}
		return;
	}

	private void unregisterSnmpFromAllMbeanServer() {
		synchronized (objNameTablePerMserver) {
			if (objNameTablePerMserver.isEmpty())
				return;

			/*
			 * remove/unregister all ObjectNames from all MBeanServers.
			 */
			Iterator iter = objNameTablePerMserver.values().iterator();

			while (iter.hasNext()) {
				Hashtable allObjNames = (Hashtable) iter.next();
				Iterator iter2 = allObjNames.values().iterator();
				while (iter2.hasNext()) {
					ObjNameTableElement objNameElm = (ObjNameTableElement) iter2.next();
					ObjectName objName = objNameElm.getObjectName();
					/*
					 * unregister this objName from all MIB supported by JEUS
					 */
					String objStringName = objName.getCanonicalName();
					String mbeanName = objNameElm.getMbeanName();

					/*
					 * find attributes list supported by this mbean in snmpSupportMbeanTable.
					 */
					ArrayList attrs = snmpSupportMbeanTable.getAttributes(mbeanName);
					if (attrs == null) {
						continue;
					}
					String shortOid = System.getProperty("jeus.management.snmp.dynamic.shortoid");
					String uniqueId = null;
					if(shortOid != null && shortOid.equals("true")) {
						uniqueId = UtilSnmpOidMaker.getShortSnmpOidByObjectName(objName);
					} else {
						uniqueId = UtilSnmpOidMaker.getSnmpOidByObjectName(objStringName);
					}
					/*
					 * remove listener for each supported attributes.
					 */
					for (int i = 0; i < attrs.size(); i++) {
						removeEventListener((String) attrs.get(i), uniqueId);
					}
				}
				/*
				 * remove all elements for this MBeanServer.
				 */
				allObjNames.clear();
			}
			/*
			 * remove all MBeanServers.
			 */
			objNameTablePerMserver.clear();
		}
		if (logger.isLoggable(JeusMessage_SNMP.SNMP_40_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_40_LEVEL, JeusMessage_SNMP.SNMP_40);
		}
	}
	
	public String getJMXManagerId() {
		return jmxManagerId;
	}

}
