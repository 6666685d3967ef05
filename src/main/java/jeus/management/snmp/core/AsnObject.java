package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

/**
 * Base of all BER values. It holds the tag byte and the shared header and length helpers, while
 * subclasses supply size() and write().
 */
public abstract class AsnObject {
  protected static final JeusLogger logger = JeusLogger
  .getLogger("jeus.management");

  public final static byte ASN_BOOLEAN = 0x01;

  public final static byte ASN_INTEGER = 0x02;

  public final static byte ASN_BIT_STR = 0x03;

  public final static byte ASN_OCTET_STR = 0x04;

  public final static byte ASN_NULL = 0x05;

  public final static byte ASN_OBJECT_ID = 0x06;

  public final static byte ASN_SEQUENCE = 0x10;

  public final static byte ASN_SET = 0x11;

  public final static byte ASN_UNIVERSAL = 0x00;

  public final static byte ASN_APPLICATION = 0x40;

  public final static byte ASN_CONTEXT = (byte) 0x80;

  public final static byte ASN_PRIVATE = (byte) 0xc0;

  public final static byte ASN_PRIMITIVE = 0x00;

  public final static byte ASN_CONSTRUCTOR = 0x20;

  public final static byte ASN_LONG_LEN = (byte) 0x80;

  // defined a set of SNMP/ASN1 types used by the SNMP products.
  public final static byte ASN_EXTENSION_ID = (byte) 0x1F;

  public final static byte ASN_BIT8 = (byte) 0x80;

  public final static byte INTEGER = ASN_INTEGER;

  public final static byte STRING = ASN_OCTET_STR;

  public final static byte OBJID = ASN_OBJECT_ID;

  public final static byte NULLOBJ = ASN_NULL;

  /**
   * Application-class tags start at 0x40. For example, COUNTER is 0x41 and COUNTER64 is 0x46.
   */
  public final static byte IPADDRESS = ASN_APPLICATION | 0;

  public final static byte COUNTER = ASN_APPLICATION | 1;

  public final static byte GAUGE = ASN_APPLICATION | 2;

  public final static byte TIMETICKS = ASN_APPLICATION | 3;

  public final static byte OPAQUE = ASN_APPLICATION | 4;

  public final static byte COUNTER64 = ASN_APPLICATION | 6;

  // defined the SNMPv2 exception values
  public final static byte ASN_NOSUCHOBJECT = ASN_CONTEXT | 0;

  public final static byte ASN_NOSUCHINSTANCE = ASN_CONTEXT | 1;

  public final static byte ASN_ENDOFMIBVIEW = ASN_CONTEXT | 2;

  public static final byte SNMP_TRAP_COLDSTART = 0;

  public static final byte SNMP_TRAP_WARMSTART = 1;

  public static final byte SNMP_TRAP_LINKDOWN = 2;

  public static final byte SNMP_TRAP_LINKUP = 3;

  public static final byte SNMP_TRAP_AUTHFAIL = 4;

  public static final byte SNMP_TRAP_EGPNEIGHBORLOSS = 5;

  public static final byte SNMP_TRAP_ENTERPRISESPECIFIC = 6;

  // defined the SNMP protocol version
  public static final byte SNMP_VERSION_1 = 0x00;

  public static final byte SNMP_VERSION_2 = 0x01;
  
  public static final byte SNMP_VERSION_3 = 0x03;

  // defined a set of SNMP/ASN1 messages used by the SNMP products.
  public final static byte GET_REQ_MSG = (byte) 0xA0;

  public final static byte GETNEXT_REQ_MSG = (byte) 0xA1;

  public final static byte GET_RSP_MSG = (byte) 0xA2;

  public final static byte SET_REQ_MSG = (byte) 0xA3;

  public final static byte TRP_REQ_MSG = (byte) 0xA4;

  public final static byte GET_BULK_MSG = (byte) 0xA5;

  public final static byte INFO_REQ_MSG = (byte) 0xA6;

  public final static byte SNMPV2_TRAP = (byte) 0xA7;

  public final static byte REPORT = (byte) 0xA8;

  public final static byte CONS_SEQ = 0x30;

  /**
   * A mutable static, so setMaxPacketSize changes it for every user in the JVM.
   */
  public static int MAX_PACKET_SIZE = 4 * 1024;

  byte type = ASN_NULL;

  /**
   * This is a method used for adding two AsnObjects together.
   * 
   * @param op1
   *            one operand.
   * @return the given operand itself - no arithmetic is implemented here.
   */
  public AsnObject add(AsnObject op1) {
    return op1;
  }

