/*
 * Holds a value with a fixed lifetime. init turns the lifetime into an absolute deadline,
 * isCurrent reports whether that deadline is still ahead, and refresh never extends it.
 */
package jeus.security.resource;

import jeus.security.util.TimedEntry;

public class DefaultTimedEntry implements TimedEntry {

  long expirationTime;

  long lastAccessTime;

  Object value;

  DefaultTimedEntry(long lifetime, Object value) {
    this.expirationTime = lifetime;
    this.value = value;
  }

  /**
   * Stores the deadline (lifetime plus now) in lastAccessTime. Before init it is 0, so any
   * positive now counts as not current.
   */
  public void init(long now) {
    this.lastAccessTime = this.expirationTime + now;
  }

  public boolean isCurrent(long now) {
    return (this.lastAccessTime > now);
  }

  public boolean refresh() {
    return false;
  }

  public void destroy() {
  }

  public Object getValue() {
    return value;
  }

}
