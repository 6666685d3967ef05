/*
 * Identifies one transaction manager by address type, IP address, base port, virtual port and
 * start time, and converts that identity between fields, a compact byte form and a location
 * string. The byte form is a type byte (0 IPv4, 1 IPv6), the 4- or 16-byte address, a two-byte
 * unsigned port, a one-byte virtual port and a four-byte time, 12 or 24 bytes in all. Parsing
 * applies any configured address translation. equals ignores the time only when either side holds
 * IGNORE_TIME_VALUE, while hashCode and isSameLocation never use it. needConnect orders two
 * instances to pick which side opens a connection.
 */
package jeus.transaction;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import jeus.net.SocketID;
import jeus.transaction.util.NetworkAddressTranslation;
import jeus.util.ByteUtil;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;

public final class TMInfo implements SocketID, Serializable {

    static final long serialVersionUID = -3385248128742451331L;

    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private byte[] ipaddr;
	private String ipstr;
	private int port;
	private final int vport;
	private final int time;
	private byte[] id;
	/**
	 * Cached lazily with -1 as the unset mark, so a later setPort does not change a value already
	 * cached.
	 */
	private int hashCode = -1;
	private String str;
	/**
	 * Set to "TM" plus the virtual port only when that port is non-negative; otherwise null.
	 */
	private String virtualID;
	private static final int TM_CONNECTION = 0;

    private static final int SIZE_TMINFO_EXCEPT_IP_ADDR = 8;
    public static final int SIZE_TMINFO_IPv4 = TMInfo.SIZE_TMINFO_EXCEPT_IP_ADDR + 4;
    public static final int SIZE_TMINFO_IPv6 = TMInfo.SIZE_TMINFO_EXCEPT_IP_ADDR + 16;

    private byte type;

    public static final byte TYPE_IPv4 = 0;
    public static final byte TYPE_IPv6 = 1;

    public static final int MAX_TMINFO_SIZE = SIZE_TMINFO_IPv6;
    public static final int SIZE_START_TIME = 4;

    public static final int IGNORE_TIME_VALUE = -1;
	
	/**
	 * Any address length other than 4 is typed IPv6. No byte form is cached here, so toBytes
	 * builds one on first use.
	 */
	public TMInfo(byte[] ip, int port, int time, int vport) {
		this.ipaddr = ip;
		this.port = port;
		this.vport = vport;
		if (vport >= 0)
			virtualID = "TM" + vport;
		this.time = time;
        if(ip.length == 4)
            type = TYPE_IPv4;
        else
            type = TYPE_IPv6;
		ipstr = NetUtil.getIPAddrString(ip);
		if(logger.isLoggable(JeusMessage_TM3._5301_LEVEL))
			logger.logp(JeusMessage_TM3._5301_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5301, this);
	}

