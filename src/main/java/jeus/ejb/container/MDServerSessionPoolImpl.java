/*
 * Exposes an inherited object pool to a JMS provider as a ServerSessionPool: getServerSession
 * casts whatever getObject hands out to ServerSession, putObject passes entries straight back to
 * the superclass, and initializeObject routes to putObjectAtInit.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

import jeus.ejb.container3.MessageDrivenContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB5;

public class MDServerSessionPoolImpl extends InstantRecycler implements
        ServerSessionPool {
    public MDServerSessionPoolImpl(int min, int max, long gcRate, MessageDrivenContainer con) throws ContainerException {
        super(min, max, gcRate, con);
    }

    public ServerSession getServerSession() throws JMSException {
        try {
            return (ServerSession) getObject();
        } catch (ContainerException ex) {
            // A ContainerException from the pool is rethrown as a JMSException with the original
            // kept as its cause, because getServerSession may only throw JMSException.
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB5._3851));
            ex1.initCause(ex);
            throw ex1;
        }
    }

    public void putObject(Object obj)
            throws RemoteException {
        super.putObject(obj);
    }

    public void initializeObject(Object ss) {
        putObjectAtInit(ss);
    }
}
