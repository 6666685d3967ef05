package jeus.management.snmp.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.snmp.adaptor.MIBTable;
import jeus.management.snmp.adaptor.SnmpListenerRemote;
import jeus.management.snmp.adaptor.SnmpSecurity;
import jeus.management.snmp.core.AsnFactory;
import jeus.management.snmp.core.AsnNameValuePair;
import jeus.management.snmp.core.AsnNull;
import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.AsnOctets;
import jeus.management.snmp.core.AsnSequence;
import jeus.management.snmp.core.Authenticator;
import jeus.management.snmp.core.SnmpGetSetPdu;
import jeus.management.snmp.core.SnmpMessage;
import jeus.management.snmp.util.UtilSnmpOidMaker;
import jeus.server.ServerContextImpl;
import jeus.util.HostInfo;
import jeus.util.net.NetworkConstants;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.JeusEnvironment.ContextType;

/**
 * The SNMP agent as JMXManager starts it behind the licence check: on the local MBean server of a
 * server context, answering on a UDP port of this machine.
 */
class SnmpAgentImplTest {
	private static final String SERVER = "snmpTestServer";
	/** MIB of SnmpRegister: JVM is the 28th supported class, javaVersion its 13th attribute. */
	private static final String JAVA_VERSION_OID = "1.3.6.1.4.1.14586.100.28.13";

	private static MBeanServer mbeanServer;
	private static SnmpAgentImpl agent;
	private static InetAddress loopback;
	private static int port;
	private static int requestId;

	/** A server without an SSL listener. */
	static class PlainServerContext extends ServerContextImpl {
		@Override
		public SSLConfig getSSLConfig() {
			return null;
		}
	}

	/** A JVM MBean as the server registers it, giving its Java version. */
	static class JvmData implements DynamicMBean {
		private String version;

		JvmData(String version) {
			this.version = version;
		}

		public Object getAttribute(String name) throws AttributeNotFoundException {
			if (!name.equals("javaVersion"))
				throw new AttributeNotFoundException(name);
			return version;
		}

		public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
			if (!attribute.getName().equals("javaVersion"))
				throw new AttributeNotFoundException(attribute.getName());
			version = (String) attribute.getValue();
		}

		public AttributeList getAttributes(String[] names) {
			return new AttributeList();
		}

		public AttributeList setAttributes(AttributeList attributes) {
			return new AttributeList();
		}

