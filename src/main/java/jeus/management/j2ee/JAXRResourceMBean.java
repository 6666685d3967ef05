package jeus.management.j2ee;

import java.util.Properties;

import javax.management.Description;

/**
 * Exposes JAXR registry resource settings as read-only attributes.
 */
@Description("Java API for XML Registries (JAXR) 리소스를 나타낸다.")
public interface JAXRResourceMBean extends J2EEResourceMBean {

    /**
     * Value of the j2eeType key in this MBean's ObjectName.
     */
    public static final String J2EE_TYPE = "JAXRResource";

    /**
     * The URL of the Query Manager Service for the target registry
     * provider.
     *
     * @return queryManagerURL of the jaxrResource
     */
    @Description("arget registry provider의 query manager service을 위한 URL")
    public String getQueryManagerURL();

    /**
     * The URL of the Life Cycle Manager Service for the target
     * registry provider.
     *
     * @return lifecycleManagerURL of the jaxrResource
     */
    @Description("Target registry provider의 life cycle manager service을 위한 URL")
    public String getLifeCycleManagerURL();

    /**
     * The authentication method used to get authenticated by the
     * Registry Provider.
     *
     * @return authenticationMethod of the jaxrResource
     */
    @Description("Registry Provider의 인증을 얻기 위하여 사용하는 인증 방법")
    public String getAuthenticationMethod();

    /**
     * JAXR Configuration Properties the will be used to configure the
     * ConnectionFactory intialized in the JAXRResource JNDI Namespace
     * for this JAXR resource provider.
     *
     * @return jaxrProperty of the jaxrResource
     */
    @Description("ConnectionFactory를 구성하기 위한 Configuration Properties 설정 값")
    public Properties getJaxrProperty();

}
