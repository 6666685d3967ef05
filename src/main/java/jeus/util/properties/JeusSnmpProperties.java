/*
 * Removes three SNMP management keys from the shared JeusProperties table when the class loads.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusSnmpProperties extends JeusProperties {
  static {
    if (jeusProperties != null) {
      jeusProperties.remove("jeus.management.snmp.dynamic");
      jeusProperties.remove("jeus.management.snmp.checkperiod");
      jeusProperties.remove("jeus.management.snmp.checkdelay");
    }
  }
}
