package jeus.security.spi;

import java.security.Permission;
import java.security.Principal;

import javax.security.auth.callback.CallbackHandler;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Provides a unified way to log in, log out and check permissions.
 * The static methods delegate to <code> SecurityCommonService </code>;
 * implementations of this service supply the <code> do* </code> methods.
 */
public abstract class LoginService extends Service {
  /**
   * A CallbackHandler to be used when this service requires a {@link javax.security.auth.callback.CallbackHandler}
   * when using JAAS.
   */
  protected CallbackHandler jaasCallbackHandler;

  /**
   * Performs the default login for the current thread.
   */
  public static void login() throws ServiceException, SecurityException {
    // A null Subject asks SecurityCommonService for the default login of the current thread.
    SecurityCommonService.loginDefault(null);
  }

  /**
   * Login into the given domain. Currently performs no operation.
   *
   * @param domainName the domain name of the login target
   */
  public static void login(String domainName) throws ServiceException, SecurityException {
  }

  /**
   * Performs a login operation with the <code> Subject </code> entered in the parameter.
   *
   * @param subject The Subject to log in.
   */
  public static void login(Subject subject) throws ServiceException, SecurityException {
    SecurityCommonService.loginDefault(subject);
  }

  /**
   * Performs a login operation with the {@link Subject} entered in the Parameter.
   *
   * @param subject The Subject to log in.
   * @param trusted whether the Subject is trusted
   */
  public static void login(Subject subject, boolean trusted) throws ServiceException, SecurityException {
    // With trusted true, the Subject is passed on as already trusted.
    SecurityCommonService.loginDefault(subject, trusted);
  }

  /**
   * Implementer of {@link #login}
   */
  protected abstract void doLogin() throws ServiceException, SecurityException;

  /**
   * Called with trusted true for a Subject that needs no further authentication.
   */
  protected abstract void doLogin(Subject subject, boolean trusted) throws ServiceException, SecurityException;

  /**
   * @param domainName logging in domain
   */
  protected abstract void doLogin(Subject subject, boolean trusted, String domainName) throws
      ServiceException,
      SecurityException;

  /**
   * Logs in with a <code> Subject </code> instance that is assumed to be
   * authenticated.
   *
   * @param subject         Target login <code> Subject </code>
   */
  protected abstract void doForceLogin(Subject subject) throws ServiceException;

  /**
   * Logout
   *
   * @return <code> Subject </code>
   */
  protected abstract Subject doLogout() throws ServiceException;

  /**
   * Clears the Subject stack kept in the <code> Thread </code>.
   */
  protected abstract void doClearSubjectStack() throws ServiceException;

  /**
   * Expected to throw SecurityException when perm is not granted in the domain.
   */
  protected abstract void doCheckPermission(String domainName, Permission perm) throws
      ServiceException,
      SecurityException;

  /**
   * Final so that every implementation registers under LoginService as its service type.
   */
  public final Class getType() {
    return LoginService.class;
  }

  public static Principal getCurrentPrincipal() {
    return SecurityCommonService.getCurrentPrincipal();
  }

  public static Subject getCurrentSubject() {
    return SecurityCommonService.getCurrentSubject();
  }

  public abstract Subject doGetCurrentSubject() throws ServiceException;

  public static Subject getLatestUserSubject() {
    return SecurityCommonService.getLatestUserSubject();
  }

  public abstract Subject doGetLatestUserSubject() throws ServiceException;

  /**
   * Logs in the <strong>codesubject</strong> of the given domain.
   */
  public static void loginCodeSubject(String domainName) throws ServiceException, SecurityException {
    SecurityCommonService.loginCodeSubject(domainName);
  }

  /**
   * Only the domain name of the given Subject is used; a null Subject throws NullPointerException.
   */
  public static void loginCodeSubject(Subject codeSubject) throws ServiceException, SecurityException {
    SecurityCommonService.loginCodeSubject(codeSubject.getDomainName());
  }

  /**
   * Logs in the <strong>codesubject</strong>.
   */
  public static void loginCodeSubject() throws ServiceException, SecurityException {
    SecurityCommonService.loginCodeSubject();
  }

  public static void loginAnonymousSubject(String domainName) throws ServiceException, SecurityException {
    SecurityCommonService.loginAnonymousSubject(domainName);
  }

  /**
   * As with loginCodeSubject(Subject), only the domain name is read, and a null argument throws
   * NullPointerException.
   */
  public static void loginAnonymousSubject(Subject anonymousSubject) throws ServiceException,
      SecurityException {
    SecurityCommonService.loginAnonymousSubject(anonymousSubject.getDomainName());
  }

  public static void loginAnonymousSubject() throws ServiceException, SecurityException {
    SecurityCommonService.loginAnonymousSubject();
  }

  /**
   * Returns the Subject that was logged out.
   */
  public static Subject logout() throws ServiceException, SecurityException {
    return SecurityCommonService.logout();
  }

  /**
   * Clears the Subject stack kept in the <code> Thread </code>.
   */
  public static void clearSubjectStack() throws ServiceException, SecurityException {
    SecurityCommonService.clearSubjectStack();
  }

  /**
   * Returns the anonymous <code> Subject </code> instance.
   *
   * @return Anonymous <code> Subject </code> instance
   */
  public static Subject getAnonymousSubject() {
    return SecurityCommonService.getAnonymousSubject();
  }

  public static void checkPermission(String domainName, Permission perm) throws
      ServiceException, SecurityException {
    SecurityCommonService.checkPermission(domainName, perm);
  }

  public static void checkPermission(Permission perm) throws ServiceException, SecurityException {
    SecurityCommonService.checkPermission(perm);
  }

  /**
   * Returns the current Subject in serialized byte form.
   */
  public static byte[] getCurrentSubjectSerialized() throws SecurityException, ServiceException {
    return SecurityCommonService.getCurrentSubjectSerialized();
  }

  /**
   * Delegates to SecurityCommonService to check that the current Subject is the codesubject.
   */
  public static void checkCodeSubject() {
    SecurityCommonService.checkCodeSubject();
  }

  public static boolean isCodeSubject() {
    return SecurityCommonService.isCodeSubject();
  }

  /**
   * Inheritable, so a thread started from another starts with its parent's value.
   */
  private static ThreadLocal currentLoginService = new InheritableThreadLocal();
}
