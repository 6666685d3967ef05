/*
 * Copies JAXB JMX manager settings onto a new JMXManagerDescriptor, touching only values the
 * element reports as set so the rest keep the descriptor's defaults; a null element yields an
 * all-default descriptor.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.xml.binding.jeusDD.JmxManagerType;
import jeus.xml.binding.jeusDD.SnmpAdaptorType;
import jeus.xml.binding.jeusDD.TrapDemonType;

public class JMXManagerDescriptorJB extends JMXManagerDescriptor implements Serializable {
    public static JMXManagerDescriptor getJMSManagerDescriptor(JmxManagerType jmxManager) {
        JMXManagerDescriptor desc = new JMXManagerDescriptor();
        if(jmxManager == null)
            return desc;
        if(jmxManager.isSetUseRmiConnector())
            desc.setUseRmiConnector(jmxManager.getUseRmiConnector());
        if(jmxManager.isSetUseHtmlAdaptor())
            desc.setUseHtmlAdaptor(jmxManager.getUseHtmlAdaptor());
        if(jmxManager.isSetHtmlAdaptorPort())
            desc.setHtmlAdaptorPort(jmxManager.getHtmlAdaptorPort());
        if(jmxManager.isSetMletUrl())
            desc.setMletUrls(jmxManager.getMletUrl());

        // A missing SNMP adaptor leaves every SNMP field and both trap demon lists untouched.
        SnmpAdaptorType snmpAdaptor = jmxManager.getSnmpAdaptor();
        if (snmpAdaptor != null) {
            if (snmpAdaptor.isSetSnmpAdaptorPort())
                desc.setSnmpAdaptorPort(snmpAdaptor.getSnmpAdaptorPort());
            if(snmpAdaptor.isSetSnmpVersion())
                desc.setSnmpVersion(snmpAdaptor.getSnmpVersion().intValue());
            if(snmpAdaptor.isSetSnmpMaxPacketSize())
                desc.setSnmpMaxPacketSize(snmpAdaptor.getSnmpMaxPacketSize());
            if(snmpAdaptor.isSetSnmpSecurity())
                desc.setSnmpSecurity(snmpAdaptor.getSnmpSecurity());
            // Each trap demon appends its address and its port to two separate lists in the same
            // order, so index i of both lists describes one trap demon.
            for (TrapDemonType trapDemon : snmpAdaptor.getTrapDemon()) {
                desc.getTrapDemonIpAddresses().add(trapDemon.getIpAddress());
                desc.getTrapDemonPorts().add(trapDemon.getPort());
            }
        }
        return desc;
    }
}
