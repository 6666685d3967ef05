package jeus.security.spi;

import jeus.util.JeusRuntimeException;

/**
 * Unchecked exception for errors raised by the Security runtime.
 */
public class SecurityRuntimeException extends JeusRuntimeException {

  /**
   * {@link JeusRuntimeException#JeusRuntimeException(Throwable)}.
   */
  public SecurityRuntimeException(Throwable cause) {
    // All constructors only pass their arguments to JeusRuntimeException; the messageCode forms
    // take a message code with optional arguments.
    super(cause);
  }

  /**
   * {@link JeusRuntimeException#JeusRuntimeException(int, String[], Throwable)}.
   */
  public SecurityRuntimeException(int messageCode, String[] messageArgs, Throwable cause) {
    // messageArgs fills in the message selected by messageCode.
    super(messageCode, messageArgs, cause);
  }

  /**
   * {@link JeusRuntimeException#JeusRuntimeException(int, Throwable)}.
   */
  public SecurityRuntimeException(int messageCode, Throwable cause) {
    super(messageCode, cause);
  }

  /**
   * {@link JeusRuntimeException#JeusRuntimeException(String)}.
   */
  public SecurityRuntimeException(String msg) {
    super(msg);
  }

  /**
   * {@link JeusRuntimeException#JeusRuntimeException(String, Throwable)}.
   */
  public SecurityRuntimeException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
