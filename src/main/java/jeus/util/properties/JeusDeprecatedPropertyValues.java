/*
 * Three overloads look up a deprecated JVM system property after calling
 * removeFromMissingPropertySet on its key, and log a notice when the key is set. They differ only
 * in the message and level they log with. Each overload returns true in both branches, so logging
 * is the only visible effect of setting the key.
 */
package jeus.util.properties;

import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_DeprecatedProperties;

public class JeusDeprecatedPropertyValues extends JeusBootstrapPropertyValues {
	/**
	 * One shared "jeus" logger serves all three overloads.
	 */
	private static JeusLogger logger = JeusLogger.getLogger("jeus");
    
    /**
     * Logs message _1 at its own level, passing the deprecated key and the replacing setting.
     */
    public static boolean getBooleanSystemProperty(String deprecatedProperty, String replacedSchema){
    	removeFromMissingPropertySet(deprecatedProperty);
    	String s = System.getProperty(deprecatedProperty);
        if (s == null) {
            return true;
        } else {
        	// The isLoggable check skips the log call entirely when that level is switched off.
        	if (logger.isLoggable(JeusMessage_DeprecatedProperties._1_LEVEL)) {
        		logger.log(JeusMessage_DeprecatedProperties._1_LEVEL, JeusMessage_DeprecatedProperties._1, deprecatedProperty, replacedSchema);
        	}
        	return true;
        }
    }
    /**
     * Same as above, but uses message _2 and passes only the key.
     */
    public static boolean getBooleanSystemProperty(String deprecatedProperty){
    	removeFromMissingPropertySet(deprecatedProperty);
    	String s = System.getProperty(deprecatedProperty);
        if (s == null) {
            return true;
        } else {
        	if (logger.isLoggable(JeusMessage_DeprecatedProperties._2_LEVEL)) {
        		logger.log(JeusMessage_DeprecatedProperties._2_LEVEL, JeusMessage_DeprecatedProperties._2, deprecatedProperty);
        	}
        	return true;
        }
    }
    /**
     * The caller chooses the message by number, and the level is fixed at SEVERE, unlike the other
     * two overloads.
     */
    public static boolean getBooleanSystemProperty(String deprecatedProperty, int msgNum){
    	removeFromMissingPropertySet(deprecatedProperty);
    	String s = System.getProperty(deprecatedProperty);
        if (s == null) {
            return true;
        } else {
        	if (logger.isLoggable(Level.SEVERE)) {
        		logger.log(Level.SEVERE, msgNum, deprecatedProperty);
        	}
            return true;
        }
    }
    
}
