package jeus.ejb.client;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.ServiceUnavailableException;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * The <code>BusinessObjectFactory</code> creates the business object from the
 * information held in a reference object. The home object named in the reference
 * must be present in the current naming environment at the time this factory
 * is invoked.
 * <p/>
 * In this factory, the creation of the business object would really be done by just
 * passing the interface name into the home object.
 */
public class BusinessObjectFactory implements ObjectFactory {

    //--------------------------------------------------------------------------
    //  CONSTANTS
    //--------------------------------------------------------------------------
    public static final String ADDR_HOME_JNDINAME = "home.jndiname";
    public static final String ADDR_INTERFACE = "interface";

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

    /**
     * Creates a business object from the naming information provided in the
     * reference object.
     *
     * @param obj         the reference object; anything other than a
     *                    <code>javax.naming.Reference</code> yields <code>null</code>
     * @param name        the relative name of that object from the specified context
     * @param nameCtx     a context
     * @param environment the naming environment
     * @return the business object for the interface that is specified in the reference object
     * @throws Exception if anything bad happens retrieving the business object
     *                   such as cannot locate the home object or cannot instantiates the business object
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
                                    Hashtable environment) throws Exception {
        // Per the ObjectFactory contract, null lets the naming layer try other factories.
        if (!(obj instanceof Reference)) {
            return null;
        }

        Reference ref = (Reference) obj;

        // Both address entries must be present; a missing one throws NullPointerException outside
        // the try block.
        StringRefAddr homeAddr = (StringRefAddr) ref.get(ADDR_HOME_JNDINAME);
        StringRefAddr interfaceAddr = (StringRefAddr) ref.get(ADDR_INTERFACE);

        String homeJndiName = (String) homeAddr.getContent();
        String interfaceName = (String) interfaceAddr.getContent();

        Object businessObject;

        try {
            // create the initial context to find the target home object
            InitialContext ctx = new InitialContext(environment);
            BusinessHome home = (BusinessHome) ctx.lookup(homeJndiName);
            businessObject = home.create(interfaceName);

            // For remote homes the cluster export name is logged; this assumes the business
            // object's handler is a RemoteInvokerClient.
            if (home instanceof RemoteBusinessHomeClientHandler) {
                if (logger.isLoggable(JeusMessage_EJB12._9306_LEVEL)) {
                    StubClusterSupport cluster =
                            ((RemoteInvokerClient) Proxy.getInvocationHandler(
                                    businessObject)).getClusterSupport();
                    if (cluster != null) {
                        logger.log(JeusMessage_EJB12._9306_LEVEL, JeusMessage_EJB12._9306,
                                new Object[]{cluster.getExportName()});
                    }
                }

            } else {
                if (logger.isLoggable(JeusMessage_EJB12._9305_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9305_LEVEL, JeusMessage_EJB12._9305,
                            new Object[]{businessObject, businessObject.getClass().getClassLoader()});
                }
            }

            // The context is closed only on success; on any exception it stays open.
            ctx.close();

            return businessObject;
        } catch (ServiceUnavailableException ex) {
            // Unavailable service is reported as a plain NamingException, keeping the root cause
            // when there is one and the cause otherwise.
            NamingException ne =
                    new NamingException(
                            "[BusinessObjectFactory] Failed to get home stub. : " + ex.getMessage());
            ne.setRootCause(ex.getRootCause() != null ? ex.getRootCause() : ex.getCause());
            throw ne;
        } catch (NamingException ex) {
            // Naming and EJB exceptions pass through as they are; anything else is wrapped in
            // EJBException.
            throw ex;
        } catch (EJBException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw new EJBException(ex);
        } catch (Exception ex) {
            throw new EJBException(ex);
        }

    }

}
