package jeus.ejb.baseimpl;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.container.RelationManager;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.util.logging.JeusLogger;

/**
 * Common interface implemented by all of the EJB LocalObjects. It is the local
 * equivalent of the EJBObjectBase
 *
 * @see javax.ejb.EJBLocalObject
 */

public abstract class EJBLocalObjectBase
        implements EJBLocalObject, EJBIfObject {
    public static String classname = EJBLocalObjectBase.class.getName();

    private static final JeusLogger logger =
        JeusLogger.getLogger("jeus.ejb.bean.object");
    /**
     * Shared zero-length array, used as a type token for toArray-style calls.
     */
    public static final EJBLocalObjectBase[] dummyArray = new EJBLocalObjectBase[0];
    protected static final Object[] empty_objects = new Object[0];
    private static final int EXCLUSIVE_ACCESS = 1;
    private static final int SINGLE_OBJECT = 2;
    private static final int MULTIPLE_OBJECT = 3;

    /**
     * <code>unexported</code> is set to <code>true</code> if the object has
     * been removed from the container.
     */
    protected boolean unexported = false;
    private RelationManager rMan;
    /**
     * The container that contains the object.
     */
    protected SessionEntityContainer container;

    protected EJBLocalObjectBase() {
    }

    public void _setContainer(SessionEntityContainer container) {
        this.container = container;
    }

    public void _unexport() {
        unexported = true;
    }

    /**
     * Sets the unexported flag false.
     */
    public void _reexport() {
        unexported = false;
    }

    public boolean _isUnexported() {
        return unexported;
    }

    public EJBIfObjectType _getIfObjectType() {
        return EJBIfObjectType.EJBLOCALOBJECT;
    }

    /**
     * A removed object must not hand out its home, so the flag is checked first.
     */
    public EJBLocalHome getEJBLocalHome() throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();
        return container.getEJBLocalHome();
    }

    public abstract EJBMethodPermission getGetEJBLocalHomeRsc();

    abstract public EJBMethodPermission getIsIdenticalLRsc();

    abstract public EJBMethodPermission getGetPrimaryKeyLRsc();
}
