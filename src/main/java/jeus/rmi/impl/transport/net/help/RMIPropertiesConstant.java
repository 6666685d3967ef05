/*
 * Derives the RMI I/O mode once, at class load: ioType is 1 only for the jeus network with
 * "non-blocking", and 2 for any other IO_TYPE. useChannel is true only when ioType is 1.
 */
package jeus.rmi.impl.transport.net.help;

import jeus.util.properties.JeusRMIProperties;

public class RMIPropertiesConstant {
  // 0 = not using jeus network, 1 = non-blocking, 2 = blocking
  public static int ioType = 0;
  public static boolean useChannel = false;

  static {
    if (JeusRMIProperties.USE_JEUS_NETWORK) {
      if (JeusRMIProperties.IO_TYPE.equals("non-blocking")) {
        ioType = 1;
      } else {
        ioType = 2;
      }
    }

    if (ioType == 1) {
      useChannel = true;
    }
  }
}
