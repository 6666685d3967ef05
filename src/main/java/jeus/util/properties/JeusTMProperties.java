/*
 * Reads transaction-manager settings once, at class load, into static constants. Some use the
 * inherited getters and others use JeusBootstrapPropertyValues. Each constant falls back to its
 * default when its property is unset. After the fields are set, the static block logs the two
 * registration flags.
 */
package jeus.util.properties;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public class JeusTMProperties extends JeusBootstrapProperties {

  /**
   * Defaults to true, so the feature stays on unless the property turns it off;
   * reliableRegistration below works the same way.
   */
  public static final boolean forcedRegister = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.forcedReg", true);

  public static final boolean reliableRegistration = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.checkReg", true);

  public static final boolean DISABLE_JOIN = getBooleanSystemProperty("jeus.tm.disableJoin", false);

  public final static long COORDINATOR_DESTROY_TIMEOUT = getLongSystemProperty("jeus.tm.destroy-timeout", 1800000L);

  public final static long COORDINATOR_DESTROY_TIMEOUT_CHECK_INTERVAL = getLongSystemProperty("jeus.tm.destroy-timeout-check-interval",
      1800000L);

  /**
   * Defaults to null when the property is unset, so callers must handle a missing path;
   * PROFILE_LISTENER_CLASSES behaves the same way.
   */
  public static final String NAT_PROPERTIES_PATH = JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.net.address-mapping-properties", null, null);

  public static final String PROFILE_LISTENER_CLASSES = JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.profile.classes", null, null);

  /**
   * Three delimiter characters, comma, semicolon and space, kept with PROFILE_LISTENER_CLASSES.
   */
  public final static String PROFILE_LISTENER_CLASSES_DELIMITERS = ",; ";

  public static final boolean RECALCULATED_TIMEOUT = getBooleanSystemProperty("jeus.tm.propagation.recalculated-timeout", false);

  public static final boolean USE_2PC_ALWAYS = getBooleanSystemProperty("jeus.tm.use-2pc-always", false);

  public static final boolean NO_LOGGING = getBooleanSystemProperty("jeus.tm.noLogging", false);

  public static final boolean REMOVE_INCOMPLETE_TX = getBooleanSystemProperty("jeus.tm.removeIncompleteTx", false);

  public static final int RECOVERY_RETRIAL = getIntSystemProperty("jeus.tm.recoveryTrial", 30);

  public static final long RECOVERY_INTERVAL = getLongSystemProperty("jeus.tm.recoveryInterval", 120000L);

  public static final long OTS_REPLAY_INTERVAL = getLongSystemProperty("jeus.tm.ots.replayInterval", 10000L);

  public static final long otsDecisionTO = getLongSystemProperty("jeus.tm.ots.decisionTO", 60000L);

  public static final boolean NOT_USE_TM = getBooleanSystemProperty("jeus.tm.not_use", false);

  public static final String TM_VERSION = JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.version", "client");

  /**
   * A default of 0 means no port was given through the property.
   */
  public static final int CLIENT_SPECIFIED_PORT = getIntSystemProperty("jeus.tm.port", 0);

  public final static int TMSERVER_FOR_CLIENT_OFFSET = 20;

  /**
   * tmMin and tmMax are read independently, and nothing here checks that tmMin stays at or below
   * tmMax.
   */
  public final static int tmMin = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMin", 2);

  public final static int tmMax = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.tm.tmMax", 30);

  public final static boolean isNonBlocking = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tm.usenio", true);

  public final static long activeTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.activeto", 600000L);

  public final static long prepareTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.prepareto", 120000L);

  public final static long preparedTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.preparedto", 60000L);

  public final static long commitTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.committo", 240000L);

  public final static long recoveryTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.recoveryto", 120000L);

  public final static long incompleteTO = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.tm.incompleteto", 86400000L);

  /**
   * Both default arguments are "tmlog", so an unset property yields the relative directory name
   * "tmlog".
   */
  public static final String TX_LOG_DIR = JeusBootstrapPropertyValues.getSystemProperty("jeus.tm.logdir", "tmlog", "tmlog");

  public static final boolean IGNORE_BROKEN_TX_LOG_FILE = getBooleanSystemProperty("jeus.tm.ignore.broken.log.file", false);

  /**
   * Declared before the static block below, so it is already initialized when that block runs in
   * textual order.
   */
  private static transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

  static {
    // The isLoggable check skips the log call when its level is disabled. The values are logged
    // under the source names "TMServer" and "getEnvironments", not this class.
    if (logger.isLoggable(JeusMessage_TM3._5417_LEVEL)) {
      logger.logp(JeusMessage_TM3._5417_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5417, reliableRegistration);
    }
    if (logger.isLoggable(JeusMessage_TM3._5418_LEVEL)) {
      logger.logp(JeusMessage_TM3._5418_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5418, forcedRegister);
    }
  }

}
