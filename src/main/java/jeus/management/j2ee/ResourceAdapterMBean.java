/*
 * Management contract for resource adapters: the type key, the ancestor keys used at registration,
 * and the ObjectName string of the child JCA resource. Lifecycle operations come from
 * StateManageable.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="서버에 디플로이 되어있는 리소스 어댑터를 나타낸다.")
public interface ResourceAdapterMBean extends J2EEManagedObjectMBean, StateManageable {
	//===================================================================
	// Attributes
	//===================================================================
    
    public static final String J2EE_TYPE = "ResourceAdapter";

    /**
     * Ancestor key properties, in order, that a ResourceAdapter is placed under when it registers.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "J2EEApplication", "ResourceAdapterModule"};
	//===================================================================
	// Operations
	//===================================================================
    @Description(value="JCAResource의 JMX 표준 형식의 ObjectName String")
    String getjcaResource();
}
