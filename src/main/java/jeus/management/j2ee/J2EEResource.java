/*
 * Abstract base for resource MBeans, built with or without a parent ObjectName, inheriting the
 * empty support hooks.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;

public abstract class J2EEResource extends J2EEManagedObjectSupport implements J2EEResourceMBean {

  public J2EEResource() {
    super();
  }

  public J2EEResource(ObjectName parent) {
    super(parent);
  }

}
