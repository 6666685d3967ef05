/*
 * Supplies the EntityContainer hooks for entity beans that persist themselves. The
 * container-managed persistence callbacks are left empty, and it sets the bean state per request
 * type, checks reentrancy, binds transactions, and turns invocation failures into client
 * exceptions while discarding the failed instance. Two engine layouts are handled. With
 * MULTIPLE_OBJECT, setTxToObject picks the context for the request's transaction from the
 * EJBEntityMObjectImpl. Otherwise setContextToRequest takes the single context from the object.
 */
package jeus.ejb.container;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.transaction.Transaction;
import javax.transaction.TransactionRolledbackException;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityMObjectImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB3;

/**
 * Entity container for beans with bean-managed persistence.
 */
public class BMEntityContainer extends EntityContainer {

    public BMEntityContainer(EntityBeanInfo ejbInfo, Map transactionInfo, ArchiveClassLoader loader,
                             String securityDomainName) throws ContainerException, EJBDeploymentException {
        super(ejbInfo, transactionInfo, loader, securityDomainName);
    }

    // <<BMP implements
    protected void initializeDBInformation() throws ContainerException {
        // Only the primary-key class is loaded; there is no database mapping to prepare because
        // the bean does its own persistence.
        loadPkeyClass();
    }

    protected void makePersistentLayer() throws ContainerException {
    }

    protected void beforeExportHome() throws ContainerException {
    }

    protected void afterGetEJBObjectImpl(EntityContextImpl ejbCon,
                                         EJBEntityObjectImpl ejbObj) {
        // do nothing
    }

    protected void undeployPerContainer() {
    }

    /**
     * No container-managed insert happens, so no key is produced and null is returned.
     */
    protected Object cmEJBCreate(EntityBean bean, Transaction tx, Object pKey)
            throws ContainerException, CreateException {
        return null;
    }

    /**
     * Empty like the other cm callbacks that follow, since remove, load, store and activate are
     * carried out by the bean itself.
     */
    protected void cmEJBRemove(EntityBean bean, Transaction tx)
            throws ContainerException {
        // do nothing
    }

    protected void cmEJBLoad(EntityBean bean, Transaction tx)
            throws ContainerException {
        // do nothing
    }

    public void cmEJBPostLoad(EntityBean bean, int loaderIdx) {
        // do nothing
    }

    protected void cmEJBStore(EntityBean bean, Transaction tx)
            throws ContainerException {
        // do nothing
    }

    protected void cmEJBActivate(EntityBean bean, Object pkey)
            throws ContainerException {
        // do nothing
    }

    // >> end of BMP implements

