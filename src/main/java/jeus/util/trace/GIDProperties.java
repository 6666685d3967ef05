package jeus.util.trace;

/**
 * Default provider of UNIQUE_NAME and PRODUCT_ID, read by GID through
 * reflection unless the gid.class system property names another class.
 */
public class GIDProperties {
  /**
   * GID reads these by reflection by name, so keep both public static with these names and types.
   */
  public static String UNIQUE_NAME = "";
  public static int PRODUCT_ID = 3;
}
