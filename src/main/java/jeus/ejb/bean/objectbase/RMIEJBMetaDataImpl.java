package jeus.ejb.bean.objectbase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.naming.Context;
import javax.naming.spi.NamingManager;

import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.message.JeusMessage_EJB2;

/**
 * RMIEJBMetaDataImpl is an actual implementation of javax.ejb.EJBMetaData
 * class in JEUS EJB Container.
 */
public class RMIEJBMetaDataImpl implements EJBMetaData, Serializable {
    private static final long serialVersionUID = -2455554251279186912L;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.metadata");

    // internal use variables
    transient EJBHome ejbHomeStub = null;

    private String jndiUrl; //host address of server
    private String exportName;
    private Class ejbHomeClass;
    private Class pKeyClass;
    private Class ejbObjectClass;
    private boolean isSessionBean = false;
    private boolean isStatelessSessionBean = false;

    /**
     * Constructor.
     */
    public RMIEJBMetaDataImpl(EJBHome ejbHomeStub,
                              Class ejbHomeClass,
                              Class ejbObjectClass,
                              Class pKeyClass,
                              String exportName,
                              String jndiUrl,
                              boolean isSessionBean,
                              boolean isStatelessSessionBean) throws RemoteException {
        this.ejbHomeStub = ejbHomeStub;
        this.exportName = exportName;

        //get host address of nameserver
        this.jndiUrl = HostInfo.fromServerAddress(jndiUrl);
        this.pKeyClass = pKeyClass;
        this.ejbHomeClass = ejbHomeClass;
        this.ejbObjectClass = ejbObjectClass;
        this.isSessionBean = isSessionBean;
        this.isStatelessSessionBean = isStatelessSessionBean;
    }

    /**
     * It returns the java.lang.Class object of Bean's javax.ejb.EJBHome
     * interface
     */
    public Class getHomeInterfaceClass() {
        return ejbHomeClass;
    }

    /**
     * It return the java.lang.Class object of the Bean's EJBObject interface
     */
    public Class getRemoteInterfaceClass() {
        return ejbObjectClass;
    }

    /**
     * It returns the EJBHome object corresponding to this javax.ejb.EJBMetaData
     * object.
     */
    public EJBHome getEJBHome() {
        return ejbHomeStub;
    }

    /**
     * Return the java.lang.Class object corresponding to the primary key class
     * of the Bean's javax.ejb.EJBObject interface
     */
    public Class getPrimaryKeyClass() {
        // With no key class, this throws an unchecked exception instead of returning null.
        if (pKeyClass == null) {
            if (logger.isLoggable(JeusMessage_EJB2._2159_LEVEL)) {
                logger.logp(JeusMessage_EJB2._2159_LEVEL, "RMIEJBMetaDataImpl",
                        "getPrimaryKeyClass", JeusMessage_EJB2._2159);
            }
            throw new RuntimeException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB2._2159));
        }
        return pKeyClass;
    }

    /**
     * Tests if the underlying Bean is a stateful or stateless session bean.
     */
    public boolean isSession() {
        return isSessionBean;
    }

    /**
     * Tests if the underlying Bean is a stateless session bean.
     */
    public boolean isStatelessSession() {
        return isStatelessSessionBean;
    }

    /**
     * Must read the fields in exactly the order writeObject writes them: URL, export name, home
     * class, key class or marker, object class, then the two flags.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        this.jndiUrl = in.readUTF();
        this.exportName = in.readUTF();

        // The transient stub is always null at this point, so this always does a lookup. If the
        // lookup fails, the RemoteException (an IOException) fails the whole deserialization.
        this.ejbHomeStub = innerGetEJBHome();

        // classes are loaded with the class loader of the looked-up home stub
        ClassLoader loader = ejbHomeStub.getClass().getClassLoader();

        String name = in.readUTF();
        // The class names can only be resolved after the lookup, because the class loader comes
        // from the stub.
        this.ejbHomeClass = loader.loadClass(name);
        name = in.readUTF();
        // An absent key class reads back as null only if the marker that writeObject wrote equals
        // the literal "null". Any other value is passed to loadClass.
        if (name.equals("null")) {
            this.pKeyClass = null;
        } else {
            this.pKeyClass = loader.loadClass(name);
        }
        name = in.readUTF();
        this.ejbObjectClass = loader.loadClass(name);

        this.isSessionBean = in.readBoolean();
        this.isStatelessSessionBean = in.readBoolean();
    }

    private EJBHome innerGetEJBHome() throws RemoteException {

        if (ejbHomeStub == null) {
            try {
                Properties props = new Properties();
                // HostInfo.fromServerAddress is called in constructor
                props.put("java.naming.provider.url", this.jndiUrl);
                props.put("java.naming.factory.initial",
                        "jeus.jndi.JNSContextFactory");
                Context ctx = NamingManager.getInitialContext(props);
                ejbHomeStub = (EJBHome) ctx.lookup(exportName);

            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_EJB2._2162_LEVEL)) {
                    logger.logp(JeusMessage_EJB2._2162_LEVEL,
                            "RMIEJBMetaDataImpl", "innerGetEJBHome",
                            JeusMessage_EJB2._2162,
                            new Object[]{exportName, jndiUrl});
                }
                throw new RemoteException(ErrorMsgManager.getLocalizedString(
                        JeusMessage_EJB2._2162,
                        new Object[]{exportName, jndiUrl}), e);
            }
        }

        return ejbHomeStub;
    }

    /**
     * Only class names are written; the Class objects are not. ejbHomeClass and ejbObjectClass
     * must be non-null, or getName fails during serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(jndiUrl);
        out.writeUTF(exportName);

        // only class names are written; they are resolved again on read
        out.writeUTF(ejbHomeClass.getName());
        if (pKeyClass != null) {
            out.writeUTF(pKeyClass.getName());
        } else {
            out.writeUTF(JeusMessageBundles.getMessage(JeusMessage_EJB13._10004));
        }

        out.writeUTF(ejbObjectClass.getName());
        out.writeBoolean(isSessionBean);
        out.writeBoolean(isStatelessSessionBean);
    }

}