    protected void setContextStatus(RemoteRequest request) {
        // Sets the state the bean is in while the home-side method runs; any other method type
        // leaves the state unchanged.
        switch (request.methodType) {
            case RemoteRequest.CREATE:
                request.ejbContext.setStatus(BeanState.POST_CONSTRUCT);
                break;
            case RemoteRequest.FIND:
                request.ejbContext.setStatus(BeanState.BMP_FIND);
                break;
            case RemoteRequest.EJBHOME:
                request.ejbContext.setStatus(BeanState.EJB_HOME);
                break;
            case RemoteRequest.REMOVE:
                request.ejbContext.setStatus(BeanState.PRE_DESTROY);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the bean of the request under the given primary key.
     */
    public void registerEJBBean(RemoteRequest request, Object pKey)
            throws RemoteException {
        // A null key fails with ContainerException message _2555; any other key goes to the shared
        // registration.
        if (pKey == null) {
            // primary key must not be null for the Entity Beans
            throw new ContainerException(JeusMessage_EJB3._2555, new String[0]);
        }
        internalRegisterEJBBean(request, pKey);
    }

    protected boolean isReentrantNotAvailable(RemoteRequest request,
                                              EJBEntityObjectImpl ejbObj) {
        // True only for a non-reentrant bean whose object is already in a call, e.g. isReentrant
        // false and isInvoking true gives true; the log line gets "not " or "" accordingly.
        boolean notAvail = !isReentrant && ejbObj.isInvoking();
        if (logger.isLoggable(JeusMessage_EJB3._2557_LEVEL))
            logger.logp(JeusMessage_EJB3._2557_LEVEL, "BMEntityContainer", "isReentrantNotAvailable",
                        JeusMessage_EJB3._2557, notAvail ? "not " : "");
        return notAvail;
    }

    protected boolean isReentrantNotAvailable(RemoteRequest request,
                                              EntityContextImpl ejbCon) {
        // Same rule as the object overload, tested on the context's invoking flag.
        boolean notAvail = !isReentrant && ejbCon.isInvoking();
        if (logger.isLoggable(JeusMessage_EJB3._2557_LEVEL))
            logger.logp(JeusMessage_EJB3._2557_LEVEL, "BMEntityContainer", "isReentrantNotAvailable",
                        JeusMessage_EJB3._2557, notAvail ? "not " : "");
        return notAvail;
    }

    protected void setTxToObject(RemoteRequest request) throws RemoteException {
        // With a single context per object, only CREATE binds the request's transaction to the
        // object. With MULTIPLE_OBJECT, the object returns the context for that transaction, and
        // it replaces request.ejbContext so later steps use it.
        if (engineType != MULTIPLE_OBJECT) {
            if (request.methodType == RemoteRequest.CREATE) {
                // sets the transaction to EJBObjectImpl
                EJBObjectImpl objectImpl = request.ejbObject;

                if (logger.isLoggable(JeusMessage_EJB3._2558_LEVEL))
                    logger.logp(JeusMessage_EJB3._2558_LEVEL, "BMEntityContainer", "setTxToObject",
                                JeusMessage_EJB3._2558, objectImpl);
                objectImpl.setTransaction(request.tx);
            }
        } else {
            // must update multi tx_context.
            EJBEntityMObjectImpl ejbEntityMObject = (EJBEntityMObjectImpl) request.ejbObject;
            EJBContextImpl context = ejbEntityMObject.setContextWithTx(request.tx);
            request.ejbContext = context;
        }
    }

    /**
     * @return true when the caller has to return immediately
     */
    protected boolean handleObjectAfterInvokeHome(RemoteRequest request,
                                                  EJBEntityObjectImpl ejbObj) {
        // After CREATE the context becomes READY, and on success the object is stamped with one
        // timestamp before being added to ejbObjects. MULTIPLE_OBJECT also stamps the context with
        // that timestamp, so the two agree. After FIND or a home method on a live object,
        // resources are restored and true tells the caller to return at once.
        EJBContextImpl context = request.ejbContext;

        switch (request.methodType) {
            case RemoteRequest.CREATE: // create method
                if (context != null) {
                    context.setStatus(BeanState.READY);
                }

                if (request.exception == null) {
                    long currentTime = System.currentTimeMillis();

                    ejbObj.setLastAccessTime(currentTime);
                    if (engineType == MULTIPLE_OBJECT) {
                        // Must set accesstime in call of context multi EJBObject
                        ((EntityContextImpl) request.ejbContext).setLastAccessTime(currentTime);
                    }
                    ejbObjects.addElement(ejbObj);
                }
                break;
            case RemoteRequest.FIND:
            case RemoteRequest.EJBHOME: // find or home method
                if (context != null) {
                    context.setStatus(BeanState.READY);
                }
                if (!request.ejbObject.isRemoved()) {
                    restoreResources(request, false);
                    return true;
                }
                break;
            default:
                if (logger.isLoggable(JeusMessage_EJB3._2568_LEVEL))
                    logger.logp(JeusMessage_EJB3._2568_LEVEL, "BMEntityContainer", "handleObjectAfterInvokeHome",
                                JeusMessage_EJB3._2568, String.valueOf(request.methodType));
                break;
        }
        return false;
    }

	public Object getEJBObjectsOf(RemoteRequest request, Object pKeys,
									  boolean isLocal, boolean isLocalIntf) throws RemoteException {
		// A null key collection fails with ContainerException message _2569 before any lookup.
		if (pKeys == null) {
			// collection of primary keys must not be null for the Entity Beans
			throw new ContainerException(JeusMessage_EJB3._2569, new String[0]);
		}

        return getEJBObjectOfInternal(pKeys, isLocalIntf, isLocal);
	}

    /**
     * The message is the localized _7083 text, followed by ":" and the cause's message when it has
     * one, e.g. a cause "boom" gives the text plus ":boom". The cause becomes the detail of a
     * TransactionRolledbackException, and the instance is destroyed.
     */
    protected void processExceptionInClientTx(Throwable exception, RemoteRequest request) {
        // Client transactions
        String errorMsg = exception.getMessage();
        if (errorMsg != null) {
            errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083) + ":" + errorMsg;
        } else {
            errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083);
        }

        request.exception =
                new TransactionRolledbackException(errorMsg);
        ((RemoteException) request.exception).detail = exception;
        // discard the failed instance
        destroyInstance((EJBEntityObjectImpl) request.ejbObject, request.tx);
    }

    /**
     * NoSuchEntityException becomes a NoSuchObjectException with the cause as detail; anything
     * else becomes a ContainerException with that cause. Both use the same message building, and
     * both destroy the instance.
     */
    protected void processExceptionInNullTx(Throwable exception, RemoteRequest request) {
        // Null transaction
        if (exception instanceof NoSuchEntityException) {
            String errorMsg = exception.getMessage();
            if (errorMsg != null) {
                errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083) + ":" + errorMsg;
            } else {
                errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083);
            }

            request.exception =
                    new NoSuchObjectException(errorMsg);
            ((NoSuchObjectException) request.exception).detail = exception;
        } else {
            String errorMsg = exception.getMessage();
            if (errorMsg != null) {
                errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083) + ":" + errorMsg;
            } else {
                errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7083);
            }

            request.exception =
                    new ContainerException(errorMsg, exception);
        }
        // discard the failed instance
        destroyInstance((EJBEntityObjectImpl) request.ejbObject, request.tx);
    }

    /**
     * Compares by identity with the transaction manager's null-transaction object, and also
     * requires the object to be identified.
     */
    protected boolean needCompletionForNullTransaction(RemoteRequest request) {
        return (request.tx == TMService.nullTransaction) &&
                (((EJBEntityObjectImpl) request.ejbObject).isIdentified());
    }

    /**
     * Nothing to initialize for bean-managed persistence.
     *
     * @param request
     * @throws java.rmi.RemoteException
     */
    protected void initCMFields(RemoteRequest request) throws RemoteException {
    }

    /**
     * A bean-managed entity is stored before completion only when its context reports a
     * modification.
     */
    protected boolean needToStoreForBeforeCompletion(EntityContextImpl ejbCon) {
        return ejbCon.isModified();
    }

    /**
     * Only the single-context layout reads the context from the object; MULTIPLE_OBJECT already
     * set it in setTxToObject.
     */
    protected void setContextToRequest(RemoteRequest request) {
        if (engineType != MULTIPLE_OBJECT) {
            EntityContextImpl ejbCon = (EntityContextImpl) request.ejbObject.checkContext();
            request.ejbContext = ejbCon;
        }
    }

    public void flush(EJBObject ejbObj, Transaction tx) {
    }
}
