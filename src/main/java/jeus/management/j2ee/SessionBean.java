/*
 * Abstract base that passes the parent and target of every session bean kind to EJB.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;

public abstract class SessionBean extends EJB implements SessionBeanMBean {
    public SessionBean(ObjectName parent, Object _target) {
        super(parent, _target);
    }
}
