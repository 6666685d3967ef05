/*
 * Provides the EJB context for message-driven beans. It holds the JMS Session, ServerSession and
 * listener wrapper that the container assigns, logging each session assignment. It also decides
 * which context operations a bean may call, based on the lifecycle state inherited from
 * EJBContextImpl, on whether the bean manages its own transactions, and on the module's EJB
 * version.
 */
package jeus.ejb.baseimpl;

import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.MessageListenerWrapper;
import jeus.util.message.JeusMessage_EJB0;

/**
 * EJBContextImpl class for Message Driven Beans.
 *
 */

public class MessageDrivenContextImpl extends EJBContextImpl implements javax.ejb.MessageDrivenContext
{
    /**
     * Session and server session stay null until the container sets them; the getters return
     * whatever was last set.
     */
    private Session session = null;
    private ServerSession serverSession = null;
    private MessageListener messageListener;

    public MessageDrivenContextImpl(MessageDrivenContainer container) {
        super(container);
    }

    public void setSession(Session session) {
        if (logger.isLoggable(JeusMessage_EJB0._1202_LEVEL)) {
            logger.log(JeusMessage_EJB0._1202_LEVEL, JeusMessage_EJB0._1202, new Object[]{session, this});
        }

        this.session=session;
    }

    public Session getSession() {
        return session;
    }

    public void setServerSession(ServerSession serverSession) {
        if (logger.isLoggable(JeusMessage_EJB0._1218_LEVEL)) {
            logger.log(JeusMessage_EJB0._1218_LEVEL, JeusMessage_EJB0._1218, new Object[] {serverSession, this});
        }
        this.serverSession = serverSession;
    }

    public ServerSession getServerSession() {
        return serverSession;
    }

    /**
     * The wrapper is stored as a plain MessageListener and is returned by getMessageListener.
     */
    public void setMessageListenerInstance(MessageListenerWrapper msgListener) {
        messageListener = msgListener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * Returns normally when operation opnum is allowed in the current state, and otherwise throws
     * IllegalStateException. Any state not listed below, and any operation not listed under its
     * state, reaches the throw at the end.
     */
    public void checkOperationsAllowed(int opnum) throws IllegalStateException {
        boolean bmt = container.isBeanManagedTx();
        // The version is compared numerically, so a 3.0 module sets this true and a 3.1 module
        // sets it false.
        boolean underEJB31 = container.getBeanInfo().getModuleInfo().getEjbVersion() < 3.1;
        switch (state) {
            // During dependency injection only a lookup is permitted.
            case DEP_INJECTION:
                switch (opnum) {
                    case OP_lookup:
                        return;
                }
                break;
            case READY:
                switch (opnum) {
                    case OP_getCallerPrincipal :
                        return;
                    //BMT
                    case OP_getUserTransaction :
                    case OP_UserTransaction_ALL :
                        if (bmt) return;
                        break;
                    case OP_isCallerInRole :
                        // For example, a module at version 3.0 is rejected here, while a module at
                        // 3.1 or later returns.
                        if(underEJB31) break;  // not allowed before EJB 3.1
                        return;
                    //CMT
                    case OP_setRollbackOnly :
                    case OP_getRollbackOnly :
                        if (bmt) break;
                        return;
                    case OP_getTimerService :
                    case OP_lookup :
                    case OP_getContextData :
                    case OP_Timer_ALL :
                        return;
                }
                break;
            // Lifecycle callbacks get a narrower set than READY: getUserTransaction only (not all
            // UserTransaction operations) under BMT, and no caller or timer operations.
            case POST_CONSTRUCT:
            case PRE_DESTROY:
                switch (opnum) {
                    case OP_getUserTransaction :
                        if (bmt) return;
                        break;
                    case OP_getTimerService :
                    case OP_lookup :
                    case OP_getContextData :
                        return;
                }
                break;
            // In a timeout callback isCallerInRole is not listed, so it is rejected regardless of
            // the EJB version.
            case TIMEOUT:
                switch (opnum) {
                    case OP_getCallerPrincipal :
                    case OP_getTimerService :
                    case OP_lookup :
                    case OP_getContextData :
                    case OP_Timer_ALL :
                        return;
                    //BMT
                    case OP_getUserTransaction :
                    case OP_UserTransaction_ALL :
                        if (bmt) return;
                        break;
                    //CMT
                    case OP_setRollbackOnly :
                    case OP_getRollbackOnly :
                        if (bmt) break;
                        return;
                }
                break;
        }

        throw new IllegalStateException(getCheckOperationsAllowedErrorMessage());
    }
}
