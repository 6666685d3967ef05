/*
 * Declares the log message catalogue for the JMXR module, where each message is three members
 * sharing one name stem: an int code, a java.util.logging Level and a text template. The
 * placeholders in a template, such as {0} and {1}, mark where arguments go. The texts cover
 * connector creation and caching, reconnection after a dropped MBeanServerConnection, request and
 * response waiting over the message connection, connector server shutdown and access checks. The
 * static block at the end passes the class to ErrorMsgManager.init once every field above it is
 * set. The int codes have no initializer here, so each reads 0 unless something outside this class
 * assigns it.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Extends JeusMessage and adds only static members, so nothing here depends on creating an
 * instance.
 */
public class JeusMessage_JMXRemote extends JeusMessage {

	/**
	 * A static final String set from a literal is a compile-time constant, so Java copies its
	 * value into the classes that read it; changing it means recompiling those classes too.
	 */
	public static final String moduleName = "JMXR";

	/**
	 * The code fields are not final and this class never assigns them. Until they are set
	 * elsewhere, JMX_1, _2 and every other code all read 0 and compare equal, while the Level and
	 * text fields beside them are fixed.
	 */
	public static int JMX_1;
	/**
	 * With java.util.logging's default INFO threshold, a FINE record is not published unless the
	 * logger's level is lowered.
	 */
	public static final Level JMX_1_LEVEL = Level.FINE;
	public static final String JMX_1_MSG = "Making MEJBUtility for the subject : {0}.";

	public static int _2;
	public static final Level _2_LEVEL = Level.FINER;
	/**
	 * {0} is the reconnect target and {1} the timeout in milliseconds. _4 reports success for the
	 * same target, and _11 reports that another thread finished the reconnect first.
	 */
	public static final String _2_MSG = "MBeanServerConnection disconnected : reconnecting to {0} ... within the timeout {1} ms.";

	public static int JMX_03;
	public static final Level JMX_03_LEVEL = Level.SEVERE;
	/**
	 * This is one of exactly five SEVERE entries, along with JMX_06, JMX_07, JMX_45 and _74.
	 */
	public static final String JMX_03_MSG = "Cannot connect to the RemoteMBeanServer {0}.";

	public static int _4;
	public static final Level _4_LEVEL = Level.FINER;
	public static final String _4_MSG = "Successfully reconnected to {0}.";

	public static int JMX_05;
	public static final Level JMX_05_LEVEL = Level.CONFIG;
	public static final String JMX_05_MSG = "Connected to a new server {0}.";

	public static int JMX_06;
	public static final Level JMX_06_LEVEL = Level.SEVERE;
	public static final String JMX_06_MSG = "Cannot connect to the target MBean server : {0}.";

	public static int JMX_07;
	public static final Level JMX_07_LEVEL = Level.SEVERE;
	/**
	 * The template has no placeholder, so the same text is produced whatever arguments accompany
	 * it.
	 */
	public static final String JMX_07_MSG = "The ObjectName object for MEJBUtility should contain JMXManager property key to perform this operation.";

	public static int JMX_08;
	public static final Level JMX_08_LEVEL = Level.FINE;
	public static final String JMX_08_MSG = "IOException has occurred, retry.";

	public static int JMX_09;
	public static final Level JMX_09_LEVEL = Level.FINE;
	public static final String JMX_09_MSG = "An exception has occurred while closing RemoteMBeanServerConnection.";

	public static int _10;
	public static final Level _10_LEVEL = Level.FINEST;
	/**
	 * The embedded \n puts the login info {1} on its own line after the target in {0}.
	 */
	public static final String _10_MSG = "Creating a new JMXConnector to [{0}] with this login info\n{1}";

	public static int _11;
	public static final Level _11_LEVEL = Level.FINER;
	public static final String _11_MSG = "Reconnected to {0} successfully from another thread.";

	public static int _12;
	public static final Level _12_LEVEL = Level.FINER;
	public static final String _12_MSG = "MBeanServerConnection is already closed.";

	public static int _13;
	public static final Level _13_LEVEL = Level.FINEST;
	/**
	 * The \n\t escapes lay the four values out as indented lines: target {0}, environment {1},
	 * subject {2} and real subject {3}.
	 */
	public static final String _13_MSG = "Try to get a JMXConnector to {0}:\n\tenviroments = \n\t{1}\n\tsubject=\n\t{2}\n\treal subject = \n\t{3}";

