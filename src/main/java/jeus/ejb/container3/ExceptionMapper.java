/*
 * Turns system exceptions raised in the container into the exception family the caller's view
 * expects. mapSystemException picks the client view from the invocation: a web service endpoint
 * first, then the interface object's own type, else the method interface type. Remote views go to
 * mapToRemoteException and local views to mapToLocalException. Business interfaces choose by
 * whether the invoked interface extends java.rmi.Remote. For remote views under IIOP, some
 * RemoteException subtypes are replaced by the matching CORBA system exceptions.
 */
package jeus.ejb.container3;

import java.rmi.AccessException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.AccessLocalException;
import javax.ejb.ConcurrentAccessException;
import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.ejb.EJBTransactionRequiredException;
import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.NoSuchEJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.interceptor.Invocation;
import jeus.webservices.spi.EWSProvider;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;

/**
 * This class provides exception-mapping utility methods. These methods convert from the container exception to the specified client type.
 */
public class ExceptionMapper {

    public static Exception mapSystemException(Invocation invocation, Exception ex) {
        // This precondition is checked only when assertions are enabled.
        assert (ex instanceof RemoteException || ex instanceof RuntimeException);
        Object ifObject = invocation.getCaller();

        EJBIfObjectType type;

        EWSProvider provider = EWSProvider.getProvider();
        // The endpoint test comes first, so a service endpoint is treated as remote even if it is
        // also an EJBIfObject.
        if (provider != null && provider.isServiceEndpoint(ifObject)) {
            type = EJBIfObjectType.SERVICE_ENDPOINT;
        } else if (ifObject instanceof EJBIfObject) {
            type = ((EJBIfObject) ifObject)._getIfObjectType();
        } else { // caller is not an interface object: decide by the method interface type
            // Home and Remote interface types map to the remote EJBObject view. Every other type,
            // such as Local or LocalHome, maps to the local view.
            if (invocation.getMethodInterfaceType() == MethodInterfaceType.Home
                    || invocation.getMethodInterfaceType() == MethodInterfaceType.Remote) {
                type = EJBIfObjectType.EJBOBJECT;
            } else {
                type = EJBIfObjectType.EJBLOCALOBJECT;
            }
        }

        switch (type) {
            case EJBOBJECT :
            case SERVICE_ENDPOINT :
            case EJBOBJECTHANDLER :
                ex = mapToRemoteException(ex);
                // IIOP exception mapping
                if (AbstractContainer.isIIOP()) {
                    if (ex instanceof NoSuchObjectException) {
                        return new OBJECT_NOT_EXIST(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    } else if (ex instanceof AccessException) {
                        return new NO_PERMISSION(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    } else if (ex instanceof MarshalException) {
                        return new MARSHAL(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    } else if (ex instanceof TransactionRolledbackException) {
                        return new TRANSACTION_ROLLEDBACK(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    } else if (ex instanceof TransactionRequiredException) {
                        return new TRANSACTION_REQUIRED(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    } else if (ex instanceof InvalidTransactionException) {
                        return new INVALID_TRANSACTION(9998,
                            CompletionStatus.COMPLETED_MAYBE);
                    }
                }
                return ex;

            case EJBLOCALOBJECT : // EJBLocalObject
            case EJBLOCALOBJECTHANDLER :
                return mapToLocalException(ex);

            case BUSINESSOBJECT : // EJBObject or EJBLocalObject
                Class interfaze = invocation.getInvokedInterface();
                // For business objects, the view is chosen per call from the interface that was
                // invoked.
                boolean isRemote = Remote.class.isAssignableFrom(interfaze);

                // (1) RMI/IIOP remote (business) interface
                if (isRemote) {
                    return mapToRemoteException(ex);
                }

                // (2) Local (business) interface or auto ejbLocalObject
                if (ex instanceof TransactionRequiredLocalException) {
                    Exception newex = new EJBTransactionRequiredException();
                    newex.initCause(ex);
                    return newex;
                } else if (ex instanceof TransactionRolledbackLocalException) {
                    Exception newex = new EJBTransactionRolledbackException();
                    newex.initCause(ex);
                    return newex;
                } else if (ex instanceof java.rmi.RemoteException) {
                    return new EJBException(ex);
                } else {
                    return ex;
                }

            default :
                // Any other object type gets the exception back unmapped.
                return ex;
        }
    }

    /**
     * A RemoteException passes through unchanged. Known EJB exceptions become their RMI or JTA
     * counterparts, mostly keeping the original in the detail field; for example,
     * EJBAccessException becomes AccessException. Anything else is wrapped in a plain
     * RemoteException with message and cause.
     */
    public static RemoteException mapToRemoteException(Exception ex) {
        if (ex instanceof RemoteException) {
            return (RemoteException) ex;
        }

        if (ex instanceof NoSuchEJBException) {
            RemoteException newex = new NoSuchObjectException(ex.getMessage());
            newex.detail = ex;
            return newex;
        } else if (ex instanceof EJBAccessException) {
            return new AccessException(ex.getMessage(), ex);
        } else if (ex instanceof TransactionRequiredLocalException) {
            RemoteException newex = new TransactionRequiredException(ex.getMessage());
            newex.detail = ex;
            return newex;
        } else if (ex instanceof TransactionRolledbackLocalException) {
            RemoteException newex = new TransactionRolledbackException(ex.getMessage());
            newex.detail = ex;
            return newex;
        } else if (ex instanceof ConcurrentAccessException) {
            // Only the message is carried over for ConcurrentAccessException.
            return new RemoteException(ex.getMessage());
        }

        return new RemoteException(ex.getMessage(), ex);
    }

    /**
     * NoSuchEJBException, EJBAccessException and ConcurrentAccessException are EJBException
     * subclasses, so they must be tested before the general EJBException pass-through. Anything
     * that is not an EJBException is wrapped in one with message and cause.
     */
    public static EJBException mapToLocalException(Exception ex) {
        if (ex instanceof NoSuchEJBException) {
            return new NoSuchObjectLocalException(ex.getMessage());
        } else if (ex instanceof EJBAccessException) {
            return new AccessLocalException(ex.getMessage(), ex);
        } else if (ex instanceof ConcurrentAccessException) {
            return new EJBException(ex.getMessage());
        } else if (ex instanceof NoSuchObjectException) {
            NoSuchObjectException ex1 = (NoSuchObjectException) ex;

            // Example: a NoSuchObjectException made by mapToRemoteException holds the original
            // NoSuchEJBException in detail, and that becomes the cause of the local exception.
            if (ex1.detail instanceof Exception)
                return new NoSuchObjectLocalException("", (Exception) ex1.detail);
            else
                return new NoSuchObjectLocalException("", ex1);
        } else if (ex instanceof EJBException) {
            return (EJBException) ex;
        }

        return new EJBException(ex.getMessage(), ex);
    }
}
