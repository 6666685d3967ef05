/*
 * Runs a UDP SNMP agent loop. run binds one socket on the shared port and hands each received
 * datagram to a thread pool. On the pool, execute decodes the datagram into an SnmpMessage, checks
 * its version and authentication, and passes it to notifyListeners. notifyListeners turns failed
 * messages into reports, forwards valid ones to the dispatcher's listeners, or retypes discovery
 * messages as reports. sendSnmpMessage then encodes, authenticates and sends the reply through the
 * same socket. cancel ends the loop by sending a text datagram to the server's own port. The
 * dispatcher's security object is shared by decoding, authentication, statistics and encoding.
 */
package jeus.management.snmp.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.snmp.agent.SnmpAgent;
import jeus.management.snmp.util.SnmpConstant;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public class SnmpServer extends Thread {
    /**
     * Each value is a distinct bit, so several can be combined with | into one value such as a
     * listener mask.
     */
    public static int REPORT = 1;
    public static int TRAP_V1 = 2;
    public static int TRAP_V2 = 4;
    public static int INFORM = 8;
    protected static final boolean debug = false;
    protected BufferedReader in;
    /**
     * Loop condition for run. It is set true once the socket opens, and false by cancel or by a
     * failed bind.
     */
    protected boolean moreReqs;
    protected boolean responde;
    /**
     * notifyListeners compares this with each SNMPv3 message's context engine ID. The value "*"
     * accepts any engine ID.
     */
    String registeredContextEngineID;
    SnmpDispatcher snmpDispatcher;
    protected Vector listeners;
    /**
     * Created by the first constructor or by initialize. run needs it before the first packet
     * arrives.
     */
    private Executor pooledExecutor;
    private JMXManagerDescriptor desc;
    private SnmpAgent snmpAgent;
    /**
     * run assigns the same socket to both fields, so replies leave from the listening port. The
     * stop handler in execute sets both fields to null.
     */
    protected DatagramSocket receive_socket = null;
    protected DatagramSocket send_socket = null;
    /**
     * Static, so each constructor call and each setDefaultPort changes the port for every instance
     * in the process. This includes the port that cancel targets with its stop packet.
     */
    protected static int defaultPort = SnmpConstant.DEFAULT_SNMP_UDP_PORT;
    /**
     * States of the byte walker in printPacketDetails: a type byte, then a length byte, then that
     * many data bytes.
     */
    protected static final int TYPE_MODE = 0;
    protected static final int LEN_MODE = 1;
    protected static final int DATA_MODE = 2;
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");
    private static final String THREAD_NAME_PREFIX = SnmpServer.class.getSimpleName();

    /**
     * Creates the worker pool immediately, so this server can be started without calling
     * initialize.
     */
    public SnmpServer(String contextEngineID, String threadLabel, int port, SnmpAgent snmpAgent) throws IOException {
        super(threadLabel);
        this.in = null;
        this.responde = false;
        this.snmpAgent = snmpAgent;
        this.snmpDispatcher = new SnmpDispatcher();
        this.listeners = new Vector();
        defaultPort = port;
        this.registeredContextEngineID = contextEngineID;
        this.pooledExecutor = ManagedThreadPoolFactory.createManagedThreadPool(THREAD_NAME_PREFIX, 10);
    }

    /**
     * Leaves the worker pool unset. initialize must be called before the thread starts, because
     * run hands every packet to the pool.
     */
    public SnmpServer(String contextEngineID, String threadLabel, int port, JMXManagerDescriptor descriptor, SnmpAgent snmpAgent) {
        super(threadLabel);
        this.in = null;
        this.responde = false;
        this.snmpAgent = snmpAgent;
        this.snmpDispatcher = new SnmpDispatcher();
        this.listeners = new Vector();
        defaultPort = port;
        this.registeredContextEngineID = contextEngineID;
        this.desc = descriptor;
    }

    /**
     * Creates the pool only if no constructor made one, so after the first constructor this call
     * changes nothing. serviceName is not used here.
     */
    public void initialize(ObjectName serviceName) throws InstanceAlreadyExistsException {
        if (this.pooledExecutor == null) {
            this.pooledExecutor = ManagedThreadPoolFactory.createManagedThreadPool(THREAD_NAME_PREFIX, 0, 10, 60000L);
        }
    }

    public void addEventListener(LeafOIDListener listener) {
        this.snmpDispatcher.addEventListener(listener);
    }

    public void removeEventListener(String leafOidName, String uniqueId) {
        if (this.snmpDispatcher != null) {
            this.snmpDispatcher.removeEventListener(leafOidName, uniqueId);
        }
    }

    public void addSnmpSecurityInterface(SecurityInterface listener) {
        this.snmpDispatcher.addSnmpSecurityInterface(listener);
    }

    public void addSnmpServerListener(SnmpServerListener listener, int mask) {
        this.snmpDispatcher.addEventListener(listener, mask);
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    /**
     * Takes one of three paths, then replies only if the PDU type has become a response or a
     * report. A discovery message keeps its PDU but is retyped as a report. A message with an
     * error status is dropped when no report is required. Otherwise it gets a new PDU carrying the
     * error status and, if a failure reason OID is set, that OID paired with its current counter
     * from the security object. A clean message goes to the dispatcher's listeners unless it is
     * SNMPv3 with a context engine ID that differs from the registered one.
     */
    protected void notifyListeners(SnmpMessageEvent ev) {
        SnmpMessage snmpMessage = ev.getSnmpMessage();
        if (snmpMessage.discoveryPhase) {
            snmpMessage.getPdu().setMsgType(AsnObject.REPORT);
        } else if (snmpMessage.errorStatus != 0) {
            if (!snmpMessage.isReportRequired()) {
                return;
            }
            int statValue = 0;
            String secStat = snmpMessage.secFailureReason;
            if (secStat != null) {
                statValue = this.snmpDispatcher.security.getStats(secStat);
            }
            SnmpGetSetPdu outPdu = new SnmpGetSetPdu();
            outPdu.setErrorStatus(snmpMessage.errorStatus);
            if (secStat != null) {
                AsnInteger inpValue = new AsnInteger(statValue);
                AsnNameValuePair secInfo = new AsnNameValuePair(secStat, inpValue);
                outPdu.addNameValuePair(secInfo);
            }
            outPdu.setMsgType(AsnObject.REPORT);
            snmpMessage.setPdu(outPdu);
            // For these two failure reasons the report is sent without encryption.
            if (secStat != null && (secStat.equals("1.3.6.1.6.3.15.1.1.6") || secStat.equals("1.3.6.1.6.3.15.1.1.1"))) {
                snmpMessage.setEncryptionMode(false);
            }
        } else if (snmpMessage.getSnmpVersion() != 3 || this.registeredContextEngineID.equals("*") || this.registeredContextEngineID.equals(new String(snmpMessage.getContextEngineID()))) {
            this.snmpDispatcher.notifyEvent(ev);
        }
        // If the PDU type is anything other than these two, no reply is sent.
        if (snmpMessage.getPdu().getMsgType() == AsnObject.GET_RSP_MSG || snmpMessage.getPdu().getMsgType() == AsnObject.REPORT) {
            try {
                sendSnmpMessage(ev.getAddress(), ev.getPort(), snmpMessage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints the received bytes in rows of eight. Each row shows the hex values on the left and
     * the same bytes as characters on the right, with whitespace shown as a blank. For example, a
     * 10-byte packet prints one row of 8 and one row of 2.
     */
    protected void printPacket(DatagramPacket datagram) {
        String message = JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_74) + datagram.getAddress() + ":" + datagram.getPort();
        System.out.println(message);
        System.out.println("-------------------------");
        byte[] datagramData = datagram.getData();
        Vector hexRows = new Vector();
        Vector charRows = new Vector();
        StringBuffer sb = new StringBuffer();
        hexRows.addElement(sb);
        StringBuffer datapart = new StringBuffer();
        charRows.addElement(datapart);
        for (int index = 0; index < datagram.getLength(); index++) {
            byte b = datagramData[index];
            sb.append(AsnFactory.toHex(b) + ",");
            char c = (char) b;
            if (!Character.isWhitespace(c)) {
                datapart.append(((char) b) + ",");
            } else {
                datapart.append(" ,");
            }
            // After every eighth byte a new pair of row buffers starts. When the length is a
            // multiple of 8, the last printed row is empty.
            if ((index + 1) % 8 == 0) {
                sb = new StringBuffer();
                hexRows.addElement(sb);
                datapart = new StringBuffer();
                charRows.addElement(datapart);
            }
        }
        for (int i = 0; i < hexRows.size(); i++) {
            StringBuffer hexPart = (StringBuffer) hexRows.elementAt(i);
            StringBuffer charPart = (StringBuffer) charRows.elementAt(i);
            System.out.println(hexPart + "    " + charPart);
        }
        System.out.println("-------------------------");
    }

    /**
     * Walks the bytes as type-length-value triples and prints one line per byte. For the
     * constructed types listed below, the length byte is printed and the next byte is read as a
     * type again, so the walk descends into their contents. For any other type, the following
     * length bytes are shown as data. For example, an unlisted type byte, a length byte of 2 and
     * two value bytes print a TYPE line, a LEN line and two data lines, then the walk returns to
     * type mode.
     */
    protected void printPacketDetails(DatagramPacket datagram) {
        String message = JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_74) + datagram.getAddress() + ":" + datagram.getPort();
        System.out.println(message);
        System.out.println("-------------------------");
        System.out.println("0x INT CHR INFO");
        System.out.println("-- --- --- --------------");
        byte[] datagramData = datagram.getData();
        int mode = TYPE_MODE;
        boolean lengthMode = false;
        long length = 0;
        long count = 0;
        for (int index = 0; index < datagram.getLength(); index++) {
            byte b = datagramData[index];
            switch (mode) {
                case TYPE_MODE:
                    char typeChar = (char) b;
                    if (Character.isISOControl(typeChar) || Character.isWhitespace(typeChar)) {
                        typeChar = 32;
                    }
                    System.out.println(AsnFactory.toHex(b) + " " + threeChar(b) + " '" + typeChar + "' TYPE=" + AsnFactory.asnType2String(b));
                    switch (b) {
                        case AsnObject.GET_REQ_MSG:
                        case AsnObject.GETNEXT_REQ_MSG:
                        case AsnObject.GET_RSP_MSG:
                        case AsnObject.SET_REQ_MSG:
                        case AsnObject.TRP_REQ_MSG:
                        case AsnObject.GET_BULK_MSG:
                        case AsnObject.CONS_SEQ:
                            lengthMode = true;
                            break;
                        default:
                            lengthMode = false;
                            break;
                    }
                    mode = LEN_MODE;
                    break;
                case LEN_MODE:
                    length = b;
                    count = 0;
                    char lengthChar = (char) b;
                    if (Character.isISOControl(lengthChar) || Character.isWhitespace(lengthChar)) {
                        lengthChar = 32;
                    }
                    System.out.println(AsnFactory.toHex(b) + " " + threeChar(b) + " '" + lengthChar + "' LEN =" + ((int) b));
                    if (!lengthMode) {
                        // A zero-length primitive has no data bytes, so the next byte is read as a
                        // type.
                        if (length == 0) {
                            mode = TYPE_MODE;
                            break;
                        } else {
                            mode = DATA_MODE;
                            break;
                        }
                    } else {
                        mode = TYPE_MODE;
                        break;
                    }
                case DATA_MODE:
                    count++;
                    char dataChar = (char) b;
                    if (Character.isISOControl(dataChar) || Character.isWhitespace(dataChar)) {
                        dataChar = 32;
                    }
                    System.out.println(AsnFactory.toHex(b) + " " + threeChar(b) + " '" + dataChar + "'");
                    if (count >= length) {
                        mode = TYPE_MODE;
                        break;
                    } else {
                        break;
                    }
            }
        }
        System.out.println("-------------------------");
    }

    /**
     * Stops the loop in two steps. First moreReqs is cleared, then a stop datagram is sent to the
     * server's own port to wake the receive call blocked in run. If the socket was never opened,
     * clearing the flag is all this does. The send and receive sockets are the same, so the packet
     * arrives with the listening port as its source, which is what isSentByThisServer checks.
     */
    public void cancel() throws Exception {
        ServerContext ctx = JeusEnvironment.currentServerContext();
        String msgString = "SNMP_AGENT_STOP_MSG";
        this.moreReqs = false;
        if (this.send_socket == null) {
            return;
        }
        byte[] dataPacketByte = msgString.getBytes();
        DatagramPacket dp = new DatagramPacket(dataPacketByte, dataPacketByte.length, ctx.getLocalInetAddress(), defaultPort);
        this.send_socket.send(dp);
    }

    @Override
    public void run() {
        try {
            this.receive_socket = new DatagramSocket(defaultPort);
            this.send_socket = this.receive_socket;
            this.moreReqs = true;
        } catch (Throwable t) {
            this.moreReqs = false;
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_3_LEVEL)) {
                logger.log(JeusMessage_SNMP.SNMP_3_LEVEL, JeusMessage_SNMP.SNMP_3, t);
            }
            if (this.snmpAgent != null) {
                this.snmpAgent.stop();
            }
            return;
        }
        while (this.moreReqs) {
            try {
                byte[] buffer = new byte[AsnObject.MAX_PACKET_SIZE];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                synchronized (this) {
                    this.receive_socket.receive(packet);
                }
                this.pooledExecutor.execute(new ExecuteRunnable(packet, this));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // the stop message handler may already have closed and cleared the socket
        DatagramSocket socket = this.receive_socket;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Runs execute for one received packet on a pool thread. An IOException is printed, not
     * propagated.
     */
    class ExecuteRunnable implements Runnable {
        private DatagramPacket packet;
        private SnmpServer snmpserver;

        public ExecuteRunnable(DatagramPacket _packet, SnmpServer _snmpserver) {
            this.packet = _packet;
            this.snmpserver = _snmpserver;
        }

        @Override
        public void run() {
            try {
                this.snmpserver.execute(this.packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes one datagram and decides what happens to it. The stop text closes the socket only
     * when isSentByThisServer accepts the sender; from any other sender it is ignored. Data that
     * does not decode to a sequence is dropped without a reply. Otherwise, version and security
     * checks may set an error status before notifyListeners builds the reply.
     */
    private void execute(DatagramPacket packet) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData(), 0, packet.getLength());
        // The whole buffer is converted, not just the received length. trim removes the zero bytes
        // that follow the data in the freshly allocated buffer, so a datagram holding exactly the
        // stop text matches.
        if (new String(packet.getData()).trim().equals("SNMP_AGENT_STOP_MSG")) {
            if (isSentByThisServer(packet)) {
                this.receive_socket.close();
                this.receive_socket = null;
                this.send_socket = null;
            }
            return;
        }
        AsnObject obj = AsnFactory.extractAsnObject(bis);
        if (obj != null && (obj instanceof AsnSequence)) {
            SnmpMessage snmpMessage = new SnmpMessage((AsnSequence) obj, this.snmpDispatcher.security);
            // A version above the agent's own gets error status 23. A version below 3 while the
            // agent requires security gets 16. Only messages that pass both checks are
            // authenticated.
            if (snmpMessage.getSnmpVersion() > this.snmpAgent.getSnmpVersion()) {
                if (logger.isLoggable(JeusMessage_SNMP.SNMP_18_LEVEL)) {
                    logger.log(JeusMessage_SNMP.SNMP_18_LEVEL, JeusMessage_SNMP.SNMP_18);
                }
                snmpMessage.errorStatus = 23;
            } else if (snmpMessage.getSnmpVersion() < 3 && this.snmpAgent.isSecurityEnabled()) {
                if (logger.isLoggable(JeusMessage_SNMP.SNMP_19_LEVEL)) {
                    logger.log(JeusMessage_SNMP.SNMP_19_LEVEL, JeusMessage_SNMP.SNMP_19);
                }
                snmpMessage.errorStatus = 16;
            } else {
                // verify the digest on a copy of the received bytes
                byte[] data = new byte[packet.getLength()];
                byte[] packetData = packet.getData();
                for (int i = 0; i < data.length; i++) {
                    data[i] = packetData[i];
                }
                if (!Authenticator.doSnmpAuthentication(data, false, -1, null, this.snmpDispatcher.security)) {
                    if (logger.isLoggable(JeusMessage_SNMP.SNMP_20_LEVEL)) {
                        logger.log(JeusMessage_SNMP.SNMP_20_LEVEL, JeusMessage_SNMP.SNMP_20);
                    }
                    snmpMessage.errorStatus = 16;
                    // Records this OID as the failure reason, so notifyListeners adds it and its
                    // counter to the report.
                    snmpMessage.secFailureReason = "1.3.6.1.6.3.15.1.1.5";
                }
            }
            SnmpMessageEvent ev = new SnmpMessageEvent(packet.getAddress(), packet.getPort(), snmpMessage);
            notifyListeners(ev);
        }
    }

    /**
     * Treats the packet as local only if its source port equals this server's socket port and its
     * address is loopback or belongs to a local network interface. It returns false when the
     * socket is already gone or the interface lookup fails.
     */
    private boolean isSentByThisServer(DatagramPacket packet) {
        DatagramSocket socket = this.send_socket;
        if (socket == null || packet.getPort() != socket.getLocalPort()) {
            return false;
        }
        InetAddress address = packet.getAddress();
        try {
            return address != null && (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null);
        } catch (SocketException e) {
            return false;
        }
    }

    /**
     * Encodes the message with the shared security object, runs the authentication step over the
     * finished bytes with the message's algorithm and password, and sends that same array. When
     * the socket is null, because run has not bound it or a stop has closed it, nothing is sent
     * and no error is raised.
     */
    public void sendSnmpMessage(InetAddress destAddress, int port, SnmpMessage snmpMessage) throws IOException {
        AsnSequence seq1 = snmpMessage.createAsnSequence(this.snmpDispatcher.security);
        ByteArrayOutputStream bous2 = new ByteArrayOutputStream();
        seq1.write(bous2);
        bous2.close();
        byte[] data = bous2.toByteArray();
        byte[] authPassword = snmpMessage.getAuthPassword();
        int protocol = snmpMessage.getAuthAlgorithm();
        Authenticator.doSnmpAuthentication(data, true, protocol, authPassword, this.snmpDispatcher.security);
        DatagramPacket packet2 = new DatagramPacket(data, data.length, destAddress, port);
        if (this.send_socket != null) {
            this.send_socket.send(packet2);
        }
    }

    public void setDefaultPort(int port) {
        defaultPort = port;
    }

    /**
     * Formats a byte as its unsigned value in three digits. For example, -1 gives 127 + 128 = 255,
     * -128 gives 0 + 128 = 128, and 5 gives "005".
     */
    protected String threeChar(byte b) {
        int i = b;
        if (i < 0) {
            i = b & Byte.MAX_VALUE;
            i += 128;
        }
        return i < 10 ? "00" + i : i < 100 ? "0" + i : String.valueOf(i);
    }
}