	public static int _14;
	public static final Level _14_LEVEL = Level.FINEST;
	/**
	 * _14 is a plain cache hit. _15 below covers the case where another thread created the
	 * connector for {0} first, and that cached one is returned as {1}.
	 */
	public static final String _14_MSG = "Got a cached connector: {0}";

	public static int _15;
	public static final Level _15_LEVEL = Level.FINEST;
	public static final String _15_MSG = "A connector to {0} is created by another thread. got a cached connector: {1}";

	public static int _16;
	public static final Level _16_LEVEL = Level.FINEST;
	/**
	 * _16 through _19 follow one connector wrapper by connection id. _16 logs the creation and its
	 * id, and _17 logs the id a reconnect asked for. If the current id has already moved on, for
	 * example requested 3 while current is 4, _18 is logged. Otherwise _19 logs the new wrapped
	 * connector and its new id.
	 */
	public static final String _16_MSG = "{0} is created. the wrapped connector is {1}, connection id is {2}.";

	public static int _17;
	public static final Level _17_LEVEL = Level.FINEST;
	public static final String _17_MSG = "{0} attempts to reconnect to the remote MBean server. requested connection id is {1}.";

	public static int _18;
	public static final Level _18_LEVEL = Level.FINEST;
	public static final String _18_MSG = "Perhaps {0} is reconnected by another thread. requested connection id[{1}] does not match with current connection id[{2}].";

	public static int _19;
	public static final Level _19_LEVEL = Level.FINEST;
	public static final String _19_MSG = "{0} is successfully reconnected. wrapped connector is now {1} and new connection id is {2}.";

	public static int _20;
	public static final Level _20_LEVEL = Level.FINEST;
	/**
	 * _20 through _23 trace the same lifecycle one level up, for the wrapper around the delegated
	 * MBeanServerConnection. This template has five placeholders, {0} to {4}, and the subject goes
	 * on a separate line after the \n.
	 */
	public static final String _20_MSG = "{0} is created. the connector wrapper is {1}, connection id is {2}, delegated MBeanServerConnection is {3}. subject is\n{4}.";

	public static int _21;
	public static final Level _21_LEVEL = Level.FINEST;
	public static final String _21_MSG = "{0} attempts to retry the connection. requested connection id is {1}.";

	public static int _22;
	public static final Level _22_LEVEL = Level.FINEST;
	/**
	 * Unlike _18, this entry takes both the old id {1} and the new id {2}, plus the delegated
	 * connection {3} now in use.
	 */
	public static final String _22_MSG = "Perhaps {0} is reconnected by another thread. connection id is changed from {1} to {2}. delegated MBeanServerConnection is {3}.";

	public static int _23;
	public static final Level _23_LEVEL = Level.FINEST;
	public static final String _23_MSG = "{0} is successfully reconnected. connection id is changed from {1} to {2}. delegated MBeanServerConnection is now {3}.";

	public static int _24;
	public static final Level _24_LEVEL = Level.FINER;
	/**
	 * {0} is the MEJBUtility method name, {1} the target MBeanServer and {2} goes on a separate
	 * line after the \n.
	 */
	public static final String _24_MSG = "MEJBUtility.{0}: An IOException has occured while access to target MBeanServer: {1}\n{2}";

	public static int _25;
	public static final Level _25_LEVEL = Level.FINER;
	/**
	 * _25 and _26 distinguish reusing a cached MEJBUtility from creating one. Only the creation
	 * entry also logs the environment {1}.
	 */
	public static final String _25_MSG = "MEJBUtility.getMEJBUtility: Got a cached MEJBUtility: {0}";

	public static int _26;
	public static final Level _26_LEVEL = Level.FINER;
	public static final String _26_MSG = "MEJBUtility.getMEJBUtility: A new MEJBUtility instance has created: {0}\nenv = {1}";

	public static int _27;
	public static final Level _27_LEVEL = Level.FINER;
	public static final String _27_MSG = "MEJBUtility.getRemoteMBeanServer: {0}\nenv = {1}";

	public static int _28;
	public static final Level _28_LEVEL = Level.FINER;
	public static final String _28_MSG = "Create a new JMXConnectorWrapper using a classloader: {0}";

