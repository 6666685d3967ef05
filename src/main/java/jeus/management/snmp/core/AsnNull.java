package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents the AsnNull object.
 *
 */

public class AsnNull extends AsnObject {

  public AsnNull() {
    setType(AsnObject.NULLOBJ);
  }
  
  public AsnNull(byte type) {
    setType(type);
  }
  
  /**
   * We don't care what is in the passed InputStream, an AsnNull
   * object has no value, so the stream is not read.
   */
  public AsnNull(InputStream in, int len) {
    // The tag set here is always NULLOBJ. AsnFactory replaces it with the wire tag afterwards.
    setType(AsnObject.NULLOBJ);
  }

  public String toString(String prefix) {
    return String.valueOf(new String("AsnNull"));
  }

  public void write(OutputStream out) throws IOException {
    // Header only, with zero-length content. For example, NULL encodes as 05 00.
    buildAsnHeader(out, this.getType(), 0);
  }
}
