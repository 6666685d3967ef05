/*
 * Runs an SNMP agent that listens on a UDP port through an SnmpServer, is exported for RMI calls,
 * and maps OIDs to MBean attributes through shared tables. Each constructor builds the server,
 * applies version, packet size, security and trap destinations, then exports the object and
 * records it as the static agent. start() obtains the local MBean server connection, initializes
 * and starts the server with the name given to setMbeanName, and loads support classes; stop()
 * unexports and cancels the server. sendTrap builds an SNMPv3 trap and sends it to each configured
 * destination. Most state is static, so all instances share the server, tables, trap settings and
 * working flag.
 */
package jeus.management.snmp.agent;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.snmp.adaptor.MIBTable;
import jeus.management.snmp.adaptor.ObjectNameTable;
import jeus.management.snmp.adaptor.SnmpListenerRemote;
import jeus.management.snmp.adaptor.SnmpSecurity;
import jeus.management.snmp.adaptor.SnmpSupportList;
import jeus.management.snmp.core.AsnInteger;
import jeus.management.snmp.core.AsnNameValuePair;
import jeus.management.snmp.core.AsnOID;
import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.SnmpClient;
import jeus.management.snmp.core.SnmpGetSetPdu;
import jeus.management.snmp.core.SnmpMessage;
import jeus.management.snmp.core.SnmpServer;
import jeus.management.snmp.util.SnmpConstant;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;
import jeus.util.net.NetworkConstants;

public class SnmpAgentForRMIImpl implements SnmpAgentForRMI, SnmpAgent {
	/**
	 * Set by each constructor that gets through export without throwing; getSnmpAgent returns it.
	 */
	public static SnmpAgentForRMIImpl snmpAgent = null;
	/**
	 * Replaced on every construction, so methods of all instances act on the most recently built
	 * server.
	 */
	public static SnmpServer svr = null;
	
	public static MIBTable  mibTable = new MIBTable();
	public static ObjectNameTable objectNameTable = new ObjectNameTable();

	static SnmpMessage snmpMessage;
	static SnmpGetSetPdu trapPdu;

	static int defaultPort = SnmpConstant.DEFAULT_SNMP_UDP_PORT;
	/**
	 * Static, so setSnmpVersion changes it for every instance; sendTrap ignores it and uses
	 * version 3.
	 */
	static long defaultSnmpVersion = 3L;
	
	boolean securityEnabled = false;
	/**
	 * Paired by index with trapDemonPorts: sendTrap reads the port at the same index as each
	 * address, so both lists must be non-null and the ports list at least as long as the addresses
	 * list.
	 */
	static List<String> trapDemonIpAddresses;
	static List<Integer> trapDemonPorts;

	static String defaultIP = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
	static String enterpriseOid = "1.3.6.1.4.1.14586";

	private boolean remote = false;
	/**
	 * Becomes true only when every step of start finishes without throwing.
	 */
	private static boolean working = false;
	protected final static JeusLogger logger = 
	JeusLogger.getLogger("jeus.management" );
	
	private ObjectName mbeanName;

	private static MBeanServerConnection mbsc;
	/**
	 * Uses the static trap lists as they stand, which are null unless set earlier.
	 */
	public SnmpAgentForRMIImpl(int portNumber) throws RemoteException {
		this(portNumber, defaultSnmpVersion, AsnObject.MAX_PACKET_SIZE, false);
	}
	
	public SnmpAgentForRMIImpl(int portNumber, long snmpVersion, int maxPacketSize, boolean securityEnable)
			throws RemoteException {
		this(portNumber, snmpVersion, maxPacketSize, securityEnable, trapDemonIpAddresses, trapDemonPorts);
	}
	