	public static int JMX_45;
	public static final Level JMX_45_LEVEL = Level.SEVERE;
	public static final String JMX_45_MSG = "Authentication has failed : {0}.";

	public static int _74;
	public static final Level _74_LEVEL = Level.SEVERE;
	public static final String _74_MSG = "Cannot get a current subject";
	
	public static int _80;
	public static final Level _80_LEVEL = Level.FINEST;
	public static final String _80_MSG = "The Exception is";

	public static int _85;
	public static final Level _85_LEVEL = Level.FINE;
	public static final String _85_MSG = "Establishing the client connection from {0}.";

	public static int _86;
	public static final Level _86_LEVEL = Level.FINE;
	public static final String _86_MSG = "Re-establishing the client connection... from {0}.";

	public static int _87;
	public static final Level _87_LEVEL = Level.FINER;
	/**
	 * {0} names the connection whose waiting threads are woken. _94 and _99 log the same wake-up
	 * step without naming a connection.
	 */
	public static final String _87_MSG = "Waking up the threads which are waiting for a response from the server to inform them of the connection failure for the {0}.";

	public static int _88;
	public static final Level _88_LEVEL = Level.FINE;
	public static final String _88_MSG = "The client connection has been established from {0}.";

	public static int _89;
	public static final Level _89_LEVEL = Level.FINER;
	public static final String _89_MSG = "Sending a message without getting a response from {0}.";

	public static int _90;
	public static final Level _90_LEVEL = Level.FINER;
	public static final String _90_MSG = "Sending a message {0} by getting a response from {1}.";

	public static int _91;
	public static final Level _91_LEVEL = Level.FINER;
	public static final String _91_MSG = "Got ConnectionClosedException; retry to send the message.";

	public static int _93;
	public static final Level _93_LEVEL = Level.FINER;
	/**
	 * The text matches _98 exactly, so only the code field tells the two entries apart.
	 */
	public static final String _93_MSG = "Closing the underlying connection.";

	public static int _94;
	public static final Level _94_LEVEL = Level.FINER;
	public static final String _94_MSG = "Waking up all threads waiting for responses.";

	public static int _95;
	public static final Level _95_LEVEL = Level.FINE;
	/**
	 * Logged when a response message arrives with no waiting thread to match it.
	 */
	public static final String _95_MSG = "Receiving a MBeanServerResponseMessage but no one is waiting for it.";

	public static int _96;
	public static final Level _96_LEVEL = Level.FINE;
	public static final String _96_MSG = "Sending a message without getting a response.";

	public static int _97;
	public static final Level _97_LEVEL = Level.FINE;
	public static final String _97_MSG = "Closing this SynchroMessageConnection.";

	public static int _98;
	public static final Level _98_LEVEL = Level.FINER;
	public static final String _98_MSG = "Closing the underlying connection.";

	public static int _99;
	public static final Level _99_LEVEL = Level.FINER;
	public static final String _99_MSG = "Cleaning all threads waiting for response.";

	public static int _100;
	public static final Level _100_LEVEL = Level.FINE;
	public static final String _100_MSG = "Starting a SynchroMessageConnectionServerImpl.";

	public static int _101;
	public static final Level _101_LEVEL = Level.FINE;
	public static final String _101_MSG = "Waiting for an incoming client...";

	public static int _102;
	public static final Level _102_LEVEL = Level.CONFIG;
	public static final String _102_MSG = "JMXConnector is shutting down.";

	public static int _104;
	public static final Level _104_LEVEL = Level.FINE;
	public static final String _104_MSG = "First time to connect to the server.";

	public static int _105;
	public static final Level _105_LEVEL = Level.FINE;
	public static final String _105_MSG = "Try to re-connect to the server.";

	public static int _106;
	public static final Level _106_LEVEL = Level.FINE;
	public static final String _106_MSG = "Waiting for a state change.";

	public static int _107;
	public static final Level _107_LEVEL = Level.FINE;
	public static final String _107_MSG = "Creating with a socket {0}.";

	public static int _109;
	public static final Level _109_LEVEL = Level.FINEST;
	public static final String _109_MSG = "Writing a message to the remote connector : {0}.";

	public static int _110;
	public static final Level _110_LEVEL = Level.FINE;
	public static final String _110_MSG = "Closing the socket connection.";

	public static int _111;
	public static final Level _111_LEVEL = Level.FINE;
	public static final String _111_MSG = "An exception has occurred while closing the connection.";

