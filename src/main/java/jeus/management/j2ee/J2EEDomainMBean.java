/*
 * Declares the management interface of the domain MBean, listing its attributes and operations
 * with Description text shown to JMX clients. J2EEDomain implements it and passes J2EE_TYPE as the
 * j2eeType value when it registers itself.
 */
package jeus.management.j2ee;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.management.Description;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.annotation.Published;
import jeus.server.service.JEUSServiceMBean;

/**
 * 여러 Managed 서버를 포괄하는 관리 도메인을 나타냄.
 */
@Description("여러 Managed 서버를 포괄하는 관리 도메인을 나타낸다..도메인 내에 있는 서버들 또는 클러스터들의 정보를 싶을 때 사용한다.")
public interface J2EEDomainMBean extends JEUSServiceMBean {
  /**
   * J2EE MBean 을 정상적으로 생성하기 위하여 필요한 J2EE type 정보
   */
  String J2EE_TYPE = "J2EEDomain";

  @Description("Domain 이름")
  String getDomainName();

  @Description("JEUS 버전")
  String getserverVersion();

  @Description("WAS의 벤더")
  String getserverVendor();

  @Description("이 도메인에 속한 JVM")
  String[] getjavaVMs();

  @Description("도메인내에 존재하는 Managed 서버(J2EEServer)의 ObjectName String")
  String[] getj2eeServers();

  @Description("이 JEUS 매니저에서 관리하는 서버의 ObjectName")
  ObjectName[] getj2eeServerNames();

  @Description("DAS 부팅이 완료 되었는지 여부")
  boolean isWorking();

  /**
   * getservers and getAliveServerNames report the same J2EEServer MBean names, one as an array and
   * one as a list.
   */
  @Description("이 도메인에 속한 alive 서버의 이름")
  String[] getservers();

  @Description("이 도메인에 속한 alive 서버의 이름")
  List<String> getAliveServerNames();

  @Description("domain.xml에 지정되어 있는 서버 이름")
  List<String> getServerListFromDescriptor() throws IOException, JAXBException;

  /**
   * Has no Description; J2EEDomain returns the same descriptor-based list here as from
   * getServerListFromDescriptor.
   */
  @SuppressWarnings("RedundantThrows")
  List<String> getAllServers() throws IOException, JAXBException;

  @Description("도메인에 설정되어 있는 클러스터 이름")
  @Published
  Set<String> getAllClusterNames();

  @Description("이 Domain에서 제공하는 JEUS 서비스의 ObjectName String")
  String[] getjeusServices();

  @Description("DAS의 이름")
  String getDasName();

  @Description("server의 현재 상태")
  String getServerState(String serverName);

  @Description("server의 restart 여부")
  void setServerNeedToRestart(String serverName, boolean serverNeedToRestart);

  @Description("server의 restart 여부")
  boolean isServerNeedToRestart(String serverName);

  /**
   * J2EEDomain forwards the name and info array to ManagedServerManager unchanged.
   */
  void setServerInfo(String name, Object[] info);

  /**
   * J2EEDomain hands the node and directory to the backup service and returns whether its backup
   * call reported success.
   */
  boolean backupDomain(String node, String backupDir);
}
