/*
 * Represents a deployed message-driven bean as a managed object. The factory wraps the target and
 * registers it under the MessageDrivenBean type. The constructor installs the message-driven
 * statistics holder into the inherited stat field.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.MessageDrivenBeanStatsHolder;

public class MessageDrivenBean extends EJB implements MessageDrivenBeanMBean {
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        MessageDrivenBean object = new MessageDrivenBean(parent, target);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
    }

    public MessageDrivenBean(ObjectName parent, Object _target) {
        super(parent, _target);
        stat = new MessageDrivenBeanStatsHolder();
    }
}