	public static int _114;
	public static final Level _114_LEVEL = Level.FINE;
	public static final String _114_MSG = "Waiting for a new connection...";

	public static int JMX_138;
	public static final Level JMX_138_LEVEL = Level.INFO;
	/**
	 * JMX_138 and the INFO entries from _150 onward pass the default INFO threshold, unlike the
	 * FINE and finer connection traces above.
	 */
	public static final String JMX_138_MSG = "JMXConnector service URL : {0}";

	public static int _150;
	public static final Level _150_LEVEL = Level.INFO;
	public static final String _150_MSG = "An exception has occurred while handling the message [{0}].";

	public static int _151;
	public static final Level _151_LEVEL = Level.FINE;
	public static final String _151_MSG = "Set JMXRemote request timeout {0}ms.";

	public static int _152;
	public static final Level _152_LEVEL = Level.FINE;
	/**
	 * _152 logs the timeout at the start of the wait and _153 the part still left once a response
	 * has arrived, both in milliseconds. For example, 30000 at the start and 29250 after a 750 ms
	 * reply.
	 */
	public static final String _152_MSG = "Waiting for a response message from JMXConnectorServer, timeout = {0}ms.";

	public static int _153;
	public static final Level _153_LEVEL = Level.FINEST;
	public static final String _153_MSG = "After response message has been received, remaining timeout = {0}ms";

	public static int _154;
	public static final Level _154_LEVEL = Level.INFO;
	public static final String _154_MSG = "IOException has occurred in an attempt to set the option for the socket already closed.";

	public static int _155;
	public static final Level _155_LEVEL = Level.INFO;
	public static final String _155_MSG = "InterruptedException occurred";

	public static int _156;
	public static final Level _156_LEVEL = Level.WARNING;
	/**
	 * _156 is the only WARNING entry. {0} names the JMXConnectorServer that could not be stopped.
	 */
	public static final String _156_MSG = "Cannot stop JMXConnectorServer[{0}] because JMXConnectorServer did not receive a command to stop.";

	public static int _157;
	public static final Level _157_LEVEL = Level.FINE;
	/**
	 * {0} is the interval in milliseconds between checks of a client connection.
	 */
	public static final String _157_MSG = "client connection check period = {0}ms.";
	
	public static int _201;
	public static final Level _201_LEVEL = Level.INFO;
	/**
	 * Entries _201 to _235 are all INFO except _203 and _204 at FINER and _208 at FINE. Most of
	 * their templates take no placeholder.
	 */
	public static final String _201_MSG = "No JMXServiceURL key : {0}";

	public static int _202;
	public static final Level _202_LEVEL = Level.INFO;
	public static final String _202_MSG = "Exception occurred during initializing MBeanServerConnection";

	public static int _203;
	public static final Level _203_LEVEL = Level.FINER;
	public static final String _203_MSG = "before return mbean server set";

	public static int _204;
	public static final Level _204_LEVEL = Level.FINER;
	public static final String _204_MSG = "cached mbean server : {0}";

	public static int _205;
	public static final Level _205_LEVEL = Level.INFO;
	public static final String _205_MSG = "This JVM does not have local MBeanServer";

	public static int _206;
	public static final Level _206_LEVEL = Level.INFO;
	public static final String _206_MSG = "failed to get MBeanServerConnection for {0}. {1}";

	public static int _207;
	public static final Level _207_LEVEL = Level.INFO;
	/**
	 * {0} names what was interrupted and {1} the target of the failed reconnect.
	 */
	public static final String _207_MSG = "{0} interrupted : failed to reconnect to {1}";

	public static int _208;
	public static final Level _208_LEVEL = Level.FINE;
	public static final String _208_MSG = "Failed to load {0}";

	public static int _209;
	public static final Level _209_LEVEL = Level.INFO;
	public static final String _209_MSG = "The ObjectName parameter is null";

	public static int _210;
	public static final Level _210_LEVEL = Level.INFO;
	public static final String _210_MSG = "JMX Connectors are already closed";

	public static int _211;
	public static final Level _211_LEVEL = Level.INFO;
	public static final String _211_MSG = "Null message connection.";

	public static int _212;
	public static final Level _212_LEVEL = Level.INFO;
	public static final String _212_MSG = "The connection has been closed by the server.";

