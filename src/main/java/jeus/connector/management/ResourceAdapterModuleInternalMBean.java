/*
 * Marker MBean interface for resource adapter modules; it adds no operations, only its JMX
 * description.
 */
package jeus.connector.management;

import javax.management.Description;

import jeus.management.j2ee.ResourceAdapterModuleMBean;

@Description("identifies a deployed resource adapter archieve(RAR).provides JCAWorkManagerStatsImpl information, if configured.")
public interface ResourceAdapterModuleInternalMBean extends ResourceAdapterModuleMBean {
}
