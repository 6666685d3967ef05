package jeus.security.spi;

import java.security.SecurityPermission;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.Event;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.util.LoggerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * SecurityInstaller installs and manages the Security framework. Using this
 * class, JEUS Security is initialized.
 */
public abstract class SecurityInstaller extends Service {

  /**
   * Event type to inform of a successful Security installation.
   */
  public static final String SECURITY_INSTALLED_EVENT_TYPE = "security.install.successful";

  /**
   * Event type used to notify an attempt to uninstall Security.
   */
  public static final String SECURITY_UNINSTALL_ATTEMPT_EVENT_TYPE = "security.uninstall.attempt";

  /**
   * Event type for disabling authorization.
   */
  public static final String SECURITY_DISABLE_SECURITY_EVENT_TYPE = "security.disable.authorization";

  /**
   * System property key for specifying <code> SecurityInstaller </code> class
   * implemented by a user.
   */
  public static final String SECURITY_INSTALLER_CLASS_PROPERTY_KEY = "jeus.security.installer.classname";

  /**
   * Used as the value of {@link #SECURITY_INSTALLER_CLASS_PROPERTY_KEY} if the
   * <strong>Server</strong> Security is used.
   */
  public static final String JEUS_SECURITY_DOMAIN_INSTALLER_CLASS = "jeus.security.impl.installer.JeusSecurityDomainInstaller";

  /**
   * Used as the value of {@link #SECURITY_INSTALLER_CLASS_PROPERTY_KEY} if the
   * <strong>Client</strong> Security is used.
   */
  public static final String JEUS_CLIENT_SECURITY_INSTALLER_CLASS = "jeus.security.impl.installer.JeusClientSecurityInstaller";

  /**
   * System property key for the <strong>Global</strong> password required by
   * JEUS.
   */
  public static final String GLOBAL_PASSWORD_PROPERTY_KEY = "jeus.security.globalPassword";

  private static final String DEFAULT_GLOBAL_PASSWORD = "globalpass";

  private static String globalPassword = DEFAULT_GLOBAL_PASSWORD;

  public static String getGlobalPassword() {
    return globalPassword;
  }

  /**
   * SecurityInstaller instance for managing the Security framework.
   */
  private static SecurityInstaller installer;

  /**
   * Environment information to serve as the basis for Security.
   */
  private static Environment theEnvironment = null;

  /**
   * Boolean identifying whether Security is completely disabled.
   */
  private static boolean securityOff = false;

  /**
   * Marks Security as disabled.
   */
  public static void disableSecurity() {
    // There is no matching call that turns Security back on; the flag stays set for the life of
    // the class.
    securityOff = true;
  }

  /**
   * Assumes installSecurity has run; after uninstallSecurity, installer is null.
   */
  public static synchronized void registerMBean(ObjectName parent) {
    installer.doRegisterMBean(parent);
  }

  /**
   * Checks if Security has already been installed.
   *
   * @return boolean If Security has already been installed
   */
  public static boolean isSecurityInstalled() {
    // Security counts as installed only once installSecurity finishes; during installation
    // startTime is -1, so this returns false while the installer is still running.
    return theEnvironment != null && theEnvironment.startTime != -1;
  }

  /**
   * A client installation, or no installation at all, yields false.
   */
  public static boolean isServerSecurityInstalled() {
    if (isSecurityInstalled()) {
      return !theEnvironment.client;
    } else {
      return false;
    }
  }

  /**
   * Returns the {@link Environment} instance to be used by the SecurityInstaller.
   */
  public static Environment getEnvironment() {
    // Lazily creates a client configuration when nothing is installed; this does not set startTime
    // by itself, so it does not mark Security as installed.
    if (theEnvironment == null) {
      theEnvironment = Environment.getBasicLocalAuthClientConfiguration();
    }
    return theEnvironment;
  }

  public final Class getType() {
    return SecurityInstaller.class;
  }

