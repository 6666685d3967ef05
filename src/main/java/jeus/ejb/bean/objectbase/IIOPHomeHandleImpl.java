/*
 * Builds a serializable home handle that records the naming server's address on the creating
 * server and the name the home was exported under. getEJBHome returns the kept stub, or looks the
 * home up again when the stub is null, for example after deserialization.
 */
package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import jeus.jndi.objectfactory.CosNamingResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.server.JeusEnvironment;

/**
 * IIOPHomeHandleImpl is an implementation of javax.ejb.HomeHandle
 * in JEUS EJB Container.
 */
public class IIOPHomeHandleImpl implements HomeHandle, Serializable {
    private static final long serialVersionUID = 20170814180000L;

    private String hostName; //host address(ip:port) of nameserver

    private String exportName;

    private String homeClassName;

    /**
     * Transient, so a deserialized handle starts with null here and must do a lookup.
     */
    transient EJBHome ejbHomeStub = null;

    public IIOPHomeHandleImpl(EJBHome home,
                              String interfaceName,
                              String exportName) throws RemoteException {
        ejbHomeStub = home;
        homeClassName = interfaceName;
        this.exportName = exportName;

        //get Bootstrap Host and Port(nameserver)
        try {
            hostName = JeusEnvironment.currentServerContext().getLocalHostName();
            // Pairs the local host name with the JeusPort.cosNameServer port in host:port form.
            hostName = hostName + ":" + JeusPort.cosNameServer;
        } catch (Throwable e) {
            // Any Throwable, including runtime errors, stops construction as a JeusException.
            throw new JeusException(JeusMessage_EJB2._2103, e);
        }
    }


    /**
     * Return EJBHome to client
     */

    public EJBHome getEJBHome() throws RemoteException {
        // if ejbHomeStub is null, it is looked up with hostName and obtained.
        if (ejbHomeStub == null) {
            try {
                // get initial context
                InitialContext ctx = CosNamingResourceFactory.getCNCtx(hostName);
                Object obj = ctx.lookup(exportName);
                // RMI-IIOP references need PortableRemoteObject.narrow rather than a plain cast.
                ejbHomeStub = (EJBHome) PortableRemoteObject.narrow(obj, EJBHome.class);
            } catch (Exception e) {
                // On failure the stub stays null, so a later call tries the lookup again.
                throw new RemoteException(ErrorMsgManager.getLocalizedString
                        (JeusMessage_EJB2._2105, new Object[]{exportName, hostName}), e);
            }
        }
        return ejbHomeStub;
    }
}
