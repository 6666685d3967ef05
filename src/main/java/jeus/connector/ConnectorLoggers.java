/*
 * Logger category names for the connector subsystem, each nested under the jeus.connector base.
 */
package jeus.connector;

public class ConnectorLoggers {
    private static final String BASE = "jeus.connector";
    
    public static final String NO_CATEGORY = BASE;
    public static final String MANAGEMENT = BASE + ".management";
    public static final String DEPLOYMENT = BASE + ".deployment";
    public static final String WORK = BASE + ".work";
}
