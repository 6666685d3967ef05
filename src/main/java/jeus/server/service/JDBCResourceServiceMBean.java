/*
 * Management interface that returns runtime information for a data source or a cluster data
 * source, each looked up by its data source ID; the Description annotations carry the Korean text
 * shown to JMX clients.
 */
package jeus.server.service;

import javax.management.Description;

import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

@Description("JEUS 서버에 등록된 JDBC 리소스들을 관리하는 MBean이다.")
public interface JDBCResourceServiceMBean extends JEUSServiceMBean {
    String J2EE_TYPE = "JeusService";

    String JEUS_TYPE = "JDBCResourceService";

    @Description("명시된 데이터 소스의 runtime 정보를 리턴한다.")
    JDBCConnectionPoolInfo getJDBCConnectionPoolInfo(@Description("데이터 소스 ID") String dataSourceId);
    
    @Description("명시된 클러스터 데이터 소스의 runtime 정보를 리턴한다.")
    ClusterDSInfo getClusterDsInfo(@Description("데이터 소스 ID") String dataSourceId);
}
