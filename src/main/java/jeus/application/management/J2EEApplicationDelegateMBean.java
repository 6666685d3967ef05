/*
 * Management interface for the delegate, adding nothing to J2EEApplicationMBean.
 */
package jeus.application.management;

import jeus.management.j2ee.J2EEApplicationMBean;

public interface J2EEApplicationDelegateMBean extends J2EEApplicationMBean { }
