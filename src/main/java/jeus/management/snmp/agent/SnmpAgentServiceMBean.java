/*
 * Declares the JMX management interface for the SNMP agent service. It has read accessors for the
 * SNMP version, security flag, maximum packet size and trap receiver addresses and ports, plus
 * matching setters. The type constants and parent key place the MBean under its J2EE server.
 */
package jeus.management.snmp.agent;

import java.util.Vector;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;

@Description("JEUS의 SNMP Service에 해당하는 MBean interface이다.")
public interface SnmpAgentServiceMBean extends J2EEManagedObjectMBean {
    String J2EE_TYPE = "JeusService";

    String JEUS_TYPE = "SnmpAgentService";

    String parentKeyMap[] = {"J2EEServer"};
    
    @Description("현재 Agent가 서비스하고 있는 SNMP version 정보")
    long getSnmpVersion();
    
    @Description("SNMP 서비스에 보안이 적용되어 있는지 유무")
    boolean isSecurityEnabled();
    
    @Description("SNMP 패킷에 대한 최대값 설정 정보")
    int getMaxPacketSize();
    
    @Description("Trap 메세지를 보낼 서버들의 IP Address 들")
    @SuppressWarnings("rawtypes")
    Vector getTrapDemonIpAddress();
    
    @Description("Trap 메세지를 보낼 서버들의 port들")
    @SuppressWarnings("rawtypes")
    Vector getTrapDemonPorts();
    
    @Description("Agent가 사용할 SNMP version을 설정한다. 1,2,3 중 하나")
    void setSnmpVersion(@Description("Agent가 사용할 SNMP version") long version);
    
    @Description("SNMP 패킷에 대한 최대 크기를 설정한다. 패킷의 최소 크기는 256바이트이다.")
    void setMaxPacketSize(@Description("SNMP 패킷의 최대 크기")int maxPacketSize);
    
    @Description("SNMP Agent의 보안설정 유무를 설정한다.")
    void setSecurityEnable(@Description("보안 설정 유무")boolean enable);
    
    @Description("장애 상황 발생시에 Trap 메세지를 보낼 서버들의 주소를 설정한다.")
    void setTrapDemonIpAddresses(@Description("Trap 메세지를 보낼 서버들의 IP Address 들의 집합") @SuppressWarnings("rawtypes") Vector ipAddresses);
    
    @Description("장애 상황 발생시에 Trap 메세지를 보낼 서버들의 포트를 설정한다.")
    void setTrapDemonPorts(@Description("Trap 메세지를 보낼 서버들의 port들") @SuppressWarnings("rawtypes") Vector ports);
}
