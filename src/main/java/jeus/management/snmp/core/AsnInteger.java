/*
 * Wraps a signed long as a BER INTEGER; the stream constructor decodes big-endian two's-complement
 * content. size() and write() run the same search for the fewest bytes that keep the value and its
 * sign, so the header length matches the bytes written.
 */
package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

/**
 * This class represents a signed Integer value. It is a mapping of an ASN
 * INTEGER type to a Java object.
 */
public class AsnInteger extends AsnObject {
  protected long value;

  public AsnInteger(long val) {
    this.value = val;
    this.setType(AsnObject.INTEGER);
  }
  
  public AsnInteger(InputStream in, int len) throws IOException {
    setType(AsnObject.INTEGER);
    
    if (len <= 0)
      throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_55));
    byte bytes[] = new byte[len];
    if (len != in.read(bytes, 0, len))
      throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_55));
    
    long l = bytesToInteger(bytes);
    // bytesToInteger reads the bytes as unsigned, so a set top bit means subtracting 2 to the
    // power 8 times len; {0xFF, 0x38} gives 65336 - 65536 = -200.
    if ((bytes[0] & 0x80) != 0)
      l -= 1L << (len << 3);
    
    this.value = l;
  }
  
  public long getValue() {
    return this.value;
  }
  
  public void setValue(long val) {
    this.value = val;
  }
  
  public int size() {
    int shifts = 0;
    int mask = 0;
    int sign = 0;
    if (this.value < 0) {
      mask = 0xff;
      sign = 0x80;
    }
    for (shifts = 56; shifts > 0
	   && (int)((this.value >> shifts) & 0xff) == mask; shifts -= 8);
    // Adds a byte when the top bit of the kept byte disagrees with the sign. For example, 128
    // needs 00 80, so size 2, while -1 fits in the single byte FF.
    if ((int) ((this.value >> shifts) & 0x80) != sign)
      shifts += 8;
    return ((shifts >> 3) + 1);
  }
  
  public String toString(String prefix) {
    return String.valueOf(this.value);
  }
  
  public void write(OutputStream out) throws IOException {
    int shifts = 0;
    int mask = 0;
    int sign = 0;
    if (this.value < 0) {
      mask = 0xff;
      sign = 0x80;
    }
    for (shifts = 56; shifts > 0
	   && (int)((this.value >> shifts) & 0xff) == mask; shifts -= 8);
    if ((int) ((this.value >> shifts) & 0x80) != sign)
      shifts += 8;
    buildAsnHeader(out, this.getType(), (shifts >> 3) + 1);
    while (shifts >= 0) {
      out.write((byte) ((this.value >> shifts) & 0xff));
      shifts -= 8;
    }
  }
}
