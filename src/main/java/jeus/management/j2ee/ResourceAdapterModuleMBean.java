/*
 * Management contract for a deployed resource adapter module. It combines module, lifecycle and
 * statistics views, and adds the ObjectName strings of the adapters the module contains.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="서버에 디플로이 되어있는 리소스 어댑터 모듈을 나타낸다. 이 모듈은 리소스 어댑터에 대한 정보를 제공한다.")
public interface ResourceAdapterModuleMBean extends J2EEModuleMBean, StateManageable, StatisticsProvider	{
    //===================================================================
    // Attributes
    //===================================================================
    public static final String J2EE_TYPE = "ResourceAdapterModule";

    /**
     * Unlike ResourceAdapter, a module sits directly under the server and application keys, with
     * no module level above it.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "J2EEApplication"};
    //===================================================================
    // Operations
    //===================================================================
    @Description(value="RAR에 속한 모든 리소스 어댑터들의 JMX 표준 형식 ObjectName String")
    String[] getresourceAdapters();
}
