/*
 * Base class for JMX managed-object MBeans. It builds an ObjectName from a name, a type, optional
 * package time, version and jeusType, and chosen key properties of a parent name, then registers
 * itself with the MBeanServer held in JeusJMXPropertyValues. The registration callbacks record the
 * name parts, link the object to its parent through the parent's addChild operation, and build the
 * resource permissions that later guard the getters and operations. start, stop and startRecursive
 * move the volatile state through STARTING, RUNNING, STOPPING, STOPPED and FAILED, sending one
 * notification per transition; stop and startRecursive also cascade to the state-manageable
 * children collected by addChild.
 */
package jeus.management.j2ee;

import java.io.IOException;
import java.io.Serializable;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import jeus.descriptor.tmonitor.TroubleMonitorDescriptor;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.enterprise.support.NotificationBroadcasterSupport;
import jeus.management.enterprise.support.NullNotificationBroadcasterSupport;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.management.j2ee.monitor.RatioMonitorHandler;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.properties.JeusJMXPropertyValues;

/**
 * Base class of the managed object MBeans. Handles object name building,
 * registration, parent/child bookkeeping, state management and notifications.
 */

public abstract class J2EEManagedObject
        implements J2EEManagedObjectMBean, MBeanRegistration
{
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

    /**
     * Set only in the constructor, so getstartTime reports when this object was created, not when
     * start() last ran.
     */
    protected long startTime;
    // 3 = STOPPED
    protected volatile int state = StateManageable.STOPPED;
    /**
     * Indexed by the state value and used only for log text through getStateString, which
     * bounds-checks the index.
     */
    protected static final String[] STATE_STRING = {"START", "RUNNING", "STOPPING", "STOPPED", "FAILED"};

    /**
     * Empty argument and signature arrays used when invoking the no-argument "stop" and
     * "startRecursive" operations on children.
     */
    static final Object[] dummyParam = {};
    static final String[] dummySignature = {};
    /**
     * Holds the shared nullDelegate unless the constructor finds an EventProvider or a delegate is
     * passed in; listener and send calls always go through this field.
     */
    private transient NotificationBroadcasterSupport notificationDelegate =
            NullNotificationBroadcasterSupport.nullDelegate;
    protected String myName;
    protected ObjectName myObjectName;
    protected ObjectName parentObjectName;
    /**
     * Guarded by sequenceSync so that concurrent senders each get a distinct sequence number,
     * counting up from 0.
     */
    private long sequenceNumber;
    private final Object sequenceSync = new Object();
    /**
     * These three are copied from the key properties in preRegister and stay null until
     * registration.
     */
    protected String myNameString;
    protected String j2eeTypeString;
    protected String jeusTypeString;
    /**
     * Holds the subset of children whose "stateManageable" attribute read true; stop and
     * startRecursive iterate over an array copy of it.
     */
    private transient Vector<ObjectName> stateManageableList = new Vector<ObjectName>();

    protected transient MBeanServer mbs;
    protected static final String[] LISTENER_PARAM_STRING =
            {"javax.management.NotificationListener", "javax.management.NotificationFilter", Object.class.getName()};
    /**
     * Maps each child name registered through addChild to a proxy for it; preDeregister uses the
     * keys to unregister every child.
     */
    protected transient Hashtable<ObjectName, Object> children = new Hashtable<ObjectName, Object>();

    public static final J2EEManagedObject[] dummyArray = {};
    public static final J2EEManagedObjectMBean[] dummyMBeanArray = {};

    private static MBeanServerConnection utility;

    /**
     * The permission fields are built by makePermissions after registration; those for a
     * capability this object lacks stay null.
     */
    protected transient String permissionName;
    protected transient Permission startPermission;
    protected transient ResourcePermission stopPermission;
    transient ResourcePermission startRecursivePermission;
    private transient Permission getstatePermission;
    private transient ResourcePermission getstartTimePermission;
    protected transient Permission readPropertiesPermission;
    private transient Permission addListenerPermission;
    private transient Permission removeListenerPermission;
    protected transient Permission getstatsPermission;

    /**
     * The current list of TroubleHandlers
     */
    private transient MonitorHandler[] monitorList = MonitorHandler.EMPTY_HANDLERS;

    /**
     * Creates J2EEManagedObject object
     */
    public J2EEManagedObject() {
        // startTime is fixed here and never updated by start().
        startTime = System.currentTimeMillis();
        // instanceof sees the runtime subclass even inside this constructor, so event-providing
        // subclasses get their own broadcaster.
        if (iseventProvider())
            notificationDelegate = new NotificationBroadcasterSupport();
    }

    /**
     * Creates J2EEManagedObject object
     *
     * @param parent
     *            parent of this object
     */
    public J2EEManagedObject(ObjectName parent) {
        this();
        // Stored before registration because postRegister reads it to find the parent to call
        // addChild on.
        parentObjectName = parent;
    }

    public J2EEManagedObject(NotificationBroadcasterSupport delegate) {
        this();
        // Replaces whatever the no-argument constructor chose, whether or not this object is an
        // EventProvider.
        notificationDelegate = delegate;
    }

    /**
     * Called by createMBean right after a successful registration; reCreateMBean does not call it.
     */
    public abstract void refreshMonitoring();

    // Name management
    ///////////////////////////////////////////////////////////////////////////
    public String getobjectName() {
        // Canonical string of the registered name, set in preRegister; null before registration.
        return myName;
    }

    public ObjectName getObjectName() {
        return myObjectName;
    }

    public ObjectName getParentObjectName() {
        return parentObjectName;
    }

    // Capability introspection
    //////////////////////////////////////////////////////////
    public boolean isstateManageable() {
        // The three capability checks rely only on which marker interface the subclass implements,
        // and makePermissions uses them to decide which permissions to build.
        return this instanceof StateManageable;
    }

    public boolean isstatisticsProvider() {
        return this instanceof StatisticsProvider;
    }

    public boolean iseventProvider() {
        return this instanceof EventProvider;
    }

    private ObjectName buildName(String name, String packagedTime, String version,
                                 String type, ObjectName parent, String[] parentKeyMap,
                                 String jeusType) throws MalformedObjectNameException {
        // Key properties of the new name are collected here; later puts overwrite earlier ones
        // with the same key.
        HashMap<String, Object> prop = new HashMap<String, Object>();

        prop.put("j2eeType", type);
        prop.put("name", name);
        if (packagedTime != null)
            prop.put("pkgtime", packagedTime);

        if (version != null)
            prop.put("version", version);

        if (jeusType != null)
            prop.put("jeusType", jeusType);

        // Server MBeans are additionally marked isTargetable=true.
        if (this instanceof J2EEServerMBean) {
            prop.put("isTargetable", "true");
        }

        if (parent != null) {
            Hashtable parentProp = parent.getKeyPropertyList();
            String parentName = (String) parentProp.get("name");
            String parentType = (String) parentProp.get("j2eeType");
            // A JeusService parent contributes under its jeusType value instead of the generic
            // type.
            if (parentType.equals("JeusService"))
                parentType = (String) parentProp.get("jeusType");

            // The parent's type becomes a key whose value is the parent's name, e.g. parent
            // "j2eeType=J2EEServer,name=s1" adds J2EEServer=s1.
            prop.put(parentType, parentName);
            if (parentKeyMap != null) {
                // A leading "*" copies every parent key except name, j2eeType and jeusType,
                // overwriting any value already in prop under the same key.
                if (parentKeyMap.length > 0 && parentKeyMap[0].equals("*")) {
                    /**
                     * In this case, parent's property table is put wholly to this object's name which is being creating
                     */
                    Set propertySet = parentProp.entrySet();
                    for (Object aPropertySet : propertySet) {
                        Map.Entry entry = (Map.Entry) aPropertySet;
                        String key = (String) entry.getKey();
                        if (key.equals("name") || key.equals("j2eeType") || key.equals("jeusType"))
                            continue;
                        prop.put(key, entry.getValue());
                    }
                } else {
                    for (String parentKey : parentKeyMap) {
                        // Named keys are only filled in when absent, so the parent-type key set
                        // above wins; with map {"J2EEServer"} and a server parent, nothing more is
                        // added.
                        if (!prop.containsKey(parentKey)) {
                            String value = (String) parentProp.get(parentKey);
                            // A missing J2EEApplication key is stored as the literal text "null";
                            // any other missing key is stored as a null value.
                            if (value == null && "J2EEApplication".equals(parentKey))
                                value = "null";
                            prop.put(parentKey, value);
                        }
                    }
                }
            }
        }

        // Set after the parent copy, so any JMXManager value copied from the parent is replaced by
        // this manager's name.
        prop.put("JMXManager", JeusJMXPropertyValues.getJMXManagerName());

        // The subclass hook sees the finished map and may add or change keys before it is turned
        // into the name string.
        setAdditionalNameProperties(prop);
        String objectName = ClientSideJMXUtility.makeObjectNameFromMap(prop, parentKeyMap);
        return new ObjectName(objectName);
    }

    protected abstract void setAdditionalNameProperties(Map map);

    public J2EEManagedObject createMBean(String mBeanName, String type, ObjectName parent,
                                         String[] parentKeyMap, String jeusType) throws InstanceAlreadyExistsException {
        return createMBean(mBeanName, null, null, type, parent, parentKeyMap, jeusType);
    }

    public J2EEManagedObject createMBean(String mBeanName, String packagedTime, String version,
                                         String type, ObjectName parent, String[] parentKeyMap,
                                         String jeusType) throws InstanceAlreadyExistsException {
        // Set before registering because postRegister, called inside registerMBean, uses it to
        // attach this object to its parent.
        parentObjectName = parent;
        ObjectName objectName;
        try {
            // This local shadows the mbs field; the field is assigned later by preRegister.
            MBeanServer mbs = JeusJMXPropertyValues.mBeanServer;
            objectName = buildObjectName(mBeanName, packagedTime, version, type, parent, parentKeyMap, jeusType);
            if (logger.isLoggable(JeusMessage_JMX.JMX_11_LEVEL))
                logger.log(JeusMessage_JMX.JMX_11_LEVEL, JeusMessage_JMX.JMX_11, getCannonicalName(objectName));
            // registerMBean calls preRegister and postRegister on this object, so name fields, the
            // parent link and permissions exist once it returns.
            mbs.registerMBean(this, objectName);
            refreshMonitoring();
        } catch (InstanceAlreadyExistsException already) {
            throw already;
        } catch (Throwable th) {
            if (th instanceof RuntimeException)
                throw (RuntimeException) th;
            throw new JeusRuntimeException(JeusMessage_JMX.JMX_14, th);
        }
        return this;
    }

    private ObjectName buildObjectName(String mBeanName, String packagedTime, String version,
                                       String type, ObjectName parent, String[] parentKeyMap, String jeusType)
            throws MalformedObjectNameException {
        return buildName(mBeanName, packagedTime, version, type, parent, parentKeyMap, jeusType);
    }

    /**
     * Registers this MBean, replacing any MBean already registered under the same object name.
     *
     * @param mBeanName            MBeanName
     * @param type                 Type of MBean
     * @param parent               Its parent
     * @param parentKeyMap         Parent key which is used to create ObjectName of Child
     * @param jeusType             JeusType
     * @return this object
     * @throws InstanceAlreadyExistsException declared for callers; an existing registration is replaced instead
     */
    public J2EEManagedObject reCreateMBean(String mBeanName, String type, ObjectName parent,
                                           String[] parentKeyMap, String jeusType) throws InstanceAlreadyExistsException {
        // Same name building as createMBean but with no package time or version, and without the
        // refreshMonitoring call.
        parentObjectName = parent;
        ObjectName objectName = null;
        MBeanServer mbs = null;
        try {
            objectName = buildObjectName(mBeanName, null, null, type, parent, parentKeyMap, jeusType);
            mbs = JeusJMXPropertyValues.mBeanServer;
            if (logger.isLoggable(JeusMessage_JMX.JMX_11_LEVEL))
                logger.log(JeusMessage_JMX.JMX_11_LEVEL, JeusMessage_JMX.JMX_11, objectName);
            mbs.registerMBean(this, objectName);
        } catch (InstanceAlreadyExistsException already) {
            // On a clash the MBean already under this name is unregistered first, which runs its
            // own deregistration callbacks, and then this object takes the name.
            try {
                mbs.unregisterMBean(objectName);
                mbs.registerMBean(this, objectName);
            } catch (Throwable e) {
                throw new JeusRuntimeException(JeusMessage_JMX.JMX_14, e);
            }
        } catch (Throwable e) {
            throw new JeusRuntimeException(JeusMessage_JMX.JMX_14, e);
        }
        return this;
    }

    // MBeanRegistration
    /////////////////////////////////////////////////////////////////////////
    public final ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {
        // Recording the server here is what makes isDestroyed false; postDeregister clears it
        // again.
        mbs = server;
        // This class never chooses its own name, so registering with a null name is rejected.
        if (name == null) {
            throw new JeusRuntimeException(JeusMessage_JMX.JMX_15);
        }

        myName = name.getCanonicalName();
        myObjectName = name;

        myNameString = name.getKeyProperty("name");
        j2eeTypeString = name.getKeyProperty("j2eeType");
        jeusTypeString = name.getKeyProperty("jeusType");

        // Runs after the name fields are set, so preCreation may read myObjectName and the three
        // name strings.
        preCreation();
        // The supplied name is returned unchanged, so it is the name the MBean is registered
        // under.
        return myObjectName;
    }

    /**
     * Pre creation method
     *
     * @throws Exception if an error occurs
     */
    protected abstract void preCreation()
            throws Exception;

    public final void postRegister(Boolean pRegistrationDone) {
        try {
            // Only a completed registration is announced to the parent; postCreation still runs
            // when registration failed.
            if (pRegistrationDone)
                addChildToParent(myObjectName);

            postCreation(pRegistrationDone);
            // Permissions are built after postCreation, so postCreation cannot rely on any
            // permission field; checked failures here are wrapped in JeusRuntimeException.
            permissionName = initPermissionName();
            makePermissions();
        } catch (Exception ex) {
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new JeusRuntimeException(ex);
        }
    }

    protected abstract String initPermissionName()
            throws JMXManagerException;

    protected void makePermissions() {
        // readPropertiesPermission is built for every object; the rest depend on the capability
        // checks.
        readPropertiesPermission = PermissionMaker.makeResourcePermission(permissionName, "read_properties");
        if (isstateManageable()) {
            startPermission = PermissionMaker.makeResourcePermission(permissionName, "start");
            stopPermission = PermissionMaker.makeResourcePermission(permissionName, "stop");
            startRecursivePermission = PermissionMaker.makeResourcePermission(permissionName, "startRecursive");
            getstatePermission = PermissionMaker.makeResourcePermission(permissionName, "getstate");
            getstartTimePermission = PermissionMaker.makeResourcePermission(permissionName, "getstartTime");
        }
        if (iseventProvider()) {
            addListenerPermission = PermissionMaker.makeResourcePermission(permissionName, "addNotificationListener");
            removeListenerPermission = PermissionMaker.makeResourcePermission(permissionName, "remnNotificationListener");
        }
        if (isstatisticsProvider()) {
            getstatsPermission = PermissionMaker.makeResourcePermission(permissionName, "getstats");
        }
    }

    private void addChildToParent(ObjectName child) {
        // Objects without a parent are roots and register with nobody.
        if (null == parentObjectName) {
            return;
        }

        // Server objects and JeusManager objects are never added to their parent, even when one is
        // set.
        if ("J2EEServer".equals(j2eeTypeString) || "JeusManager".equals(jeusTypeString))
            return;

        try {
            // log in with the code subject so the parent's addChild can be invoked
            SecurityCommonService.loginCodeSubject();
        } catch (Throwable e) {
            // A failed login is only logged; the addChild call is still attempted.
            if (logger.isLoggable(JeusMessage_JMX._75_LEVEL))
                logger.log(JeusMessage_JMX._75_LEVEL, JeusMessage_JMX._75, e);
        }
        try {
            // The parent is reached through a MEJB connection rather than the local server field,
            // invoking its addChild(ObjectName) operation.
            getMBeanServerConnection().invoke(parentObjectName, "addChild", new Object[]{child},
                    new String[]{ObjectName.class.getName()});
        } catch (Exception e) {
            throw new JeusRuntimeException(
                    JeusMessage_JMX.JMX_16, new String[]{parentObjectName.toString(), child.toString()}, e);
        } finally {
            // Logout runs whether the invoke succeeded or not, and its own failures are ignored.
            try {
                SecurityCommonService.logout();
            } catch (Throwable ignored) {
            }
        }
    }

    public static MBeanServerConnection getMBeanServerConnection()
            throws JMXManagerException {
        try {
            // The code subject is logged in only to obtain it; logout returns it and it travels in
            // the connection environment under "jeus.subject". Every call builds a new connection.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            Subject codeSubject = SecurityCommonService.logout(); // logout returns the logged-in code subject
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put("jeus.subject", codeSubject);

            return MEJBUtility.getMEJBUtility(env);
        } catch (Exception e) {
            throw new JMXManagerException("Failed to get a MBeanServerConnection.", e);
        }
    }

    public final void preDeregister()
            throws Exception {
        // Subclass cleanup runs before any child is unregistered.
        preDestruction();

        //  Unregister your all children
        ObjectName[] names = children.keySet().toArray(new ObjectName[children.size()]);
        // The keys are copied to an array first because unregistering a child triggers its
        // removeChildFromParent, which calls removeChild here and shrinks the table during the
        // loop.
        for (ObjectName child : names) {
            try {
                // Each child failure is only logged, so one bad child does not stop the others
                // from being unregistered.
                getMBeanServerConnection().unregisterMBean(child);
            } catch (Exception ex) {
                if (logger.isLoggable(JeusMessage_JMX.JMX_17_LEVEL)) {
                    logger.log(JeusMessage_JMX.JMX_17_LEVEL, JeusMessage_JMX.JMX_17, child, ex);
                }
            }
        }
        try {
            // A failure to detach from the parent is logged, and deregistration of this object
            // still goes ahead.
            removeChildFromParent(myObjectName);
        } catch (Exception ex) {
            if (logger.isLoggable(JeusMessage_JMX.JMX_18_LEVEL)) {
                logger.log(JeusMessage_JMX.JMX_18_LEVEL, JeusMessage_JMX.JMX_18, myObjectName, ex);
            }
        }
    }

    /**
     * Does nothing if there is no parent or this object is a J2EEServer.
     */
    private void removeChildFromParent(ObjectName objectName)
            throws IOException, ReflectionException, InstanceNotFoundException,
            MBeanException {
        // Unlike addChildToParent, only J2EEServer objects are excluded here; JeusManager objects
        // still call removeChild.
        if (parentObjectName == null || j2eeTypeString.equals("J2EEServer"))
            return;
        try {
            getMBeanServerConnection().invoke(parentObjectName, "removeChild",
                    new Object[]{objectName},
                    new String[]{ObjectName.class.getName()});
        } catch (IOException ex) {
            // Only IOException is logged here; the other exceptions reach preDeregister, which
            // logs them.
            if (logger.isLoggable(JeusMessage_JMX._240_LEVEL)) {
                logger.log(JeusMessage_JMX._240_LEVEL, JeusMessage_JMX._240, parentObjectName, ex);
            }
        }
    }

    protected abstract void postCreation(boolean registrationDone)
            throws Exception;

    protected abstract void preDestruction()
            throws Exception;

    public void postDeregister() {
        // Clearing the server makes isDestroyed return true and turns destroyMBean into a no-op.
        mbs = null;
    }

    /////////////////////////////////////////////////////////////////////////////////////

    protected Notification getNotificationObject(String event,
                                                 ObjectName source, String message, Serializable userData) {
        long timeStamp = System.currentTimeMillis();
        long sequence;
        // The increment is done under the lock so that two concurrent notifications never share a
        // sequence number.
        synchronized (sequenceSync) {
            sequence = sequenceNumber++;
        }
        Notification notification = new J2eeNotificationImpl(event, source, sequence, timeStamp, message);
        // userData is attached only when given; the source is whatever name the caller passes.
        if (userData != null)
            notification.setUserData(userData);
        return notification;
    }

    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter, Object handback)
            throws IllegalArgumentException {
        // Each listener operation is checked against a permission built in makePermissions before
        // it is handed to the delegate.
        SecurityCommonService.checkPermissionWithRuntimeException(addListenerPermission);
        notificationDelegate.addNotificationListener(listener, filter, handback);
    }

    public void removeNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException {
        SecurityCommonService.checkPermissionWithRuntimeException(removeListenerPermission);
        notificationDelegate.removeNotificationListener(listener);
    }

    public void removeNotificationListener(NotificationListener listener,
                                           NotificationFilter filter, Object handback)
            throws ListenerNotFoundException {
        SecurityCommonService.checkPermissionWithRuntimeException(removeListenerPermission);
        notificationDelegate.removeNotificationListener(listener, filter, handback);
    }

    public void sendNotification(String event, String message, Serializable userData) {
        // The source is this object's registered name, which is null before registration.
        Notification notification =
                getNotificationObject(event, myObjectName, message, userData);
        notificationDelegate.sendNotification(notification);
    }

    public boolean isDestroyed() {
        // Also true before registration, since mbs is set only in preRegister.
        return mbs == null;
    }

    public void destroyMBean() {
        try {
            // The field is read once so that the null check and the unregister call use the same
            // server reference.
            MBeanServer mbeanServer = mbs;
            if (mbeanServer != null && myObjectName != null) {
                if (logger.isLoggable(JeusMessage_JMX.JMX_19_LEVEL)) {
                    logger.log(JeusMessage_JMX.JMX_19_LEVEL, JeusMessage_JMX.JMX_19, getCannonicalName(myObjectName));
                }
                mbeanServer.unregisterMBean(myObjectName);
            }
        } catch (InstanceNotFoundException ife) {
            /**
             * If MBean is already unregistered by other MBean, ignore this
             * exception.
             */
        } catch (Exception e) {
            // Failures other than a missing registration are logged, not thrown, so callers of
            // destroyMBean never see them.
            logger.log(JeusMessage_JMX.JMX_20_LEVEL, JeusMessage_JMX.JMX_20, getCannonicalName(myObjectName), e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Implementation for StateManageable
    // States: 0 STARTING, 1 RUNNING, 2 STOPPING, 3 STOPPED, 4 FAILED
    /////////////////////////////////////////////////////////////////////////////////////
    public int getstate() {
        SecurityCommonService.checkPermissionWithRuntimeException(getstatePermission);
        return state;
    }

    public long getstartTime() {
        SecurityCommonService.checkPermissionWithRuntimeException(getstartTimePermission);
        // Returns the construction time (see startTime), guarded by getstartTimePermission.
        return startTime;
    }

    public void setStart(String message, Serializable userData) {
        /**
         * Now only FAILED and STOP state can call start() method
         */
        if (state != StateManageable.STOPPED && state != StateManageable.FAILED)
            throw new JeusRuntimeException(
                    JeusMessage_JMX.JMX_21, new String[]{StateManageable.eventType[state], getCannonicalName(myObjectName)});
        // The state changes before the notification is sent, so listeners that read the state see
        // STARTING.
        setState(StateManageable.STARTING);
        sendNotification("j2ee.state.starting", message, userData);
    }

    public void setStopping(String message, Serializable userData) throws JMXManagerException {
        // Stopping is allowed from RUNNING, STARTING or FAILED; a STOPPED or STOPPING object gets
        // a JMXManagerException.
        if (state != StateManageable.RUNNING && state != StateManageable.STARTING && state != StateManageable.FAILED)
            throw new JMXManagerException(
                    JeusMessage_JMX.JMX_22,
                    new String[]{StateManageable.eventType[state], getCannonicalName(myObjectName)});
        setState(StateManageable.STOPPING);
        sendNotification("j2ee.state.stopping", message, userData);
    }

    public void stop() throws Exception {
        // The permission check comes first, before any connection is made or the state changes.
        SecurityCommonService.checkPermissionWithCodeSubject(stopPermission);
        boolean refused = false;
        try {
            // The connection is fetched before the state changes, so a failure there marks the
            // object FAILED while it is still in its old state; a stop that setStopping refuses
            // leaves the state as it is.
            MBeanServerConnection mejbUtility = getMBeanServerConnection();
            refused = true;
            setStopping(null, null);
            refused = false;
            preStop();

            // Children are stopped after preStop and before postStop; only those currently RUNNING
            // or STARTING receive "stop", so stopped or failed children are skipped.
            ObjectName[] objectNames = getStateManageableChildren();
            for (ObjectName j2eeSrvMoMBean : objectNames) {
                int serverState = (Integer)
                        mejbUtility.getAttribute(j2eeSrvMoMBean, "state");
                if (serverState == StateManageable.RUNNING || serverState == StateManageable.STARTING)
                    mejbUtility.invoke(j2eeSrvMoMBean, "stop", dummyParam, dummySignature);
            }
            postStop();
            setStopped(null, null);
        } catch (Exception e) {
            if (!refused)
                setFailed(null, null);
            throw e;
        } finally {
            // The finally block always logs out, whether the stop succeeded, was refused or
            // failed.
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    public ObjectName[] getStateManageableChildren() {
        // Returning a copy lets callers iterate while addChild or removeChild change the
        // underlying Vector.
        return stateManageableList.toArray(new ObjectName[stateManageableList.size()]);
    }

    public void addChild(ObjectName pChild) {
        // Called remotely by a child's addChildToParent; the proxy is stored first, so if reading
        // "stateManageable" fails the child stays in children but is never cascaded to.
        try {
            children.put(pChild, ClientSideJMXUtility.getProxy(
                    getMBeanServerConnection(), pChild, J2EEManagedObjectMBean.class, false));

            boolean isStateManageable = (Boolean)
                    getMBeanServerConnection().getAttribute(pChild, "stateManageable");

            if (isStateManageable)
                stateManageableList.add(pChild);
        } catch (Throwable e) {
            // Any failure is only logged, so the child's registration is not rolled back.
            logger.log(JeusMessage_JMX.JMX_14_LEVEL, JeusMessage_JMX.JMX_14, e);
        }
    }

    public void removeChild(ObjectName pChild) {
        // Called by a child during its deregistration; removing a name that was never added
        // changes nothing.
        children.remove(pChild);

        if (stateManageableList.contains(pChild))
            stateManageableList.remove(pChild);
    }

    /**
     * post stop method is called from stop()
     *
     * @throws Exception if an error occurs
     * @see StateManageable#stop()
     */
    protected abstract void postStop()
            throws Exception;

    /**
     * pre stop method is called from stop()
     *
     * @throws Exception if an error occurs
     * @see StateManageable#stop()
     */
    protected abstract void preStop()
            throws Exception;

    public void start() throws Exception {
        SecurityCommonService.checkPermissionWithCodeSubject(startPermission);
        boolean accepted = false;
        try {
            // setStart throws if the state is not STOPPED or FAILED; the object then keeps its
            // state, and only a failure after it marks this object FAILED.
            setStart(null, null);
            accepted = true;
            // preStart and postStart run back to back; only startRecursive places work between
            // them.
            preStart();
            postStart();
            setRunning(null, null);
        } catch (Exception e) {
            if (accepted)
                setFailed(null, null);
            throw e;
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * post start method is called from start()
     *
     * @throws Exception if an error occurs
     * @see StateManageable#start()
     */
    protected abstract void postStart()
            throws Exception;

    /**
     * pre start method is called from start()
     *
     * @throws Exception if an error occurs
     * @see StateManageable#start()
     */
    protected abstract void preStart()
            throws Exception;

    /**
     * setRunning, setFailed and setStopped do not check the current state, unlike setStart and
     * setStopping.
     */
    public void setRunning(String message, Serializable userData) {
        setState(StateManageable.RUNNING);
        sendNotification("j2ee.state.running", message, userData);
    }

    public void setFailed(String message, Serializable userData) {
        setState(StateManageable.FAILED);
        sendNotification("j2ee.state.failed", message, userData);
    }

    public void startRecursive() throws Exception {
        // Follows the same pattern as stop: the connection is fetched while refused is false, so a
        // failure there marks this object FAILED, while a refusal by setStart leaves the state
        // untouched.
        SecurityCommonService.checkPermissionWithCodeSubject(startRecursivePermission);
        boolean refused = false;
        try {
            MBeanServerConnection mejbUtility = getMBeanServerConnection();
            refused = true;
            setStart(null, null);
            refused = false;
            preStart();
            // Between preStart and postStart, only children in STOPPED or FAILED receive
            // "startRecursive", so the cascade reaches the whole state-manageable subtree.
            ObjectName[] objectNames = getStateManageableChildren();
            for (ObjectName j2eeSrvMoMBean : objectNames) {
                int serverState = (Integer)
                        mejbUtility.getAttribute(j2eeSrvMoMBean, "state");
                if (serverState == StateManageable.STOPPED || serverState == StateManageable.FAILED)
                    mejbUtility.invoke(j2eeSrvMoMBean,
                            "startRecursive", dummyParam, dummySignature);
            }
            postStart();
            setRunning(null, null);
        } catch (Exception e) {
            if (!refused)
                setFailed(null, null);
            throw e;
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    public void setStopped(String message, Serializable userData) {
        setState(StateManageable.STOPPED);
        sendNotification("j2ee.state.stopped", message, userData);
    }

    private void setState(int state) {
        // The state is written before logging; since the field is volatile, readers on other
        // threads see the new value.
        this.state = state;
        if (logger.isLoggable(JeusMessage_JMX._79_LEVEL))
            logger.log(JeusMessage_JMX._79_LEVEL, JeusMessage_JMX._79, new Object[] {getStateString(state), getCannonicalName(myObjectName)});
    }

    private String getStateString(int state) {
        // Values outside 0..4 are logged as "unknown state n" instead of failing on the array
        // index.
        if (state >= 0 && state < STATE_STRING.length)
            return STATE_STRING[state];
        else
            return "unknown state " + state;
    }

    private String getCannonicalName(ObjectName objectName) {
        // Gives log and exception messages "null" for an object that has not yet been registered.
        if (objectName == null)
            return "null";
        return objectName.toString();
    }

    private String getSimpleName(ObjectName objectName) {
        String key = objectName.getKeyProperty("jeusType");
        return key == null ? objectName.getKeyProperty("j2eeType") + "=" + objectName.getKeyProperty("name")
                : key + "=" + objectName.getKeyProperty("name");
    }

    protected NotificationBroadcasterSupport getNotificationBroadcasterSupport() {
        return notificationDelegate;
    }

    protected MBeanServer getRegisteredMBeanServer() {
        return mbs;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Managed Object
    /////////////////////////////////////////////////////////////////////////////////

    public String getPermissionName() {
        return permissionName;
    }

    public String getJ2EEType() {
        // myObjectName must be set by preRegister before this call; it is null until then.
        return myObjectName.getKeyProperty("j2eeType");
    }

    public String getJeusType() {
        return myObjectName.getKeyProperty("jeusType");
    }

    protected void setMonitorList(List monitorList) {
        // A null list resets to the empty handler array; every element must be a MonitorHandler,
        // or toArray throws ArrayStoreException.
        if (monitorList == null)
            this.monitorList = MonitorHandler.EMPTY_HANDLERS;
        else
            this.monitorList = (MonitorHandler[]) monitorList.toArray(new MonitorHandler[monitorList.size()]);
    }

    public MonitorHandler getMonitorHandler(String warningKey, String fatalKey, DataProvider provider) {
        // Constraints are looked up by this object's name; with no constraints, or neither key
        // present, the result is null.
        Properties p = TroubleMonitorDescriptor.getConstraints(myObjectName);
        if (p != null) {
            String warningRatio = null;
            String fatalRatio = null;
            if (warningKey != null)
                warningRatio = p.getProperty(warningKey);
            if (fatalKey != null)
                fatalRatio = p.getProperty(fatalKey);
            // A handler is built when at least one key has a value; e.g. only warningKey set gives
            // a handler with just the warning value applied.
            if (warningRatio != null || fatalRatio != null) {
                MonitorHandler activeTroubleHandler = new RatioMonitorHandler(warningKey, fatalKey, provider);
                if (warningRatio != null)
                    activeTroubleHandler.setWarningValue(warningRatio);
                if (fatalRatio != null)
                    activeTroubleHandler.setFatalValue(fatalRatio);
                return activeTroubleHandler;
            }
        }
        return null;
    }

    protected String initDefaultPermission() {
        // default name
        // perm name of parent + ".name"
        J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName,
                J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + myNameString;
    }

    protected List addHandler(List monitorList, String warningKey, String fatalKey, DataProvider provider) {
        // The list is created lazily; callers must keep the returned list, which stays null when
        // no handler was made and none was passed in.
        MonitorHandler handler = getMonitorHandler(warningKey, fatalKey, provider);
        if (handler != null) {
            if (monitorList == null)
                monitorList = new ArrayList();
            monitorList.add(handler);
        }
        return monitorList;
    }

    protected static Hashtable getObjectNameKeyTable(ObjectName objName, String[] parentKeyMap,
                                                     String name, String j2eeType, String jeusType) {
        Hashtable keyTable = new Hashtable();
        // Each key must be a key property of objName or equal its own j2eeType or jeusType, in
        // which case objName's name is used; e.g. key "J2EEServer" on
        // "j2eeType=J2EEServer,name=s1" gives s1. Any other key throws.
        for (String s : parentKeyMap) {
            String value = objName.getKeyProperty(s);
            if (value != null)
                keyTable.put(s, value);
            else if (s.equals(objName.getKeyProperty("j2eeType")) || s.equals(objName.getKeyProperty("jeusType")))
                keyTable.put(s, objName.getKeyProperty("name"));
            else
                throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMX._241, objName, s));
        }
        // Hashtable rejects null values, so objName must carry JMXManager, and j2eeType, jeusType
        // and name must all be non-null.
        keyTable.put("JMXManager", objName.getKeyProperty("JMXManager"));
        keyTable.put("j2eeType", j2eeType);
        keyTable.put("jeusType", jeusType);
        keyTable.put("name", name);
        return keyTable;
    }

}
