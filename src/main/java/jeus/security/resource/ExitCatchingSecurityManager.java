/*
 * Security manager that allows System.exit only when the inherited exit check passes and
 * SecurityCommonService.checkCodeSubject does not throw. A SecurityRuntimeException from that
 * check is turned into a SecurityException, which stops the exit; all other checks are inherited
 * unchanged.
 */
package jeus.security.resource;

import jeus.security.base.SecurityCommonService;
import jeus.security.spi.SecurityRuntimeException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class ExitCatchingSecurityManager extends SecurityManager {

  public ExitCatchingSecurityManager() {
  }

  public void checkExit(int status) {
    super.checkExit(status);

    try {
      SecurityCommonService.checkCodeSubject();
    } catch (SecurityRuntimeException ex) {
      throw new SecurityException(ErrorMsgManager
          .getErrorStringMessage(JeusMessage_Security_Exception._93));
    }
  }
}
