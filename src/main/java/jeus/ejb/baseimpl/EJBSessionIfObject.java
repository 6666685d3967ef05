/*
 * Adds a session ID and an activate/deactivate lifecycle to the EJB interface-object contract.
 */
package jeus.ejb.baseimpl;

import jeus.ejb.container3.SessionContainer;

public interface EJBSessionIfObject extends EJBIfObject {
      public String _getSessionID();

      /**
       * Expects a non-null container and session ID, as the handler's assertion requires.
       */
      public void _activate(SessionContainer container, String sessionID);

      public void _deactivate();
}
