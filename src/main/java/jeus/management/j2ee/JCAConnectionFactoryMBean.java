package jeus.management.j2ee;

import javax.management.Description;

/**
 * The description is empty, so management clients show no text for this MBean.
 */
@Description("")
public interface JCAConnectionFactoryMBean
        extends J2EEManagedObjectMBean, StateManageable, StatisticsProvider {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JCAConnectionFactory".
     */
    public static final String J2EE_TYPE = "JCAConnectionFactory";

    /**
     * Attribute that identifies the parent object types expected in
     * the containment hierarchy of the ObjectName for the MBean.
     * Its value is { "J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter", "JCAResource" }.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter", "JCAResource"};

    /**
     * The ObjectName String of the J2EEManagedObject that contains
     * the managed object for the connection factory.
     *
     * @see javax.resource.spi.ManagedConnectionFactory
     * @return managedConnectionFactory of the jcaConnectionFactory
     */
    @Description("생성 팩토리에 대한 JMX 표준 형식의 이름")
    public String getmanagedConnectionFactory();

}
