/*
 * Represents a deployed stateful session bean as a managed object. The factory wraps the target
 * and registers it with its application time. The constructor installs stateful statistics into
 * the inherited stat field.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.StatefulSessionBeanStatsHolder;

public class StatefulSessionBean extends SessionBean implements StatefulSessionBeanMBean {
    public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        StatefulSessionBean object = new StatefulSessionBean(parent, target);
        // The null third argument and the application time go straight to the inherited
        // createMBean.
        return object.createMBean(mBeanName, applicationTime, null, J2EE_TYPE, parent, parentKeyMap, null);
    }

    String ejbType = null;

    public StatefulSessionBean(ObjectName parent, Object _target) {
        super(parent, _target);
        stat = new StatefulSessionBeanStatsHolder();
    }
}
