/*
 * Serializable holder for an absolute expiry instant in milliseconds, which is compared against
 * System.currentTimeMillis.
 */
package jeus.security.resource;

import java.io.Serializable;


public class ExpiryTime implements Serializable {


  static final long serialVersionUID = 1254173811802037913L;

  private long expires;

  public ExpiryTime(long expires) {
    this.expires = expires;
  }

  public long getExpiryTime() {
    return this.expires;
  }

  public boolean equals(Object another) {
    if ((another == null) || !(another instanceof ExpiryTime))
      return false;

    return (expires == ((ExpiryTime) another).expires);
  }

  public int hashCode() {
    // Keeps only the low 32 bits of the instant; equal instants still give equal hashes.
    return (int) expires;
  }

  /**
   * The entry counts as expired from the exact instant onward: with expires at 1000, a clock
   * reading of 1000 already returns true.
   */
  public boolean hasExpired() {
    return (System.currentTimeMillis() >= getExpiryTime());
  }

}
