package jeus.security.base;

import java.util.Properties;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.util.GenericMBean;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

/**
 * The class is an abstract class that provides convenient implementations of
 * the methods specified in the jeus.security.base.Service.  To create a service
 * implementation, one has only to subclass this class and override several
 * methods.
 *
 *
 * @see ServiceException
 */
public abstract class Service extends Properties implements PropertyHolder {
	/**
	 * Flag used to indicate that a service has not been created.
	 */
    private static final int DESTROYED_STATE = 1;

    /**
     * Flag used to indicate that a service has been created.
     */
    private static final int CREATED_STATE = 2;

    /**
     * Application wide service id assigned to each service. The very first
     * service has an id 0 and the service created subsequently have ids
     * increasing by one.
     */
    private static int idCounter = 0;

    /**
     * State of the service.
     *
     * @see #DESTROYED_STATE
     * @see #CREATED_STATE
     */
    private int state = DESTROYED_STATE;

    /**
     * MBean associated with service.
     */
    private Object bean;

    /**
     * A service id assigned to this service.
     */
    private int id;

    /**
     * Domain to which it is currently assigned.
     */
    private Domain domain;

    /**
     * Service description.
     */
    private String description;

    /**
     * Creates a default service.
     */
    public Service() {
        // The counter is static and incremented without synchronization, so ids are unique per
        // class loader only while services are constructed from one thread at a time.
        id = idCounter++;
        // The description is read here, before getMBeanInfo() runs, because getMBeanInfo() passes
        // getDescription() into the MBeanInfo.
        description = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5061);

        // Make MBean
        MBeanInfo info = getMBeanInfo();
        // A subclass that returns null from getMBeanInfo() gets no MBean, and getMBean() then
        // returns null.
        if (info != null) {
            bean = new GenericMBean(this, info);
        }
    }

    /**
     * Returns service.description property.
     *
     * @return Service description or null if there is no description set.
     */
    public String getDescription() {
        return (description);
    }

    /**
     * Returns service name which is a concatenation of the class name minus
     * its package name and the service id.
     *
     * @return Service name.
     */
    public String getName() {
        String s = getType().getName();
        // Keeps the text after the last dot, so a type named a.b.FooService with id 3 gives
        // "FooService(3)". A class without a package gives lastIndexOf -1 and keeps the whole
        // name.
        return (s.substring(s.lastIndexOf('.') + 1) + "(" + id + ")");
    }

    /**
     * Sets a domain to which this service is currently assigned.
     *
     * @param d Domain object.
     * @see Domain
     * @see #getDomain()
     */
    void setDomain(Domain d) {
        this.domain = d;
    }

    /**
     * Returns a domain object to which this service is currently assigned.
     *
     * @return Domain object, or null if the service is not assigned.
     * @see Domain
     * @see #setDomain(jeus.security.base.Domain)
     */
    public Domain getDomain() {
        return (domain);
    }

    /**
     * Returns the current state of the service.
     *
     * @return Human readable representation of service state.
     */
    public String getState() {
        if (isCreated()) {
            return (JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5062));
        } else if (isDestroyed()) {
            return (JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5063));
        } else {
            // Unreachable with the two states defined here, since state is only ever
            // DESTROYED_STATE or CREATED_STATE.
            return (JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5064));
        }
    }

    /**
     * Checks whether this service is created.
     *
     * @return True if this service has been already created.
     */
    public final boolean isCreated() {
        return (state == CREATED_STATE);
    }

    /**
     * Creates this service.
     *
     * @throws ServiceException    A general service exception which may be thrown when calling
     *                             <code>create()</code> method.
     * @throws SecurityException   A general runtime exception which may be thrown when
     *                             calling <code>create()</code> method.
     * @see ServiceException
     * @see SecurityException
     */
    public final synchronized void create() throws ServiceException, SecurityException {
        create(false);
    }

    /**
     * Creates this service.
     *
     * @param force Do the force create
     * @throws ServiceException    A general service exception which may be thrown when calling
     *                             <code>create()</code> method.
     * @throws SecurityException   A general runtime exception which may be thrown when
     *                             calling <code>create()</code> method.
     * @see ServiceException
     * @see SecurityException
     */
    public final synchronized void create(boolean force) throws ServiceException, SecurityException {
        // With force set, doCreate() runs again even on a created service, so doCreate() must
        // tolerate being called twice.
        if (force || isDestroyed()) {
            doCreate();
            // The state changes only after doCreate() returns; if it throws, the service stays
            // destroyed and create() can be retried.
            state = CREATED_STATE;
        }
    }

    /**
     * Destroys this service.
     */
    public final synchronized void destroy() {
        if (isCreated()) {
            // If doDestroy() throws, the state stays CREATED_STATE, so a later destroy() calls
            // doDestroy() again.
            doDestroy();
            state = DESTROYED_STATE;
        }
    }

    /**
     * Checks whether this service is destroyed.
     *
     * @return True if this service has been already destroyed.
     */
    public final boolean isDestroyed() {
        return (state == DESTROYED_STATE);
    }

    /**
     * Returns the MBean associated with this service if any.
     *
     * @return MBean associated to this service or null.
     */
    public Object getMBean() {
        return (bean);
    }

    /**
     * Returns the MBean metadata describing this service.
     *
     * @return MBean info exposing the service state attribute.
     */
    protected MBeanInfo getMBeanInfo() {
        // The attribute is readable, not writable, and not a boolean "is" getter; its name "State"
        // matches getState().
        MBeanAttributeInfo state = new MBeanAttributeInfo(
                "State", String.class.getName(), JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5065), true, false, false);

        return (new MBeanInfo(Service.class.getName(), getDescription(),
                new MBeanAttributeInfo[]{state}, null, null, null));
    }

    /**
     * Returns What kind of a service it is.
     * One would expect that if service X implements Y it would return Y.class.
     *
     * @return Service type.
     */
    public abstract Class getType();

    /**
     * Performs an actual job of creating this service.
     *
     * @throws ServiceException    A general service exception which may be thrown when calling
     *                             <code>create()</code> method.
     * @throws SecurityException   A general runtime exception which may be thrown when
     *                             calling <code>create()</code> method.
     * @see ServiceException
     * @see SecurityException
     * @see #create()
     */
    protected abstract void doCreate() throws ServiceException, SecurityException;

    /**
     * Performs an actual job of destroying this service.
     *
     * @see #destroy()
     */
    protected abstract void doDestroy();

    /**
     * Registers itself to the MBeanServer in order to appear as an MBean.
     *
     * @param name MBean name.
     */
    public abstract void doRegisterMBean(ObjectName name);

    /**
     * Returns tabular human readable representation of this service. This method
     * is modeled after Properties class toString() method.
     *
     * @return A String
     * @see java.util.Properties#toString()
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5066));
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5067)).append(getDescription()).append("\n");
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5068)).append(getClass().getName()).append("\n");
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5069)).append(getType().getName()).append("\n");
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5070)).append(getState()).append("\n");
        buf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5071)).append(id).append("\n");
        return (buf.toString());
    }
}