  /**
   * Uses the short form (one byte) below 128. Otherwise writes 0x80|n followed by n big-endian
   * length bytes. For example, len 300 gives 82 01 2C.
   */
  public static void buildAsnHeader(OutputStream out, byte type, int len)
      throws IOException {
    out.write(type);
    int byteCount = getLengthFieldSize(len);
    if (byteCount > 1) {
      byteCount--;
      byte bt = (byte) ((byte) byteCount | ASN_LONG_LEN);
      out.write(bt);
    }
    while (byteCount != 0) {
      byteCount--;
      out.write((byte)((len >> (byteCount << 3)) & 0xff));
    }
  }

  public static long bytesToInteger(byte bytes[]) {
    long l = 0;
    for (int i = 0; i < bytes.length; i++) {
      byte b = bytes[i];
      long val = 0x7f & b;
      // Adding 0x80 back for negative bytes gives the unsigned value b & 0xff, and bytes are read
      // big-endian. For example, FF 7F gives 65407.
      if (b < 0) val += 0x80;
      l *= 256;
      l += val;
    }
    return l;
  }

  /**
   * Size of the whole length field, including the 0x80|n byte: 1 below 128, 2 up to 255, 3 up to
   * 65535. Because the mask sign-extends as it shifts, all higher bits are still tested.
   */
  public static int getLengthFieldSize(int len) {
    if (len < 0x80) return 1;
    int mask = 0xff000000;
    int size = 4;
    while ((len & mask) == 0) {
      mask = mask >> 8;
      size--;
    }
    return size + 1;
  }

  /**
   * This method is equivalent to the get method for Maps.
   * 
   * @param oid
   *            the OID to look for in some mapping.
   * @return an empty String in this class.
   */
  public String getOIDValue(String oid) {
    return "";
  }

  /**
   * This is useful for dealing with SNMP operations, to obtain the embedded
   * PDU.
   * 
   * @return null in this case.
   */
  public AsnObject getSnmpPDU() {
    return null;
  }

  /**
   * This returns the type value of the AsnObject, according to the ASN basic
   * encoding rules.
   * 
   * @return the ASN type of the AsnObject
   */
  public byte getType() {
    return this.type;
  }

  /**
   * The short form returns the low 7 bits. The long form reads n big-endian bytes. A lone 0x80, or
   * a count of 4 or more, leaves len at 0 and consumes no further bytes.
   */
  public static int readLength(InputStream in) throws IOException {
    // Read the length of data.
    int len = 0;
    byte c = (byte) in.read();
    if ((ASN_LONG_LEN & c) != 0) {
      int sizeLen = (0x7f & c);
      if (sizeLen < 4) {
        byte lenArray[] = new byte[sizeLen];
        int realSize = in.read(lenArray, 0, sizeLen);
        if (realSize != sizeLen)
          throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_55));
        for (int i = 0; i < sizeLen; i++) {
          int val = 0;
          val = 0x7f & lenArray[i];
          if ((ASN_LONG_LEN & lenArray[i]) != 0) val += 128;
          len = (len << 8) + val;
        }
      }
    } else {
      len = 0x7f & c;
    }
    return len;
  }

  /**
   * This sets the type of the AsnObject.
   * 
   * @param type
   *            the ASN type of the AsnObject
   */
  public void setType(byte type) {
    this.type = type;
  }

  /**
   * This returns the length of the AsnObject, in bytes.
   * 
   * @return the length of the AsnObject.
   */
  public int size() {
    // Default for objects without content.
    return 0;
  }
  
	/**
	 * This method is to set the maximum PDU packet size to be sent by the agent.
	 * The default is 4096 bytes.
	 * 
	 * @param size
	 *               The maximum size of the PDU in bytes.
	 */
  
  public static void setMaxPacketSize(int size){
	  // Stored as given, with no range check in this method.
	  MAX_PACKET_SIZE = size;
  }

  /**
   * This returns a String representation of the AsnObject.
   * 
   * @return the String representation of the AsnObject.
   */
  @Override
  public String toString() {
    return toString("");
  }

  /**
   * This returns a String representation of the AsnObject, with a given prefix.
   * 
   * @param prefix
   *            the prefix given to the String representation of the AsnObject.
   * @return the String representation of the AsnObject.
   */
  public abstract String toString(String prefix);

  /**
   * This writes the AsnObject to a particular OutputStream, using the BER
   * encoding rules.
   * 
   * @param out
   *            the OutputStream used to write out the AsnObject to.
   */
  public abstract void write(OutputStream out) throws IOException;
}