	public static int _213;
	public static final Level _213_LEVEL = Level.INFO;
	public static final String _213_MSG = "The connection has been closed or broken.";

	public static int _214;
	public static final Level _214_LEVEL = Level.INFO;
	/**
	 * {0} is the timeout that expired while waiting for a response.
	 */
	public static final String _214_MSG = "Waiting response timeout: {0}";

	public static int _215;
	public static final Level _215_LEVEL = Level.INFO;
	public static final String _215_MSG = "wrong response: {0}";

	public static int _216;
	public static final Level _216_LEVEL = Level.INFO;
	public static final String _216_MSG = "unknown message type: {0}";

	public static int _217;
	public static final Level _217_LEVEL = Level.INFO;
	public static final String _217_MSG = "The connection has been closed.";

	public static int _218;
	public static final Level _218_LEVEL = Level.INFO;
	public static final String _218_MSG = "The connection is not currently established.";

	public static int _219;
	public static final Level _219_LEVEL = Level.INFO;
	public static final String _219_MSG = "The callback already has been assigned.";

	public static int _220;
	public static final Level _220_LEVEL = Level.INFO;
	public static final String _220_MSG = "Callback is null.";

	public static int _221;
	public static final Level _221_LEVEL = Level.INFO;
	public static final String _221_MSG = "MessageConnectionServer is null.";

	public static int _222;
	public static final Level _222_LEVEL = Level.INFO;
	public static final String _222_MSG = "Exception occurred but no exception transfered from the other side";

	public static int _223;
	public static final Level _223_LEVEL = Level.INFO;
	public static final String _223_MSG = "failed to receive message: see following exception";

	public static int _224;
	public static final Level _224_LEVEL = Level.INFO;
	public static final String _224_MSG = "no response from MBeanServer during connection initiation";

	public static int _225;
	public static final Level _225_LEVEL = Level.INFO;
	public static final String _225_MSG = "Not supported";

	public static int _226;
	public static final Level _226_LEVEL = Level.INFO;
	public static final String _226_MSG = "OnException method is called with null exception. The connection has been closed.";

	public static int _227;
	public static final Level _227_LEVEL = Level.INFO;
	/**
	 * {0} is the profile message type that was not expected.
	 */
	public static final String _227_MSG = "Unexpected profile message type: {0}";

	public static int _228;
	public static final Level _228_LEVEL = Level.INFO;
	public static final String _228_MSG = "This user is NOT allowed to connect JMX Connector";

	public static int _229;
	public static final Level _229_LEVEL = Level.INFO;
	/**
	 * {0} is the principal name that matched the code subject principal's name.
	 */
	public static final String _229_MSG = "The principal name should not be the same with the name of code subject principal : {0}";

	public static int _230;
	public static final Level _230_LEVEL = Level.INFO;
	public static final String _230_MSG = "Exception occurred";

	public static int _231;
	public static final Level _231_LEVEL = Level.INFO;
	public static final String _231_MSG = "MBeanServer is null";

	public static int _232;
	public static final Level _232_LEVEL = Level.INFO;
	public static final String _232_MSG = "MBeanServer already initialized";

	public static int _233;
	public static final Level _233_LEVEL = Level.INFO;
	/**
	 * _233 and _234 both concern requests refused when no security manager is installed: creating
	 * a ClassLoader MBean, and calling MLet addURL.
	 */
	public static final String _233_MSG = "Access denied! Creating an MBean that is a ClassLoader is forbidden unless a security manager is installed.";

	public static int _234;
	public static final Level _234_LEVEL = Level.INFO;
	public static final String _234_MSG = "Access denied! MLet method addURL cannot be invoked unless a security manager is installed.";

	public static int _235;
	public static final Level _235_LEVEL = Level.INFO;
	public static final String _235_MSG = "server {0} is not running";

	public static int _301;
	public static final Level _301_LEVEL = Level.FINE;
	/**
	 * Three placeholders: the client {0}, the MBean operation {1} and the target object {2}.
	 */
	public static final String _301_MSG = "Client ({0}) executes mbean operation ({1}) to the object ({2}).";
	
	
	static{
		// Java runs static initializers in textual order, so placing this block last means every
		// Level field above is already set when init runs. The String templates are compile-time
		// constants and are set even earlier.
		ErrorMsgManager.init(JeusMessage_JMXRemote.class);
	}
}
