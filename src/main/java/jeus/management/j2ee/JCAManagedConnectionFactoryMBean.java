package jeus.management.j2ee;

import javax.management.Description;

/**
 * This MBean represents a JCA physical connection factory.
 */
@Description("JCA 물리적 커넥션 팩토리를 나타낸다.")
public interface JCAManagedConnectionFactoryMBean
        extends J2EEManagedObjectMBean {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JCAManagedConnectionFactory".
     */
    public static final String J2EE_TYPE = "JCAManagedConnectionFactory";

    /**
     * Attribute that identifies the parent object types expected in
     * the containment hierarchy of the ObjectName for the MBean.
     * Its value is { "J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter", "JCAResource", "JCAConnectionFactory" }.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter", "JCAResource", "JCAConnectionFactory"};

}