  /**
   * Returns the <strong>default domain name</strong> configured when installing
   * JEUS Security.
   */
  public static String getDefaultDomainName() {
    // Before installation, or after uninstallation, the default application domain name is
    // returned.
    if (theEnvironment == null) {
      return Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
    }
    return theEnvironment.defaultDomainName;
  }

  /**
   * Checks if Security is disabled completely.
   *
   * @return If Security is disabled completely
   */
  public static boolean isSecurityOff() {
    return securityOff;
  }

  static {
    // The system property, when present, replaces the default global password once, at class load.
    String s = System.getProperty(GLOBAL_PASSWORD_PROPERTY_KEY);
    if (s != null) {
      globalPassword = s;
    }
  }

  /**
   * Compares with equals on each entry, so a null entry in env.domains throws.
   */
  private static void addRequiredDomain(String domainName, Environment env) {
    // A missing or empty domain list becomes a one-element list.
    if (env.domains == null || env.domains.length == 0) {
      env.domains = new String[] {domainName};
      return;
    }
    boolean found = false;
    for (int i = 0; i < env.domains.length; i++) {
      if (env.domains[i].equals(domainName)) {
        found = true;
        break;
      }
    }
    // Duplicates are not added; the name is appended at the end only when absent.
    if (!found) {
      Vector<String> v = toVector(env.domains);
      v.add(domainName);
      env.domains = v.toArray(new String[v.size()]);
    }
  }

  private static Vector<String> toVector(String[] objs) {
    Vector<String> result = new Vector<>();
    if (objs != null) {
      Collections.addAll(result, objs);
    }
    return result;
  }

