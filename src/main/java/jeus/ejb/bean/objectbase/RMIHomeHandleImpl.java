package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;

import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.server.JeusEnvironment;

/**
 * RMIHomeHandleImpl is an actual implementation of javax.ejb.HomeHandle
 * class in JEUS EJB Container.
 */
public class RMIHomeHandleImpl implements HomeHandle, Serializable {

    private static final long serialVersionUID = 20170823180000L;
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.handle");
        
    private String hostName; // address (host:port) of the naming server of the server
    private String exportName;
    transient EJBHome ejbHomeStub = null;

    public RMIHomeHandleImpl(EJBHome obj, String exportName) throws RemoteException {
        ejbHomeStub = obj;
        this.exportName = exportName;
        try {
            hostName = JeusEnvironment.currentServerContext().getLocalHostName();
            hostName = HostInfo.composeServerAddress(hostName, JeusEnvironment.currentServerContext().getListenPort());
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_EJB2._2253_LEVEL)) {
                logger.logp(JeusMessage_EJB2._2253_LEVEL, "RMIHomeHandleImpl", "<init>", JeusMessage_EJB2._2253, e);
            }
            throw new JeusException(JeusMessage_EJB2._2253, e);
        }
    }


    /**
     * Get EJBHome
     * <p>If EJBHome is not null, it is returned itself; otherwise it is
     * looked up by its export name in the naming server of the server that made the handle.
     *
     * @return EJBHome itself
     */
    public EJBHome getEJBHome() throws RemoteException {
        if (ejbHomeStub == null) {
            try {
                Hashtable env = new Hashtable();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
                env.put(Context.PROVIDER_URL, hostName);
                InitialContext ctx = new InitialContext(env);
                ejbHomeStub = (EJBHome) ctx.lookup(exportName);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_EJB2._2255_LEVEL)) {
                    logger.logp(JeusMessage_EJB2._2255_LEVEL, "RMIHomeHandleImpl", "getEJBHome", JeusMessage_EJB2._2255, new Object[]{exportName, hostName}, e);
                }
                throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB2._2255, new Object[]{exportName, hostName}), e);
            }
        }

        return ejbHomeStub;
    }
}
