/*
 * Privileged action reading a system property through Boolean.getBoolean, true only when it equals
 * "true" ignoring case.
 */
package jeus.security.util;

import java.security.PrivilegedAction;

public class GetBooleanAction implements PrivilegedAction<Boolean> {

  private String theProp;

  public GetBooleanAction(String prop) {
    theProp = prop;
  }

  @Override
  public Boolean run() {
    return Boolean.getBoolean(theProp);
  }
}
