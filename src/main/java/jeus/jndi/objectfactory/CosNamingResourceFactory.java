package jeus.jndi.objectfactory;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.message.JeusMessage_Util;
import jeus.util.net.NetworkConstants;

/**
 * ObjectFactory that helps to find CosNamingResource (Object restored in Client after remote transmission)
 *
 */
public class CosNamingResourceFactory implements ObjectFactory {

    /**
     * This is the default name server address, fixed when the class is loaded from the local host
     * address and the CosNaming port.
     */
    public static final String urlServer =
        HostInfo.composeServerAddress(NetworkConstants.LOCAL_HOSTADDRESS, JeusPort.cosNameServer);

    /**
     * Reads the name server address (first element) and the export name (second element)
     * from the given Reference and looks the object up in that CosNaming context.
     *
     */
    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {

        // Any failure, including a ClassCastException for a non-Reference object, is wrapped in a
        // JeusException.
        try {
            Reference ref = (Reference) obj;

            // get address of the name server that has the object.
            String urlNameServer = (String) ref.get(0).getContent();
            // A new CosNaming InitialContext is created for every call and is not closed here.
            InitialContext cosnaming = getCNCtx(urlNameServer);
            String exportName = (String) ref.get(1).getContent();
            return cosnaming.lookup(exportName);
        } catch (Throwable t) {
            throw new JeusException(JeusMessage_Util._24, t);
        }
    }

    public static InitialContext getCNCtx() throws NamingException {
        return getCNCtx(urlServer);
    }

    public static InitialContext getCNCtx(String address) throws NamingException {
        // Takes the ORB from the local java:comp namespace, so this needs an environment where
        // java:comp/ORB is bound.
        org.omg.CORBA.ORB orb = getORB();
        Properties iiopProps = new Properties();
        iiopProps.put("java.naming.factory.initial", "org.glassfish.jndi.cosnaming.CNCtxFactory");
        iiopProps.put("java.naming.provider.url", "iiop://" + address);
        iiopProps.put("java.naming.corba.orb", orb);
        InitialContext ctx = new InitialContext(iiopProps);
        return ctx;
    }

    public static org.omg.CORBA.ORB getORB() throws NamingException {
        InitialContext ctx = new InitialContext();
        org.omg.CORBA.ORB orb = (org.omg.CORBA.ORB) ctx.lookup("java:comp/ORB");
        return orb;
    }

}