	public TMInfo(byte[] id, int idoff) {
		// The whole passed array is kept as the cached byte form that toBytes returns and
		// getByteLength measures.
		this.id = id;
		int off = idoff;
        type = id[off];
        off++;
        if (type == TYPE_IPv4)
            ipaddr = new byte[4];
        else
            ipaddr = new byte[16];
        System.arraycopy(id, off, ipaddr, 0, ipaddr.length);
		ipstr = NetUtil.getIPAddrString(ipaddr);
        String originHost = ipstr;
		String translation = NetworkAddressTranslation.getTranslation(originHost);
		// When a translation is configured, the resolved address replaces the encoded one and is
		// retyped by its length; if resolving fails, the failure is logged and the encoded address
		// is kept.
		if (translation != null) {
			try {
				if (logger.isLoggable(JeusMessage_TM1._3795_LEVEL))
					logger.logp(JeusMessage_TM1._3795_LEVEL, "TMLinkManager", "getLink", JeusMessage_TM1._3795, new String[]{ originHost, translation });
				InetAddress addr = InetAddress.getByName(translation);
				ipaddr = addr.getAddress();
				ipstr = addr.getHostAddress();
                if (ipaddr.length == 4)
                    type = TYPE_IPv4;
                else
                    type = TYPE_IPv6;
				if (logger.isLoggable(JeusMessage_TM1._3796_LEVEL))
					logger.logp(JeusMessage_TM1._3796_LEVEL, "TMLinkManager", "getLink", JeusMessage_TM1._3796, new String[] {originHost, ipstr});
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_TM1._3797_LEVEL))
					logger.logp(JeusMessage_TM1._3797_LEVEL, "TMLinkManager", "getLink", JeusMessage_TM1._3797, new String[] {originHost, translation}, t);
			}
		} 
        // The offset advances by the length of the encoded address, which may differ from the
        // length of the translated address.
        off += (id[idoff] == TYPE_IPv4) ? 4 : 16;

        port = ByteUtil.convertToUnsignedShort(id, off);
        off += 2;

        // The virtual port is one signed byte: 0 to 127 is kept, and any negative byte means none
        // (-1). toBytes writes (byte)vport, so -1 round-trips as 0xFF, while a vport of 200 would
        // be written as -56 and read back as -1.
        if (id[off] >= 0) {
            vport = id[off];
            virtualID = "TM" + vport;
        } else
            vport = -1;
		off += 1;
		time = ByteUtil.convertToInt(id, off);
		
		if(logger.isLoggable(JeusMessage_TM3._5302_LEVEL))
			logger.logp(JeusMessage_TM3._5302_LEVEL, "TMInfo", "<init>", JeusMessage_TM3._5302, this);
	}
    
    public TMInfo(String location) throws UnknownHostException{
        int prevIndex = 0;
        int index = location.indexOf('_');
        type = (byte)Integer.parseInt(location.substring(prevIndex, index));
        prevIndex = index + 1;
        
        index = location.indexOf('_', prevIndex);
        port = Integer.parseInt(location.substring(prevIndex, index));
        prevIndex = index + 1;
        
        index = location.lastIndexOf('_');
        String ipstrNomalized = location.substring(prevIndex, index);
        ipstr = ipstrNomalized.replace('_', '.').replace('#', ':');
        
        vport = Integer.parseInt(location.substring(index+1));
        if ( vport >= 0 )
            virtualID = "TM" + vport;
        this.time = IGNORE_TIME_VALUE;
        InetAddress addr = InetAddress.getByName(ipstr);
        ipaddr = addr.getAddress();
    }

    public byte[] getIPAddress() {
		if(logger.isLoggable(JeusMessage_TM3._5304_LEVEL))
			logger.logp(JeusMessage_TM3._5304_LEVEL, "TMInfo", "getIPAddress", JeusMessage_TM3._5304, Utility.getDump(ipaddr));
		return ipaddr;
	}
	
	public String getIPString() {
		if(logger.isLoggable(JeusMessage_TM3._5305_LEVEL))
			logger.logp(JeusMessage_TM3._5305_LEVEL, "TMInfo", "getIPString", JeusMessage_TM3._5305, ipstr);
		return ipstr;
	}

	public int getPort() {
		if(logger.isLoggable(JeusMessage_TM3._5307_LEVEL))
			logger.logp(JeusMessage_TM3._5307_LEVEL, "TMInfo", "getPort", JeusMessage_TM3._5307, new Integer(port));
		return port;
	}

	public int getTime() {
		if(logger.isLoggable(JeusMessage_TM3._5308_LEVEL))
			logger.logp(JeusMessage_TM3._5308_LEVEL, "TMInfo", "getTime", JeusMessage_TM3._5308, new Integer(time));
		return time;
	}

	/**
	 * Built once and cached, so a later setPort does not show here.
	 */
	public String toString() {
		if (str == null)
			str = "(" + type + ":" + ipstr + ":" + port + ":" + vport + ":0x"
				+ Integer.toHexString(time).toUpperCase() + ")";
		return str;
	}

	/**
	 * Same layout as toString plus the local id in hex; e.g. ltid 255 ends with ":0xFF)".
	 */
	public String getGTID(long ltid) {
		return  "(" + type + ":" + ipstr + ":" + port + ":" + vport + ":0x" + Integer.toHexString(time).toUpperCase() + 
			":0x" + Long.toHexString(ltid).toUpperCase() + ")";
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof TMInfo) {
			TMInfo target = (TMInfo) obj;
			// IGNORE_TIME_VALUE on either side matches any time; hashCode leaves the time out, so
			// objects that are equal this way still hash alike.
			return Arrays.equals(target.ipaddr, ipaddr) && (target.port == port) && (vport == target.vport)
					&& ((target.time == time) || (target.time == IGNORE_TIME_VALUE) || (time == IGNORE_TIME_VALUE));
		}
		return false;
	}

	public boolean isGeneratedAtThisTM(GTID gtid) {
		return isSameLocation(gtid.getPort(), gtid.getIPAddress(), gtid.getVPort());
	}

	public boolean isSameLocation(TMInfo info) {
		return isSameLocation(info.getPort(), info.getIPAddress(), info.getVirtualPort());

	}

	/**
	 * Compares only port, address bytes and virtual port; type and time play no part.
	 */
	public boolean isSameLocation(int port, byte[] ipaddr, int vport) {
		return (this.port == port) && Arrays.equals(this.ipaddr, ipaddr) && (this.vport == vport);

	}

	public int hashCode() {
		if (hashCode == -1)
			hashCode = ByteUtil.getHashCode(ipaddr) + port + vport;
		return hashCode;
	}

	/**
	 * Built once from the fields and cached in id; an instance parsed from bytes returns its
	 * original array unchanged.
	 */
	public byte[] toBytes() {
		if (id == null) {
		    byte[] result = null;

            if ( type == TYPE_IPv4 )
                 result = new byte[SIZE_TMINFO_IPv4];
             else
                 result = new byte[SIZE_TMINFO_IPv6];

		    int offset = 0;

	        result[offset++] = type;
	        System.arraycopy(ipaddr, 0, result, offset, ipaddr.length);
	        offset += ipaddr.length;
	        
	        ByteUtil.putUnsingedShort(result, offset, port);
	        offset += 2;
	        
	        result[offset] = (byte)vport;
            offset++;

	        ByteUtil.putInt(result, offset, time);
	           
	        id = result;
    	}

		return id;
	}

    /**
     * Writes the same layout into the caller's array, which needs room for the 8 fixed bytes plus
     * the address, and returns the offset just past them; the cache is neither read nor filled.
     */
    public int toBytes(byte[] id, int offset) {
        int off = offset;
        
        id[off] = type;
        off++;
        
        System.arraycopy(ipaddr, 0, id, off, ipaddr.length);
        off += ipaddr.length;
        
        ByteUtil.putUnsingedShort(id, off, port);
        off += 2;
        
        id[off] = (byte)vport;
        off++;
        
        ByteUtil.putInt(id, off, time);
        off += 4;

        return off;
    }

	public boolean isServer() {
		return vport >= 0;
	}

	public int getVirtualPort() {
		return vport;
	}

	public String getHost() {
		return ipstr;
	}

	public int getBasePort() {
		return port;
	}

	public boolean needConnect(SocketID socketID) {
		TMInfo o = (TMInfo) socketID;
		int result = ipstr.compareTo(o.ipstr);
		if (result > 0)
			return true;
		else if (result < 0)
			return false;

		if (port != o.port)
			return port > o.port;
		if (vport != o.vport)
			return vport > o.vport;
		return time > o.time;
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionType() {
		return TM_CONNECTION;
	}

	/**
	 * Stores nothing; getConnectionType always returns TM_CONNECTION.
	 */
	public void setConnectionType(int conType) {
	}

	public void setNotConnectable() {
	}

	public boolean isNotConnectable() {
		return false;
	}

    public String getLocationString() {
        String ipaddr = ipstr.replace('.', '_');
        ipaddr = ipaddr.replace(':', '#');
        return type + "_" + port + "_" + ipaddr + "_" + vport;
    }
    
    public byte getType() {
        return type;
    }
    
    public int getByteLength() {
        // a parsed byte form keeps its encoded length, which a translated address may not have
        if (id != null)
            return id.length;
        if ( type == TYPE_IPv4 )
            return SIZE_TMINFO_IPv4;
        else
            return SIZE_TMINFO_IPv6;
    }
    
    /**
     * The copy shares this address array and uses IGNORE_TIME_VALUE, so it equals this TMInfo
     * whatever its start time.
     */
    public TMInfo cloneTMInfoExceptTime() {
        return new TMInfo(ipaddr, port, IGNORE_TIME_VALUE, vport);
    }
}