  /**
   * Installs Security. If Security is already installed, a client environment
   * is added to it; otherwise the configured installer is created and run.
   */
  public synchronized static void installSecurity(Environment env) throws ServiceException, SecurityException {
    // A second installation is accepted only for a client environment, which merges its first host
    // and port into the installed one; a second server installation is rejected.
    if (isSecurityInstalled()) {
      if (env.client) {
        addClientSecurity(env);
      } else {
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._104));
      }
      return;
    }

    // Clearing startTime first keeps isSecurityInstalled false for the whole install, even if the
    // passed Environment carries an earlier start time.
    env.startTime = -1;
    theEnvironment = env;

    // The system domain and the default application domain are always added, so the event loop
    // below reaches them even when the configuration lists neither.
    addRequiredDomain("SYSTEM_DOMAIN", theEnvironment);
    addRequiredDomain(Domain.DEFAULT_APPLICATION_DOMAIN_NAME, theEnvironment);

    // Creates the installer instance.
    String installerClassName = null;
    // A class named in the system property overrides both built-in installers, for client and
    // server alike.
    if ((installerClassName = System.getProperty(SECURITY_INSTALLER_CLASS_PROPERTY_KEY)) == null) {
      if (env.client) {
        installerClassName = JEUS_CLIENT_SECURITY_INSTALLER_CLASS;
      } else {
        installerClassName = JEUS_SECURITY_DOMAIN_INSTALLER_CLASS;
      }
    }
    try {
      installer = (SecurityInstaller) Class.forName(installerClassName).newInstance();
    } catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._105), e);
    }

    installer.create();

    // Installs Security.
    installer.doInstallSecurity(theEnvironment);

    // Setting startTime last is what flips isSecurityInstalled to true; if doInstallSecurity
    // throws, theEnvironment stays set with startTime -1 and a later call retries installation.
    theEnvironment.startTime = System.currentTimeMillis();

    // records the known remote security hosts.
    for (int i = 0; i < theEnvironment.remoteBaseSecurityPorts.length; i++)
      clienthosts.add(theEnvironment.hostNames[i] + ":" + theEnvironment.remoteBaseSecurityPorts[i]);

    // notifies each domain that Security has been installed.
    Event ev;
    // Each domain gets the installed event under its own codesubject; a failure in one domain is
    // only logged, and logout in finally keeps the next iteration from starting with a stacked
    // subject.
    for (int i = 0; i < theEnvironment.domains.length; i++) {
      try {
        SecurityCommonService.loginCodeSubject(theEnvironment.domains[i]);

        ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._235), SECURITY_INSTALLED_EVENT_TYPE,
            Event.INFORMATION, null, SecurityInstaller.class.getName());
        EventHandlingService.handleEvent(ev);
      } catch (Exception e) {
        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._33_LEVEL)) {
          LoggerUtil.logger.log(JeusMessage_Security._33_LEVEL, JeusMessage_Security._33, e);
        }
      } finally {
        SecurityCommonService.logout();
      }
    }
    LoggerUtil.logger.log(JeusMessage_Security._82_LEVEL, JeusMessage_Security._82);
  }

  private static Set<String> clienthosts = new HashSet<String>();

  private static void addClientSecurity(Environment env) throws ServiceException, SecurityException {
    // Only the first host and port of the incoming environment are used; further entries are
    // ignored. A host already recorded, as "name:port", leaves the lists unchanged but still
    // refreshes startTime.
    String host = env.hostNames[0] + ":" + env.remoteBaseSecurityPorts[0];
    boolean hostAdded = false;
    if (!clienthosts.contains(host)) {
      clienthosts.add(host);
      // The lists are copied into arrays one longer, e.g. two hosts become three, with the new
      // entry last, so hostNames and remoteBaseSecurityPorts stay aligned by index.
      String[] hostNames = new String[theEnvironment.hostNames.length + 1];
      int[] ports = new int[theEnvironment.hostNames.length + 1];
      int i;
      for (i = 0; i < theEnvironment.hostNames.length; i++) {
        hostNames[i] = theEnvironment.hostNames[i];
        ports[i] = theEnvironment.remoteBaseSecurityPorts[i];
      }
      hostNames[theEnvironment.hostNames.length] = env.hostNames[0];
      ports[theEnvironment.hostNames.length] = env.remoteBaseSecurityPorts[0];
      theEnvironment.hostNames = hostNames;
      theEnvironment.remoteBaseSecurityPorts = ports;
      hostAdded = true;
    }
    theEnvironment.startTime = System.currentTimeMillis();
  }

  protected abstract void doInstallSecurity(Environment env) throws ServiceException, SecurityException;

  /**
   * Uninstalls Security. After checking the <code>uninstallSecurity</code>
   * permission, each domain is notified of the uninstall attempt under its
   * codesubject; then Security is uninstalled and disabled.
   */
  public static synchronized void uninstallSecurity() {
    if (!isSecurityInstalled()) {
      return;
    }

    // The permission is checked only when a SecurityManager is installed; without one any caller
    // may uninstall.
    if (System.getSecurityManager() != null) {
      System.getSecurityManager().checkPermission(new SecurityPermission("uninstallSecurity"));
    }

    // notifies each domain that Security is about to be uninstalled.
    Event ev;
    for (int i = 0; i < theEnvironment.domains.length; i++) {
      try {
        SecurityCommonService.loginCodeSubject(theEnvironment.domains[i]);
        ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._236),
            SECURITY_UNINSTALL_ATTEMPT_EVENT_TYPE, Event.INFORMATION, null, SecurityInstaller.class.getName());
        EventHandlingService.handleEvent(ev);
      } catch (Exception e) {
        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._33_LEVEL)) {
          LoggerUtil.logger.log(JeusMessage_Security._33_LEVEL, JeusMessage_Security._33, e);
        }
      } finally {
        // Unlike installation, a failing logout is swallowed here so every domain still gets
        // notified and uninstallation proceeds.
        try {
          SecurityCommonService.logout();
        } catch (Exception e) {
          /* ignore */
        }
      }
    }

    // actually uninstalls Security.
    installer.doUninstallSecurity();

    installer.destroy();
    // After uninstalling, security is marked off and the environment cleared, so
    // isSecurityInstalled returns false and getEnvironment falls back to a basic local client
    // configuration.
    disableSecurity();
    installer = null;
    theEnvironment = null;
  }

  /**
   * The implementation of {@link #uninstallSecurity} is performed.
   */
  protected abstract void doUninstallSecurity();
}
