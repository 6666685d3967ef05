/*
 * Answers EJBObject, EJBLocalObject and EJBHome methods by their name: remove, getEJBMetaData,
 * getHomeHandle, getEJBHome and getHandle. It delegates these to the SessionContainer instead of
 * invoking the bean, and any other name ends in a RuntimeException. A RuntimeException or
 * RemoteException that the module does not declare as an application exception goes through
 * ExceptionMapper.mapSystemException, so it matches the caller's interface. Other exceptions
 * propagate unchanged.
 */
package jeus.ejb.container3;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;

import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.bean.objectbase.RMIHandleImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.properties.JeusServerProperties;

public class EJBObjectInterceptor extends Interceptor {

    protected SessionContainer container;
    protected SessionBeanInfo beanInfo;
    protected boolean isStateful;

    public EJBObjectInterceptor(SessionContainer container) {
        this.container = container;
        this.beanInfo = (SessionBeanInfo) container.getBeanInfo();
        this.isStateful = container.isStateful();
    }

    public String getName() {
        return "EJBObject/EJBLocalObject and EJBHome method interceptor";
    }

    public Object invoke(Invocation invocation) throws Exception {
        // With the server property on, Thread.interrupted() both tests and clears the thread's
        // interrupt flag before the call is refused.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted())
            throw new EJBException("The current thread has been interrupted.");

        String beanMethod = invocation.getMethod().getName();
        try {
            // A deactivated invocation raises NoSuchEJBException inside the try, so the catch maps
            // it, for example to NoSuchObjectException for remote callers.
            if (invocation.isDeactive()) {
                throw new NoSuchEJBException("Unexported object");
            }
            /**
             * <pre>
             * 1. void remove() throws Exception;
             * 2. void remove(Handle handle) throws Exception;
             * 3. void remove(Object primaryKey) throws Exception;
             * </pre>
             */
            if (beanMethod.equals("remove")) {
                // The remove overloads are told apart only by parameter count. With one parameter,
                // the argument is cast to Handle.
                Class[] paramTypes = invocation.getMethod().getParameterTypes();

                // 1. void remove() throws Exception;
                if (paramTypes.length == 0) {
                    Object[] params = invocation.getParameters();
                    container.removeObject((EJBIfObject) params[0]);
                    return null;
                    // 2. void remove(Handle handle) throws Exception;
                } else if (paramTypes.length == 1) {
                    Object[] params = invocation.getParameters();
                    container.removeObjectWithHandle((Handle) params[0]);
                }
                // 3. void remove(Object primaryKey) throws Exception;
                return null;
            }

            // 4. EJBMetaData getEJBMetaData() throws Exception;
            if (beanMethod.equals("getEJBMetaData")) {
                return container.getEJBMetaData();
            }

            // 5. HomeHandle getHomeHandle() throws Exception;
            if (beanMethod.equals("getHomeHandle")) {
                return container.getHomeHandle();
            }

            // 6. EJBHome getEJBHome() throws Exception;
            if (beanMethod.equals("getEJBHome")) {
                return container.getEJBHome();
            }

            if (beanMethod.equals("getHandle")) {
                // The caller must be an EJBObjectHandler. The new handle combines its remote
                // client proxy, its session ID and the container's home handle.
                EJBObjectHandler object = (EJBObjectHandler) invocation.getCaller();
                return new RMIHandleImpl((EJBObject) object.getClientProxy(true),
                        object._getSessionID(), container.getHomeHandle(), true);
            }
        } catch (Exception ex) {
            // Application exceptions, checked with the second argument true, are rethrown as they
            // are so that clients see them unchanged.
            if ((ex instanceof java.lang.RuntimeException
                    || ex instanceof java.rmi.RemoteException)
                    && !beanInfo.getModuleInfo().isAppException(ex.getClass(), true))
                throw ExceptionMapper.mapSystemException(invocation, ex);
            else
                throw ex;
        }

        // Reached only when the method name matched none of the branches above.
        throw new RuntimeException("Unexpected method: " + beanMethod);
    }

    public int getPriority() {
        return 2000;
    }
}
