/*
 * Mutable holder for JMX manager settings: RMI connector and HTML adaptor switches, HTML and SNMP
 * adaptor ports, SNMP version, packet size and security, trap targets, SNMP pool bounds and
 * period, and MLet URLs. The constructor fills in defaults. Each setter overwrites one field
 * without checks, and validate is empty, so no ranges are enforced here.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JMXManagerDescriptor implements Serializable {
	private static final long serialVersionUID = 6150140181595472900L;

	private boolean useRmiConnector;
	private boolean useHtmlAdaptor;
	private int htmlAdaptorPort;
	private int snmpAdaptorPort;
	private long snmpVersion;
	private int snmpMaxPacketSize;
	private boolean snmpSecurity;
	/**
	 * Trap addresses and ports sit in two separate lists, and nothing here keeps their lengths
	 * equal or pairs them up.
	 */
	private List<String> trapDemonIpAddresses;
	private List<Integer> trapDemonPorts;
	private int snmpPoolMax;
	private int snmpPoolMin;
	private long snmpPoolPeriod;
	private List<String> mletUrls;

	/**
	 * Defaults: both ports -1, SNMP version 3, packet size 4096, pool minimum 1 and maximum 10,
	 * period 120000. The three lists start empty, not null.
	 */
	public JMXManagerDescriptor() {
		this.useRmiConnector = false;
		this.useHtmlAdaptor = false;
		this.htmlAdaptorPort = -1;
		this.snmpAdaptorPort = -1;
		this.snmpVersion = 3;
		this.snmpMaxPacketSize = 4096;
		this.snmpSecurity = false;
		this.trapDemonIpAddresses = new ArrayList<String>();
		this.trapDemonPorts = new ArrayList<Integer>();
		this.snmpPoolMax = 10;
		this.snmpPoolMin = 1;
		this.snmpPoolPeriod = 120000L;
		this.mletUrls = new ArrayList<String>();
	}

	/**
	 * Performs no checks, so values such as a minimum above the maximum pass.
	 */
	public void validate() {

	}

	public boolean isUseRmiConnector() {
		return useRmiConnector;
	}

	public void setUseRmiConnector(boolean useRmiConnector) {
		this.useRmiConnector = useRmiConnector;
	}

	public boolean isUseHtmlAdaptor() {
		return useHtmlAdaptor;
	}

	public void setUseHtmlAdaptor(boolean useHtmlAdaptor) {
		this.useHtmlAdaptor = useHtmlAdaptor;
	}

	public int getHtmlAdaptorPort() {
		return htmlAdaptorPort;
	}

	public void setHtmlAdaptorPort(int htmlAdaptorPort) {
		this.htmlAdaptorPort = htmlAdaptorPort;
	}

	public int getSnmpAdaptorPort() {
		return snmpAdaptorPort;
	}

	public void setSnmpAdaptorPort(int snmpAdaptorPort) {
		this.snmpAdaptorPort = snmpAdaptorPort;
	}

	public long getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(long snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public int getSnmpMaxPacketSize() {
		return snmpMaxPacketSize;
	}

	public void setSnmpMaxPacketSize(int snmpMaxPacketSize) {
		this.snmpMaxPacketSize = snmpMaxPacketSize;
	}

	public boolean isSnmpSecurity() {
		return snmpSecurity;
	}

	public void setSnmpSecurity(boolean snmpSecurity) {
		this.snmpSecurity = snmpSecurity;
	}

	/**
	 * The list getters return the stored list itself, so a caller's changes alter this descriptor.
	 * The list setters keep the reference they are given.
	 */
	public List<String> getTrapDemonIpAddresses() {
		return trapDemonIpAddresses;
	}

	public void setTrapDemonIpAddresses(List<String> trapDemonIpAddresses) {
		this.trapDemonIpAddresses = trapDemonIpAddresses;
	}

	public List<Integer> getTrapDemonPorts() {
		return trapDemonPorts;
	}

	public void setTrapDemonPorts(List<Integer> trapDemonPorts) {
		this.trapDemonPorts = trapDemonPorts;
	}

	public int getSnmpPoolMax() {
		return snmpPoolMax;
	}

	public void setSnmpPoolMax(int snmpPoolMax) {
		this.snmpPoolMax = snmpPoolMax;
	}

	public int getSnmpPoolMin() {
		return snmpPoolMin;
	}

	public void setSnmpPoolMin(int snmpPoolMin) {
		this.snmpPoolMin = snmpPoolMin;
	}

	public long getSnmpPoolPeriod() {
		return snmpPoolPeriod;
	}

	public void setSnmpPoolPeriod(long snmpPoolPeriod) {
		this.snmpPoolPeriod = snmpPoolPeriod;
	}

	public List<String> getMletUrls() {
		return mletUrls;
	}

	public void setMletUrls(List<String> mletUrls) {
		this.mletUrls = mletUrls;
	}
}
