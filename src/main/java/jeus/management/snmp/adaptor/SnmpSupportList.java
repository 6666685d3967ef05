/*
 * Holds a static lookup from short managed-object names to ObjectName key-property fragments,
 * filled once when the class loads.
 */
package jeus.management.snmp.adaptor;

import java.util.Hashtable;

public class SnmpSupportList {
    /**
     * Public, mutable and shared by all callers; values are comma-separated key=value pairs such
     * as j2eeType=JVM that read as ObjectName key properties.
     */
    public static Hashtable classes = new Hashtable();
    
    static {
        // Standard J2EE types map to a single j2eeType property whose value equals the key.
        classes.put("J2EEDomain", "j2eeType=J2EEDomain");
        classes.put("J2EEServer", "j2eeType=J2EEServer");
        classes.put("JVM", "j2eeType=JVM");
        classes.put("J2EEApplication", "j2eeType=J2EEApplication");
        classes.put("AppClientModule", "j2eeType=AppClientModule");
        classes.put("EJBModule", "j2eeType=EJBModule");
        classes.put("MessageDrivenBean", "j2eeType=MessageDrivenBean");
        classes.put("EntityBean", "j2eeType=EntityBean");
        classes.put("StatefulSessionBean", "j2eeType=StatefulSessionBean");
        classes.put("StatelessSessionBean", "j2eeType=StatelessSessionBean");
        classes.put("WebModule", "j2eeType=WebModule");
        classes.put("Servlet", "j2eeType=Servlet");
        classes.put("ResourceAdapterModule", "j2eeType=ResourceAdapterModule");
        classes.put("ResourceAdapter", "j2eeType=ResourceAdapter");
        classes.put("JavaMailResource", "j2eeType=JavaMailResource");
        classes.put("JCAResource", "j2eeType=JCAResource");
        classes.put("JCAConnectionFactory", "j2eeType=JCAConnectionFactory");
        classes.put("JCAManagedConnectionFactory", "j2eeType=JCAManagedConnectionFactory");
        // Entries under JeusService carry a second jeusType property naming the service, and the
        // key can differ from that value, as JMSEngineMo maps to JMSEngine.
        classes.put("JMSEngineMo", "j2eeType=JeusService,jeusType=JMSEngine");
        classes.put("JDBCResource", "j2eeType=JDBCResource");
        classes.put("JDBCDataSource", "j2eeType=JDBCDataSource");
        classes.put("JDBCDriver", "j2eeType=JDBCDriver");
        classes.put("JMSResource", "j2eeType=JMSResource");
        classes.put("JNDIResource", "j2eeType=JNDIResource");
        classes.put("JTAResource", "j2eeType=JTAResource");
        classes.put("URLResource", "j2eeType=URLResource");
        // JMS resource entries likewise sit under JeusService rather than under their own
        // j2eeType.
        classes.put("JMSConnectionResource", "j2eeType=JeusService,jeusType=JMSConnectionResource");
        classes.put("JMSConsumerResource", "j2eeType=JeusService,jeusType=JMSConsumerResource");
        classes.put("JMSProducerResource", "j2eeType=JeusService,jeusType=JMSProducerResource");
        classes.put("JMSSessionResource", "j2eeType=JeusService,jeusType=JMSSessionResource");
        
        classes.put("EJBEngineMo", "j2eeType=JeusService,jeusType=EJBEngine");
        // ThreadPoolMo maps to jeusType ThreadPool_WEBC, while the ThreadPool key further down
        // maps to plain ThreadPool, so the two name distinct types.
        classes.put("ThreadPoolMo", "j2eeType=JeusService,jeusType=ThreadPool_WEBC");
        classes.put("WebEngineMo", "j2eeType=JeusService,jeusType=WebEngine");
        classes.put("WebListenerMo", "j2eeType=JeusService,jeusType=WebListener");
        classes.put("JMSClientResource", "j2eeType=JeusService,jeusType=JMSClientResource");
        // The queue and topic variants share one fragment, so a reverse lookup from fragment to
        // key cannot tell them apart; the same holds for the two destination entries below.
        classes.put("JMSQueueConnectionFactoryResource", "j2eeType=JeusService,jeusType=JMSConnectionFactoryResource");
        classes.put("JMSTopicConnectionFactoryResource", "j2eeType=JeusService,jeusType=JMSConnectionFactoryResource");
        classes.put("JMSQueueDestinationResource", "j2eeType=JeusService,jeusType=JMSDestinationResource");
        classes.put("JMSTopicDestinationResource", "j2eeType=JeusService,jeusType=JMSDestinationResource");
        classes.put("JMSDurableSubscriberResource", "j2eeType=JeusService,jeusType=JMSDurableSubscriberResource");
        classes.put("ThreadPool", "j2eeType=JeusService,jeusType=ThreadPool");
        // Security entries follow the JeusService pattern, with jeusType values that start with
        // Security.
        classes.put("PolicyMo", "j2eeType=JeusService,jeusType=SecurityPolicy");
        classes.put("SecurityDomainMo", "j2eeType=JeusService,jeusType=SecurityDomain");
        classes.put("SecurityMo", "j2eeType=JeusService,jeusType=SecurityService");
        classes.put("SubjectMo", "j2eeType=JeusService,jeusType=SecuritySubject");
    }
}