	public SnmpAgentForRMIImpl(int portNumber,
									long snmpVersion,
									int maxPacketSize,
									boolean securityEnable,
									List<String> tdIpAddresses, List<Integer> tdPorts)
					throws RemoteException {
		// The server must exist before setSecurityEnable, which registers security on svr. Any
		// exception is printed and swallowed, so a failed construction can leave the object
		// unexported and snmpAgent unchanged.
		try {
			svr = new SnmpServer("*", "SNMP Agent for JEUS", portNumber, this);
			defaultPort = portNumber;
			setSnmpVersion(snmpVersion);
			setMaxPacketSize(maxPacketSize);
			setSecurityEnable(securityEnable);
			setTrapDemonIpAddresses(tdIpAddresses);
			setTrapDemonPorts(tdPorts);
			
			export();
			snmpAgent = this;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same sequence as the list-based constructor, with every setting read from the descriptor.
	 */
	public SnmpAgentForRMIImpl(int portNumber, JMXManagerDescriptor desc) throws RemoteException {
		try {
			svr = new SnmpServer("*", "SNMP Agent for JEUS", portNumber, desc, this);
			defaultPort = portNumber;
			setSnmpVersion(desc.getSnmpVersion());
			setMaxPacketSize(desc.getSnmpMaxPacketSize());
			setSecurityEnable(desc.isSnmpSecurity());
			setTrapDemonIpAddresses(desc.getTrapDemonIpAddresses());
			setTrapDemonPorts(desc.getTrapDemonPorts());
			
			export();
			snmpAgent = this;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void putOID(String oid, String mbeanName, String attributeName) throws RemoteException {
		mibTable.put(oid, mbeanName, attributeName);
	}

	public void addEventListener(String mbeanName, String oid) throws RemoteException {
		// Wraps this agent, the MBean name and the OID in a listener registered on the shared
		// server.
		this.getSnmpServer().addEventListener(new SnmpListenerRemote(this, mbeanName, oid));
	}

	public void putObjectName(String mbeanName, ObjectName objectName) throws RemoteException {
		objectNameTable.put(mbeanName, objectName);
	}

	public void removeObjectName(String mbeanName, ObjectName objectName) throws RemoteException {
		objectNameTable.remove(mbeanName, objectName);
	}
	
	public void start() throws IOException {
		synchronized (this) {
			try{
				// Order matters: the connection is fetched before the server starts, and
				// initialize needs the name from setMbeanName. A Throwable at any step is logged
				// and leaves working false, yet the port message below is still logged.
				mbsc = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
				svr.initialize(mbeanName);
				svr.start();
				registerSnmpSupport(JMXManager.getMbeanServer());
				working = true;
			} catch(Throwable t){
				if( logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_1_LEVEL,JeusMessage_SNMP.SNMP_1,t);
				}
			}
			if( logger.isLoggable(JeusMessage_SNMP.SNMP_4_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_4_LEVEL,JeusMessage_SNMP.SNMP_4,String.valueOf(defaultPort));
			}
		}
	}
	
	public void stop(){
		try{
			// If unexport throws, the remaining steps are skipped and working keeps its value; the
			// stop message is logged either way.
			unexport();
			mbsc = null;
			svr.cancel();			
			working = false;
		} catch(Throwable t){
			if( logger.isLoggable(JeusMessage_SNMP.SNMP_5_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_5_LEVEL,JeusMessage_SNMP.SNMP_5,t);
			}
		}
		if( logger.isLoggable(JeusMessage_SNMP.SNMP_6_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_6_LEVEL,JeusMessage_SNMP.SNMP_6,String.valueOf(defaultPort));
		}
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * remote records the export so unexport only acts on an exported object; the constructors
	 * discard the returned stub.
	 */
	public SnmpAgentForRMI export() throws RemoteException {
		SnmpAgentForRMI stub = (SnmpAgentForRMI) UnicastRemoteObject.exportObject(this);
		remote = true;
		return stub;
	}

	public void unexport() throws RemoteException {
		if (remote) {
			// Passing true unexports even while calls are in progress; remote is not reset
			// afterwards.
			UnicastRemoteObject.unexportObject(this, true);
		}
	}

	public static SnmpAgentForRMI getSnmpAgent() {
		return snmpAgent;
	}

	public SnmpServer getSnmpServer() throws RemoteException {
		return svr;
	}
	
	public MIBTable getMIBTable() {
		return mibTable;
	}
	
	public ObjectNameTable getObjectNameTable() throws RemoteException {
		return objectNameTable;
	}
	
	public long getSnmpVersion() {
		return defaultSnmpVersion;
	}
	
	public int getMaxPacketSize(){
		return AsnObject.MAX_PACKET_SIZE;
	}
	
	public boolean isSecurityEnabled(){
		return securityEnabled;
	}
	
	public List<String> getTrapDemonIpAddress(){
		return trapDemonIpAddresses;
	}
	
	public List<Integer> getTrapDemonPorts(){
		return trapDemonPorts;
	}

	public void setSnmpVersion(long snmpVersion){
		defaultSnmpVersion = snmpVersion;
	}
	
	public void setMaxPacketSize(int maxPacketSize){
		// Sizes below 256 are raised, e.g. 100 becomes 256; the value is set globally on
		// AsnObject.
		if(maxPacketSize<256){
			maxPacketSize = 256;
		} 
		AsnObject.setMaxPacketSize(maxPacketSize);
	}
	
	public void setSecurityEnable(boolean securityEnable){
		// true registers a new SnmpSecurity on the server; false passes null to it.
		if(securityEnable){
			SnmpSecurity security = new SnmpSecurity();		
			svr.addSnmpSecurityInterface(security);
			securityEnabled = true;
		} else {
			svr.addSnmpSecurityInterface(null);
			securityEnabled = false;
		}
	}
	
	public void setTrapDemonIpAddresses(List<String> tdIpAddresses){
		trapDemonIpAddresses = tdIpAddresses;
	}
	
	public void setTrapDemonPorts(List<Integer> tdPorts){
		trapDemonPorts = tdPorts;
	}

	public void sendTrap(String trapOid, AsnNameValuePair[] values) throws RemoteException {
		// Both objects go into static fields, so each call replaces the previous trap.
		snmpMessage = new SnmpMessage();
		trapPdu = new SnmpGetSetPdu();

		trapPdu.setMsgType(AsnObject.SNMPV2_TRAP);
		trapPdu.setReqId(1L);

		snmpMessage.setPdu(trapPdu);
		snmpMessage.setSnmpVersion(3L);

		// The trap user and its authentication password are settings; unset, they keep their defaults.
		snmpMessage.setUserName(System.getProperty("jeus.management.snmp.trap.user", "testuser").getBytes());
		snmpMessage.setAuthMode(true);
		snmpMessage.setAuthAlgorithm(1);
		snmpMessage.setAuthPassword(System.getProperty("jeus.management.snmp.trap.password", "testtest").getBytes());
		snmpMessage.setContextEngineID("test engine");
		snmpMessage.setContextName("test name");

		// The PDU starts with the current time in milliseconds under 1.3.6.1.2.1.1.3 and the trap
		// OID under 1.3.6.1.6.3.1.1.4.1; caller values follow in array order and the enterprise
		// OID goes last.
		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.2.1.1.3", new AsnInteger(System.currentTimeMillis())));
		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.6.3.1.1.4.1", new AsnOID(trapOid)));

		// An empty array adds no caller pairs; a null array throws NullPointerException here.
		int lengthOfValues = values.length;
		if (lengthOfValues != 0) {
			if (values.length <= 0)
				throw new RemoteException("message length is not propper!!");
			for (int i = 0; i < lengthOfValues; i++)
				trapPdu.addNameValuePair(values[i]);
		}

		trapPdu.addNameValuePair(new AsnNameValuePair("1.3.6.1.6.3.1.1.4.3", new AsnOID(enterpriseOid)));

		SnmpClient client = new SnmpClient();
		try {
			// One send per destination; an IOException ends the loop, skipping later destinations,
			// and is rethrown with only its message.
			for(int i=0; i<trapDemonIpAddresses.size(); i++){
				client.sendSnmpMessage(trapDemonIpAddresses.get(i), trapDemonPorts.get(i).intValue(), snmpMessage);
			}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}
	public MBeanServerConnection getMBeanServerConnection(){
		return mbsc;
	}

	public void registerSnmpSupport(MBeanServerConnection server) throws IOException {
		// Each key yields a class name, e.g. key "Foo" gives
		// "jeus.management.snmp.adaptor.FooSnmpSupport"; creating an instance is the only
		// registration step. A failure is logged for that class and the loop goes on.
		Enumeration e = SnmpSupportList.classes.keys();
		while(e.hasMoreElements()){
			String className = "jeus.management.snmp.adaptor." + e.nextElement() + "SnmpSupport";
			try{
				Class clazz = Class.forName(className);
				clazz.newInstance();
			}catch(Throwable t){
				
				if( logger.isLoggable(JeusMessage_SNMP.SNMP_4_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_4_LEVEL,JeusMessage_SNMP.SNMP_4,className, t);
				}
			}
		}
	}
	
	/**
	 * An optional first argument overrides the port; the security manager is installed after
	 * construction, and the process waits ten seconds before printing and returning.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			defaultPort = Integer.parseInt(args[0]);
		}
		try {
			snmpAgent = new SnmpAgentForRMIImpl(defaultPort);
			System.setSecurityManager(new RMISecurityManager());
			snmpAgent.start();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Thread.sleep(10000);
		System.out.println("\nClose the connection to the server");
		System.out.println("\nBye! Bye!");
	}

	/**
	 * Must be called before start, which passes this name to the server's initialize.
	 */
	public void setMbeanName(ObjectName objectName) {
		this.mbeanName = objectName;
	}
}
