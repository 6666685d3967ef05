package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.management.snmp.core.AsnFactory;
import jeus.management.snmp.core.AsnNameValuePair;
import jeus.management.snmp.core.AsnNull;
import jeus.management.snmp.core.AsnObject;
import jeus.management.snmp.core.AsnOctets;
import jeus.management.snmp.core.AsnSequence;
import jeus.management.snmp.core.SnmpGetSetPdu;
import jeus.management.snmp.core.SnmpMessage;
import jeus.management.snmp.util.UtilSnmpOidMaker;

/**
 * The servers of the shipped home started behind the licence check and the web profile's edition
 * check: both run the full service lists, server1 its EJB engine, and server1's SNMP adaptor
 * answers over UDP for its own managed objects.
 */
class FullProfileDomainTest {
    /** MIB of SnmpRegister: JVM is the 28th supported class, javaVersion its 13th attribute. */
    private static final String JAVA_VERSION_OID = "1.3.6.1.4.1.14586.100.28.13";

    private static TrialDomain domain;
    private static int snmpPort;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // The port is free on loopback when probed. It is closed before the server binds it, so
        // another process could take it in between.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            snmpPort = probe.getLocalPort();
        }
        // (?s) lets .*? cross lines. Being lazy, it stops at server1's first </listeners>, and the
        // jmx-manager element goes right after it.
        domain.editDomainXml(xml -> xml.replaceFirst("(?s)(<name>server1</name>.*?</listeners>)", "$1<jmx-manager><snmp-adaptor>"
                + "<snmp-adaptor-port>" + snmpPort + "</snmp-adaptor-port></snmp-adaptor></jmx-manager>")
                // a resource that only a service of the full lists binds
                .replace("</domain>", "<resources><mail-source><mail-entry><export-name>mail/main</export-name>"
                + "<mail-property><name>mail.smtp.host</name><value>localhost</value></mail-property></mail-entry></mail-source>"
                + "</resources></domain>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
    }

    @AfterAll
    static void stop() {
        if (domain != null)
            domain.close();
    }

    static JMXConnector connect(int port, String server) throws Exception {
        // The connection uses jmxmp with the path "/JEUSMP_" and the server's name, and logs in
        // with the trial user.
        return JMXConnectorFactory.connect(new JMXServiceURL("jmxmp", "127.0.0.1", port, "/JEUSMP_" + server), Map.of(
                JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol",
                JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD }));
    }

    static Context naming(int port) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.PROVIDER_URL, "127.0.0.1:" + port);
        env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
        env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
        return new InitialContext(env);
    }

    @Test
    void bothServersRunTheFullProfileAndServer1ItsEjbEngine() throws Exception {
        // mail/main resolves on both servers, which shows that each runs the full service lists.
        assertTrue(naming(domain.adminPort).lookup("mail/main") instanceof javax.mail.Session);
        assertTrue(naming(domain.serverPort).lookup("mail/main") instanceof javax.mail.Session);
        try (JMXConnector connector = connect(domain.serverPort, TrialDomain.SERVER)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            ObjectName server = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
            String engines = Arrays.toString((ObjectName[]) connection.getAttribute(server, "Engines"));
            assertTrue(engines.contains("EJBEngine"), engines);
        }
    }

    @Test
    void snmpGetIsAnsweredByTheRunningServer() throws Exception {
        ObjectName jvm;
        String version;
        try (JMXConnector connector = connect(domain.serverPort, TrialDomain.SERVER)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            jvm = connection.queryNames(new ObjectName("*:j2eeType=JVM,*"), null).iterator().next();
            version = String.valueOf(connection.getAttribute(jvm, "javaVersion"));
        }
        // The attribute's OID is extended with the suffix made from the JVM object's canonical
        // name, so the get targets this server's JVM.
        String oid = JAVA_VERSION_OID + "." + UtilSnmpOidMaker.getSnmpOidByObjectName(jvm.getCanonicalName());
        SnmpGetSetPdu answer = get(oid);
        assertEquals(0, answer.getErrorStatus());
        assertEquals(oid, answer.getNameValuePair(0).getName().toString());
        // The expected value is the JMX-read version wrapped in brackets.
        assertEquals("[" + version + "]", new String(((AsnOctets) answer.getNameValuePair(0).getValue()).getValue()));
        // An unknown OID still gets a reply; its value is typed noSuchObject.
        assertEquals(AsnObject.ASN_NOSUCHOBJECT, get("1.3.6.1.4.1.14586.100.999.1").getNameValuePair(0).getValue().getType());
    }

    private static SnmpGetSetPdu get(String oid) throws Exception {
        SnmpGetSetPdu pdu = new SnmpGetSetPdu();
        pdu.setMsgType(AsnObject.GET_REQ_MSG);
        pdu.setReqId(1);
        // A get carries a single name paired with a null value; the answer is read back at index
        // 0.
        pdu.addNameValuePair(new AsnNameValuePair(oid, new AsnNull()));
        SnmpMessage message = new SnmpMessage();
        message.setSnmpVersion(2);
        message.setPdu(pdu);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.createAsnSequence(null).write(out);
        byte[] data = out.toByteArray();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
            // After five seconds without a reply, receive throws instead of hanging the test.
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(data, data.length, loopback, snmpPort));
            // The buffer is the largest packet size, and only the reply's length is decoded.
            byte[] buffer = new byte[AsnObject.MAX_PACKET_SIZE];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            socket.receive(reply);
            AsnObject decoded = AsnFactory.extractAsnObject(new ByteArrayInputStream(buffer, 0, reply.getLength()));
            return (SnmpGetSetPdu) new SnmpMessage((AsnSequence) decoded, null).getPdu();
        }
    }
}