		public Object invoke(String action, Object[] params, String[] signature) {
			return null;
		}

		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo("jeus.management.j2ee.JVM", "JVM", null, null, null, null);
		}
	}

	private static ObjectName jvmName(String name) throws Exception {
		return new ObjectName("JEUS:j2eeType=JVM,name=" + name + ",J2EEServer=" + SERVER + ",JMXManager=" + SERVER);
	}

	private static String instanceOid(ObjectName name) {
		return JAVA_VERSION_OID + "." + UtilSnmpOidMaker.getSnmpOidByObjectName(name.getCanonicalName());
	}

	@BeforeAll
	static void startAgent() throws Exception {
		loopback = InetAddress.getByName(NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
		try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
			port = probe.getLocalPort();
		}
		PlainServerContext context = new PlainServerContext();
		context.setListenAddress(NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
		context.setListenPort(port);
		context.setServerInfo();
		context.initializeHostInfoMap(Collections.singletonMap(SERVER,
				new HostInfo(context.getLocalAddress(), context.getListenPort())));
		JeusEnvironment.init(context, ContextType.ServerContext);

		mbeanServer = MBeanServerFactory.newMBeanServer();
		MBeanServerConnectionManager2.getInstance().putLocalMBeanServer(mbeanServer);
		mbeanServer.registerMBean(new JvmData("17-test"), jvmName("jvm1"));

		JMXManagerDescriptor desc = new JMXManagerDescriptor();
		desc.setSnmpAdaptorPort(port);
		agent = new SnmpAgentImpl(port, desc, SERVER);
		agent.start();
		// the server thread binds the port: ask until it answers
		for (int i = 0; i < 20 && request(2, "1.3.6.1.4.1.14586.100.999.1") == null; i++)
			Thread.sleep(50);
	}

	@AfterAll
	static void stopAgent() throws Exception {
		try {
			if (agent != null) {
				agent.stop();
				agent.getSnmpServer().join(5000);
				// the stop datagram ended the receive loop
				assertFalse(agent.getSnmpServer().isAlive());
			}
			MBeanServerConnectionManager2.getInstance().putLocalMBeanServer(null);
		} finally {
			JeusEnvironment.init(null, ContextType.Others);
		}
	}

	/** Sends a GET of the given version; null when no answer comes. */
	private static SnmpGetSetPdu request(long version, String oid) throws IOException {
		return request(version, AsnObject.GET_REQ_MSG, oid);
	}

	private static SnmpGetSetPdu request(long version, byte type, String oid) throws IOException {
		return request(version, type, oid, new AsnNull());
	}

	private static SnmpGetSetPdu request(long version, byte type, String oid, AsnObject value) throws IOException {
		SnmpGetSetPdu pdu = new SnmpGetSetPdu();
		pdu.setMsgType(type);
		pdu.setReqId(++requestId);
		pdu.addNameValuePair(new AsnNameValuePair(oid, value));
		SnmpMessage message = new SnmpMessage();
		message.setSnmpVersion(version);
		message.setPdu(pdu);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.createAsnSequence(null).write(out);
		byte[] data = out.toByteArray();

		try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
			socket.setSoTimeout(500);
			socket.send(new DatagramPacket(data, data.length, loopback, port));
			byte[] buffer = new byte[AsnObject.MAX_PACKET_SIZE];
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(reply);
			} catch (SocketTimeoutException e) {
				return null;
			}
			AsnObject decoded = AsnFactory.extractAsnObject(new ByteArrayInputStream(buffer, 0, reply.getLength()));
			SnmpGetSetPdu answer = (SnmpGetSetPdu) new SnmpMessage((AsnSequence) decoded, null).getPdu();
			return answer;
		}
	}

	@Test
	void getIsAnsweredWithTheValueOfTheMBean() throws Exception {
		String oid = instanceOid(jvmName("jvm1"));
		SnmpGetSetPdu answer = request(2, oid);
		assertNotNull(answer);
		assertEquals(AsnObject.GET_RSP_MSG, answer.getMsgType());
		assertEquals(requestId, answer.getReqId());
		assertEquals(0, answer.getErrorStatus());
		assertEquals(oid, answer.getNameValuePair(0).getName().toString());
		assertEquals("[17-test]", new String(((AsnOctets) answer.getNameValuePair(0).getValue()).getValue()));
	}

	@Test
	void setWritesTheAttributeOfTheMBean() throws Exception {
		ObjectName written = jvmName("jvm3");
		mbeanServer.registerMBean(new JvmData("17-old"), written);
		try {
			SnmpGetSetPdu answer = request(2, AsnObject.SET_REQ_MSG, instanceOid(written), new AsnOctets("18-set"));
			assertEquals(AsnObject.GET_RSP_MSG, answer.getMsgType());
			assertEquals(0, answer.getErrorStatus());
			assertEquals("18-set", mbeanServer.getAttribute(written, "javaVersion"));
		} finally {
			mbeanServer.unregisterMBean(written);
		}
	}

	@Test
	void mbeanRegisteredLaterIsServedUntilItLeaves() throws Exception {
		ObjectName late = jvmName("jvm2");
		mbeanServer.registerMBean(new JvmData("21-late"), late);
		try {
			SnmpGetSetPdu answer = request(2, instanceOid(late));
			assertEquals("[21-late]", new String(((AsnOctets) answer.getNameValuePair(0).getValue()).getValue()));
		} finally {
			mbeanServer.unregisterMBean(late);
		}
		assertEquals(AsnObject.ASN_NOSUCHOBJECT, request(2, instanceOid(late)).getNameValuePair(0).getValue().getType());
	}

	@Test
	void walkPassesOverAttributesTheMBeanCannotGiveAndEndsTheView() throws Exception {
		SnmpGetSetPdu first = request(2, AsnObject.GETNEXT_REQ_MSG, "1.3.6.1.4.1.14586.100.28");
		String instance = instanceOid(jvmName("jvm1")) + ".0";
		assertEquals(instance, first.getNameValuePair(0).getName().toString());
		assertEquals("[17-test]", new String(((AsnOctets) first.getNameValuePair(0).getValue()).getValue()));

		SnmpGetSetPdu end = request(2, AsnObject.GETNEXT_REQ_MSG, instance);
		assertEquals(AsnObject.ASN_ENDOFMIBVIEW, end.getNameValuePair(0).getValue().getType());
	}

	@Test
	void unknownOidTakesTheErrorOfTheRequestVersion() throws Exception {
		String unknown = "1.3.6.1.4.1.14586.100.999.1";
		SnmpGetSetPdu v2 = request(2, unknown);
		assertEquals(0, v2.getErrorStatus());
		assertEquals(AsnObject.ASN_NOSUCHOBJECT, v2.getNameValuePair(0).getValue().getType());

		SnmpGetSetPdu v1 = request(1, unknown);
		assertEquals(2, v1.getErrorStatus()); // noSuchName
		assertEquals(1, v1.getErrorIndex());
	}

	@Test
	void communityRequestIsRefusedWhileSecurityIsOn() throws Exception {
		agent.setSecurityEnable(true);
		try {
			assertNull(request(2, instanceOid(jvmName("jvm1"))));
			// a version 3 request that names no engine gets the engine discovery report
			SnmpGetSetPdu report = request(3, instanceOid(jvmName("jvm1")));
			assertEquals(AsnObject.REPORT, report.getMsgType());
			assertEquals("1.3.6.1.6.3.15.1.1.4.0", report.getNameValuePair(0).getName().toString());
		} finally {
			agent.setSecurityEnable(false);
		}
		assertNotNull(request(2, instanceOid(jvmName("jvm1"))));
	}

	@Test
	void trapIsSignedForTheConfiguredUser() throws Exception {
		System.setProperty("jeus.management.snmp.trap.user", "trapper");
		System.setProperty("jeus.management.snmp.trap.password", "trap-secret");
		try (DatagramSocket receiver = new DatagramSocket(0, loopback)) {
			receiver.setSoTimeout(5000);
			agent.setTrapDemonIpAddresses(Collections.singletonList(NetworkConstants.LOCAL_LOOPBACK_ADDRESS));
			agent.setTrapDemonPorts(Collections.singletonList(receiver.getLocalPort()));
			agent.sendTrap("1.3.6.1.4.1.14586.1", new AsnNameValuePair[0]);
			byte[] buffer = new byte[AsnObject.MAX_PACKET_SIZE];
			DatagramPacket trap = new DatagramPacket(buffer, buffer.length);
			receiver.receive(trap);
			// checked as the agent checks a request: by the password its security gives the user
			SnmpSecurity security = new SnmpSecurity() {
				@Override
				public byte[] getAuthenticationPassword(byte[] userName) {
					return new String(userName).equals("trapper") ? "trap-secret".getBytes() : null;
				}
			};
			assertTrue(Authenticator.doSnmpAuthentication(Arrays.copyOf(buffer, trap.getLength()), false, 1, null, security));
		} finally {
			System.clearProperty("jeus.management.snmp.trap.user");
			System.clearProperty("jeus.management.snmp.trap.password");
		}
	}

	/** In static mode a set on the scalar instance OID.0 writes the attribute that a get of it reads. */
	@Test
	void staticModeSetOnTheScalarInstanceWritesTheAttribute() throws Exception {
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		ObjectName jvm = jvmName("jvm4");
		server.registerMBean(new JvmData("17-old"), jvm);
		String scalar = JAVA_VERSION_OID + ".0";
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = new File(path[i]).toURI().toURL();
		// the mode is read once, when the classes load: static mode takes them afresh
		System.setProperty("jeus.management.snmp.dynamic", "false");
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Object mib = loader.loadClass(MIBTable.class.getName()).getConstructor().newInstance();
			mib.getClass().getMethod("put", String.class, String.class, String.class).invoke(mib, scalar, "JVM", "javaVersion");
			Class<?> agentType = loader.loadClass(SnmpAgent.class.getName());
			Object staticAgent = Proxy.newProxyInstance(loader, new Class<?>[] { agentType },
					(proxy, method, args) -> method.getName().equals("getMIBTable") ? mib : server);
			Class<?> listenerType = loader.loadClass(SnmpListenerRemote.class.getName());
			Object listener = listenerType.getConstructor(agentType, String.class, String.class)
					.newInstance(staticAgent, "JVM", JAVA_VERSION_OID);
			Object value = loader.loadClass(AsnOctets.class.getName()).getConstructor(String.class).newInstance("18-set");
			listenerType.getMethod("setValue", String.class, loader.loadClass(AsnObject.class.getName()))
					.invoke(listener, scalar, value);
		} finally {
			System.clearProperty("jeus.management.snmp.dynamic");
		}
		assertEquals("18-set", server.getAttribute(jvm, "javaVersion"));
	}
}
