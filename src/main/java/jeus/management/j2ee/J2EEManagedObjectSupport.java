/*
 * Supplies empty bodies for the creation, start, stop, destruction, naming and monitoring hooks,
 * so concrete managed objects override only the ones they need. Its constructors pass the parent
 * name or notification support straight to the superclass.
 */
package jeus.management.j2ee;

import java.util.Map;

import javax.management.ObjectName;

import jeus.management.enterprise.support.NotificationBroadcasterSupport;

public abstract class J2EEManagedObjectSupport extends J2EEManagedObject {

  public J2EEManagedObjectSupport() {
  }

  public J2EEManagedObjectSupport(ObjectName parent) {
    super(parent);
  }

  public J2EEManagedObjectSupport(NotificationBroadcasterSupport notifSupport) {
    super(notifSupport);
  }

  /**
   * Monitoring constraints are not refreshed unless a subclass overrides this.
   */
  @Override
public void refreshMonitoring() {
  }

  /**
   * Adds no extra ObjectName keys unless a subclass overrides it.
   */
  protected void setAdditionalNameProperties(Map props) {
  }

  protected void preCreation() throws Exception {
  }

  protected void postCreation(boolean pRegistrationDone) throws Exception {
  }

  protected void preDestruction() {
  }

  protected void postStop() throws Exception {
  }

  protected void preStop() throws Exception {
  }

  protected void postStart() throws Exception {
  }

  protected void preStart() throws Exception {
  }

}
