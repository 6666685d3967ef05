package jeus.ejb.baseimpl;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB1;

/**
 * The object that implements this interface can be used by SessionContainer
 * to invoke session bean's methods. This class is a base class, which
 * implements common methods both for stateful and stateless session beans.
 */

public abstract class EJBLocalSessionObjectBase extends EJBLocalObjectBase
        implements EJBSessionIfObject {
    public static String classname = EJBLocalSessionObjectBase.class.getName();
    
    /**
     * Hides the parent's field with the narrower SessionContainer type; both are kept in step by
     * _setContainer.
     */
    protected SessionContainer container;
    protected String sessionID;


    protected EJBLocalSessionObjectBase() {
    }

    public SessionContainer _getContainer() {
        return container;
    }

    public void _setContainer(SessionContainer container) {
        // The parent field must also be set, or parent methods such as getEJBLocalHome would see
        // null.
        super._setContainer(container);
        this.container = container;
    }

    /**
     * Gets the session id which is required to map this ejb object
     * to the session bean instance.
     *
     * @return The session id.
     */
    public String _getSessionID() {
        return sessionID;
    }

    /**
     * Sets the session id to the object.
     *
     * @param sessionID The session id.
     */
    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Gives sessionID to an object and allows the object to be invoked.
     */
    public void _activate(SessionContainer container, String sessionID) {
        // Order matters: container is set before the object is reopened, so a call arriving in
        // between never sees a null container.
        assert (container != null && sessionID != null);
        _setContainer(container);
        _reexport();
        _setSessionID(sessionID);
    }

    /**
     * Detaches the SessionID from the object and prevents from invoking
     * methods.
     */
    public void _deactivate() {
        // Unexported before the id is cleared, so a concurrent call fails on the flag rather than
        // running with a null session id.
        _unexport();
        _setSessionID(null);
    }

    /**
     * Invokes methods through <code>InvocationRequest</code>.
     *
     * @param inv The client invocation request containing method to be invoked,
     *            arguments, etc.
     * @return The results.
     * @throws Exception When the object is unexported or when method invocation fails.
     */
    public Object _invoke(InvocationRequest inv) throws Exception {
        if (unexported)
            throw new NoSuchObjectLocalException();
        // Marks the call as a local business call from this object so the container routes it to
        // the bean bound by sessionID.
        inv.setType(InvocationType.BUSINESS_METHOD);
        inv.setCaller(this);
        inv.setMethodInterfaceType(MethodInterfaceType.Local);
        return container.invoke(inv);
    }

    /**
     * Session EJBObject does not have primary key
     */
    public Object getPrimaryKey() throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();
        throw new EJBException(
                ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1907));
    }

    /**
     * Test if the two object is identical between EJBLocalObject A and EJBLocalObject B.
     * The return value is true if Object A and B are identical
     *
     * @return the test result between EJBLocalObject A and EJBLocalObject B.
     */
    public boolean isIdentical(EJBLocalObject obj) throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();
        // Identity is reference equality, so two local objects for the same session are identical
        // only if they are one instance.
        return obj == (EJBLocalObject) this;
    }

    /**
     * Removes the bean instance associated with the object.
     *
     * @throws RemoveException If the bean instance can not be removed.
     */
    public void remove() throws RemoveException, EJBException {
        if (unexported) throw new NoSuchObjectLocalException();

        try {
            // RemoveException passes through unchanged; any other failure is mapped to a local EJB
            // exception.
            container.removeObject(this);
        } catch (RemoveException re) {
            throw re;
        } catch (Exception ex) {
            throw ExceptionMapper.mapToLocalException(ex);
        }
    }
}
