/*
 * Base for local homes that create local objects through a SessionEntityContainer supplied by
 * _setContainer. _unexport only raises a flag, and remove by primary key always throws
 * RemoveException.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import jeus.ejb.container3.SessionEntityContainer;
import jeus.util.properties.JeusServerProperties;

/**
 * Common interface implemented by all of the Local Homes
 */
public abstract class EJBLocalHomeBase implements EJBLocalHome {
    public static String classname = EJBLocalHomeBase.class.getName();

    protected boolean unexported = false;

    protected SessionEntityContainer container;

    public void _unexport() {
        unexported = true;
    }

    public void _setContainer(SessionEntityContainer con) {
        this.container = con;
    }

    public SessionEntityContainer _getContainer() {
        return this.container;
    }

    /**
     * When CHECK_INTERRUPTED_STATUS is on, Thread.interrupted both tests and clears the flag
     * before failing. The container must return an EJBLocalObjectBase, or the cast throws
     * ClassCastException.
     */
    protected EJBLocalObject _create(Method createMethod, Object[] args)
            throws Exception {
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted())
            throw new EJBException("The current thread has been interrupted.");

        EJBIfObject ifObject = container.createObject(EJBIfObjectType.EJBLOCALOBJECT,
                createMethod, args);

        EJBLocalObjectBase ejbObject = (EJBLocalObjectBase) ifObject;
        return ejbObject;
    }

    public void remove(Object primaryKey) throws RemoveException, EJBException {
        throw new RemoveException("Not allowed in this bean type.");
    }
}
