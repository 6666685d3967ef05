package jeus.management.j2ee;

import java.util.Properties;

import javax.management.Description;

import jeus.management.j2ee.statistics.JVMStats;
import jeus.server.service.JEUSServiceMBean;

/**
 * The <code>JVMMBean</code> represents the JEUS server (J2EEServer)'s JVM.
 * It provides information about the JVM's Java version, vendor, OS and
 * the JEUS server where the JVM is running.
 */

@Description("JEUS 서버(J2EEServer)의 JVM을 나타낸다."
		+ "해당 JVM의 Java 버전, 벤더, 운영 체체 정보 등을 제공하며, "
		+ "해당 JVM이 실행중인 JEUS 서버 정보등을 제공한다.")
public interface JVMMBean extends JEUSServiceMBean, StatisticsProvider
{
	/**
	 * This value is used as the JMX type key when the JVM MBean is registered.
	 */
	String J2EE_TYPE = "JVM";
	/**
	 * This lists the parent key that the object name must carry. A JVM MBean is placed under a
	 * J2EEServer.
	 */
	String[] parentKeyMap = new String[]{ "J2EEServer" };

	/**
	 * Returns the java version.
	 */
	@Description("JVM의 자바 버전")
	String getjavaVersion() throws Exception;
	
	/**
	 * Returns the java vendor.
	 */
	@Description("JVM 벤더 ")
	String getjavaVendor() throws Exception;

	/**
	 * Gets the node running.
	 */
	@Description("이 JVM이 실행중인 노드")
	String getnode() throws Exception;
	
	/**
	 * Gets the java vm's OS name.
	 */
	@Description("이 JVM이 실행중인 OS")
	String getOSName() throws Exception;
	
	/**
	 * Gets the java vm's OS version.
	 */
	@Description("이 JVM이 실행중인 OS 버전")
	String getOSVersion() throws Exception;
	
	/**
	 * It calls garbage collection(GC).
	 */
	@Description("이 JVM에 대해 GC를 호출한다.")
	void runGC() throws Exception;
	
	/**
	 * Returns all java vm's system properties.
	 */
	@Description("이 JVM의 모든 시스템 프러퍼티")
	Properties getAllProperties() throws Exception;
	
	/**
	 * It returns statistics informations.
	 */
	@Description("이 JVM의 통계 정보")
	JVMStats getStats() throws Exception;
	
	/**
	 * It returns CPU and process information.
	 */
	@Description ("CPU 정보와 프로세스 정보")
	SystemInfo getSystemInfo() throws Exception;
}
