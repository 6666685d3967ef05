package jeus.management.j2ee;

import javax.management.Description;

/**
 * Resource adapter resource; its connection factories are listed by ObjectName string.
 */
@Description("서버에서 관리하는 JCA 리소스를 나타낸다.")
public interface JCAResourceMBean
        extends J2EEResourceMBean, StateManageable, StatisticsProvider {

    /**
     * J2EE management type for this MBean. Defined as a String constant for
     * easy use in an ObjectName. Its value is "JCAResource".
     */
    public static final String J2EE_TYPE = "JCAResource";

    /**
     * Attribute that identifies the parent object types expected in
     * the containment hierarchy of the ObjectName for the MBean.
     * Its value is { "J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter" }.
     */
    public static final String[] parentKeyMap = {"J2EEServer", "J2EEApplication", "ResourceAdapterModule", "ResourceAdapter"};

    /**
     * A listing of the ObjectNames in String format with the JMX standard
     * representation for all connection factories deployed with a resource adapter.
     *
     * @return connectionFactories of the jcaResource
     */
    @Description("커넥션 팩토리들에 대한 JMX 표준 형식의 이름 리스트")
    public String[] getconnectionFactories();
}
